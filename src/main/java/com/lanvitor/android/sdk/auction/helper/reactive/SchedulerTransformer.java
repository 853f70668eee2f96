/*
 * Runs subscription work on the RxJava io scheduler and delivers emissions on the Android main
 * thread; apply it with compose so downstream UI code can handle items directly.
 */
package com.lanvitor.android.sdk.auction.helper.reactive;

import rx.Observable;

public class SchedulerTransformer {
    public static <T> Observable.Transformer<T, T> ioToMainTransformer(){
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> o) {
                return o.subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
            }
        };
    }
}
