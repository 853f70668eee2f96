/*
 * Supplies a new CheckPolicy each time one is requested.
 */
package com.lanvitor.android.sdk.prome.a;

public interface CheckPolicyFactory {

    CheckPolicy createPolicy();
}
