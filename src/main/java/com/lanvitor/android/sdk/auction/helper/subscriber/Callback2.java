/*
 * Receives end-of-stream notices from ResultSubscriber: onCompleted after success, onTerminate
 * after either outcome.
 */
package com.lanvitor.android.sdk.auction.helper.subscriber;

public interface Callback2<T> {

    void onCompleted();

    void onTerminate();

}
