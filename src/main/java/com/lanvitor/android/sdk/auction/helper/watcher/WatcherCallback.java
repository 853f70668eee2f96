/*
 * Signals from AuctionStateWatcher: a clock tick, a deadline passed or a new car published, and a
 * pushed auction change.
 */
package com.lanvitor.android.sdk.auction.helper.watcher;

public interface WatcherCallback {

	void onRefresh();

	void onCountDown();

	void onStateChanged();

}
