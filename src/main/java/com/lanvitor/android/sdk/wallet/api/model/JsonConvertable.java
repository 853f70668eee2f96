/*
 * AbstractRestClient creates a no-arg instance reflectively and calls fromJson once per data
 * object.
 */
package com.lanvitor.android.sdk.wallet.api.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 由接口返回的 data 构造 model
 */
public interface JsonConvertable<T> {
    T fromJson(Context context, JSONObject json) throws JSONException;
}
