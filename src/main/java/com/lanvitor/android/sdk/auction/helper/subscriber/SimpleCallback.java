/*
 * Base Callback2 that gives empty defaults for completion, error and termination and leaves only
 * onNext abstract, so subclasses override just the events they need. The context passed in may be
 * null.
 */
package com.lanvitor.android.sdk.auction.helper.subscriber;

import android.content.Context;
import android.support.annotation.Nullable;

public abstract class SimpleCallback<T> implements Callback2<T>{

    private Context mContext;

    public SimpleCallback(@Nullable Context context){
        this.mContext = context;
    }

    public abstract void onNext(T t);

    @Override
    public void onCompleted() {

    }

    public void onError(String msg, @Nullable Throwable error){

    }

    @Override
    public void onTerminate() {

    }

}
