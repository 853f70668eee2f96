/*
 * Callback reporting a change from an old item to a new one.
 */
package com.lanvitor.android.sdk.wallet.model_helper;

public interface PayMethodChangeListener<T> {

    void onChanged(T oldItem, T newItem);
}
