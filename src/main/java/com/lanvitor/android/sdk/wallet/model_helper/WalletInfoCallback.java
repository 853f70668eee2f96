/*
 * Result callback for asynchronous wallet loads: data on success, throwable on error.
 */
package com.lanvitor.android.sdk.wallet.model_helper;

public interface WalletInfoCallback<T> {

    void onSuccess(T data);

    void onError(Throwable error);
}
