/*
 * Collects every subscription passed to track in one CompositeSubscription created per instance,
 * so unsubscribeAll cancels them together.
 */
package com.lanvitor.android.sdk.auction.api2;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseApi {
    protected CompositeSubscription subscriptions;

    public BaseApi() {
        subscriptions = new CompositeSubscription();
    }

    // Keeps the subscription so that unsubscribeAll can cancel it later.
    protected Subscription track(Subscription subscription) {
        subscriptions.add(subscription);
        return subscription;
    }

    public void unsubscribeAll() {
        // Returns early once the set is already unsubscribed, so repeated calls do nothing.
        if (subscriptions.isUnsubscribed()) return;
        subscriptions.unsubscribe();
    }
}
