/*
 * Reports only whether an operation succeeded or failed, carrying no result data.
 */
package com.lanvitor.sharelibrary;

public interface ResultCallback {
    void onSuccess();

    void onFailure();
}
