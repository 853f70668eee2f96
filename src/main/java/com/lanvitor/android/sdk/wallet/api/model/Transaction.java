/*
 * Holds the trade code of a recharge transaction; fromJson fills this same instance from the JSON
 * object and returns it, and it ignores the context.
 */
package com.lanvitor.android.sdk.wallet.api.model;

import android.content.Context;

import org.json.JSONObject;

/**
 * 聚合支付的充值交易 (add_recharge 的结果)
 */
public class Transaction implements JsonConvertable<Transaction> {
    private String tradeCode;

    @Override
    public Transaction fromJson(Context context, JSONObject json) {
        tradeCode = json.optString("trade_code");
        return this;
    }
}
