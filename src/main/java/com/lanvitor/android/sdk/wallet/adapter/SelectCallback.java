/*
 * Reports a selection as its name, id, index and the selected item.
 */
package com.lanvitor.android.sdk.wallet.adapter;

public interface SelectCallback<T>
{
	void onResult(String name, String id, int index, T item);
}
