/*
 * Carries the arguments of one bridge call from the page to a native handler and routes the
 * handler's answer back to the page. complete first notifies an optional in-process
 * ResultCallback, then the Jockey completion listener: null goes through as null, a String goes
 * through unchanged, and any other object is sent as JSON from the shared converter.
 */
package com.lanvitor.android.webview;

import com.jockey.JockeyHandler;
import com.lanvitor.android.webview.helper.util.TowerUtil;

/**
 * data handed to a bridge handler, with the callback that answers the page
 *
 */

public class BridgeMessage<T, R> {

    public interface ResultCallback<R> {
        void onResult(R result);
    }

    private T data;
    /**
     * Null when built with the one-argument constructor; complete then only reaches the result
     * listener.
     */
    private JockeyHandler.OnCompletedListener listener;
    private ResultCallback<R> resultListener;

    public BridgeMessage(T data) {
        this.data = data;
    }

    public BridgeMessage(T data, JockeyHandler.OnCompletedListener listener) {
        this.data = data;
        this.listener = listener;
    }

    public T getData() {
        return data;
    }

    public void complete(R result) {
        if (resultListener != null) {
            resultListener.onResult(result);
        }

        if (listener != null) {
            if (result == null) {
                listener.onCompleted(null);
            } else if (result instanceof String) {
                listener.onCompleted((String)result);
            } else {
                listener.onCompleted(TowerUtil.getJsonConverter().toJson(result));
            }
        }
    }

    public void setResultListener(ResultCallback<R> resultListener) {
        this.resultListener = resultListener;
    }
}
