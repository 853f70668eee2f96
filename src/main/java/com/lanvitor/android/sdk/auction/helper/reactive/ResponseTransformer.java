/*
 * Unwraps a standard response envelope inside an RxJava chain. Each StdResponse emitted upstream
 * is flat-mapped either into a one-item stream of its data or into an error stream. Success is
 * decided by the envelope's own flag first and then by its numeric code. The relogin code becomes
 * a ReloginException, and any other code becomes a ServerFailureException that carries the
 * server's message or a fallback string resource.
 */
package com.lanvitor.android.sdk.auction.helper.reactive;

import com.lanvitor.android.sdk.auction.AuctionManager;
import com.lanvitor.android.sdk.auction.AuctionResources;
import com.lanvitor.android.sdk.auction.helper.ResultCodes;
import com.lanvitor.android.sdk.auction.helper.exception.ReloginException;
import com.lanvitor.android.sdk.auction.helper.exception.ServerFailureException;

import retrofit2.ext.bean.StdResponse;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class ResponseTransformer {

	/**
	 * Returns a new transformer on each call; apply it with compose so each envelope's outcome
	 * reaches subscribers as onNext plus onCompleted, or as onError.
	 */
	public static <T> Observable.Transformer<StdResponse<T>, T> stdResponseTransformer() {
		return new Observable.Transformer<StdResponse<T>, T>() {
			@Override
			public Observable<T> call(Observable<StdResponse<T>> observable) {
				return observable.flatMap(new Func1<StdResponse<T>, Observable<T>>() {
					@Override
					public Observable<T> call(StdResponse<T> stdResponse) {
						Observable<T> observable;
						if (stdResponse.isSuccess()){
							observable = createDataObservable(stdResponse.getData());
						} else {
							int code = stdResponse.getCode();
							// some responses carry the success code without being flagged as successful
							if (ResultCodes.isSuccessCode(code)) {
								observable = createDataObservable(stdResponse.getData());
							} else if (ResultCodes.isReloginCode(code)) {
								// The relogin code ends the stream with a ReloginException instead
								// of data, so no onNext is emitted for this envelope.
								observable = Observable.error(new ReloginException());
							} else {
								String msg = stdResponse.getMsg();
								// A null server message falls back to the localized server error
								// text read through AuctionManager.application, so that field must
								// be set before a failing response arrives.
								if (msg == null) {
									msg = AuctionManager.application.getString(AuctionResources.StringRes.server_error);
								}
								observable = Observable.error(new ServerFailureException(msg));
							}
						}
						return observable;
					}
				});
			}
		};
	}

	/**
	 * Emits the data once and then completes; a null data value is still passed to onNext. If the
	 * subscriber throws while handling the item or the completion, the exception is routed to its
	 * onError.
	 */
	private static <T> Observable<T> createDataObservable(final T data) {
		return Observable.create(new Observable.OnSubscribe<T>() {
			@Override
			public void call(Subscriber<? super T> subscriber) {
				try {
					subscriber.onNext(data);
					subscriber.onCompleted();
				} catch (Exception e) {
					subscriber.onError(e);
				}
			}
		});
	}

}
