/*
 * Adapts an RxJava Subscriber into onSuccess and onFailure hooks and forwards lifecycle events to
 * a Callback2. Each item goes to onSuccess. Completion runs onBeforeComplete, then the callback's
 * onCompleted, then its onTerminate. An error is turned into a user-facing message and passed to
 * onFailure, followed by onTerminate only, so onCompleted is skipped.
 */
package com.lanvitor.android.sdk.auction.helper.reactive;

import android.app.Application;

import com.lanvitor.android.sdk.auction.AuctionManager;
import com.lanvitor.android.sdk.auction.AuctionResources;
import com.lanvitor.android.sdk.auction.helper.exception.NoNetworkException;
import com.lanvitor.android.sdk.auction.helper.exception.ServerFailureException;
import com.lanvitor.android.sdk.auction.helper.subscriber.Callback2;
import com.lanvitor.android.sdk.auction.util.NetUtil;

import rx.Subscriber;

public abstract class ResultSubscriber<T> extends Subscriber<T> {

	private Callback2 callback;
	private Application application;

	/**
	 * AuctionManager.application is read at construction, so it must be set before any subscriber
	 * is created; the callback is used without a null check on every terminal event.
	 */
	public ResultSubscriber(Callback2 callback){
		this.callback = callback;
		this.application = AuctionManager.application;
	}

	public abstract void onSuccess(T data);

	public abstract void onFailure(String msg, Throwable error);

	public void onBeforeComplete(){

	}

	@Override
	public void onNext(T t) {
		onSuccess(t);
	}

	@Override
	public void onCompleted() {
		onBeforeComplete();
		callback.onCompleted();
		callback.onTerminate();
	}

	@Override
	public void onError(Throwable e) {
		e.printStackTrace();
		String msg;
		// Network state is checked first, so with no connection the no-network text wins over
		// whatever error actually arrived.
		if (!NetUtil.checkNet(application)){
			msg = application.getString(AuctionResources.StringRes.no_net);
			// the exception is only created, not thrown
			new NoNetworkException(msg);
		} else if (e instanceof ServerFailureException){
			// For ServerFailureException and NullPointerException the exception's own message is
			// shown, and a NullPointerException's message can be null.
			msg = e.getMessage();
		} else if (e instanceof NullPointerException){
			msg = e.getMessage();
		} else {
			msg = application.getString(AuctionResources.StringRes.server_error);
		}
		onFailure(msg, e);
		callback.onTerminate();
	}

}
