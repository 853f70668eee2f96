/*
 * Sends the inherited WalletApi requests to the trade host's "/api" path; tradeBaseUrl is
 * package-visible and mutable.
 */
package com.lanvitor.android.sdk.wallet.api;

/**
 * 应用 "chehang168" 的交易接口: 同 {@link WalletApi}, 服务在车行的交易域名下
 */
public class TradeClient extends WalletApi {
    static String tradeBaseUrl = "https://trade.chehang168.example";

    @Override
    protected String getBaseUrl() {
        return tradeBaseUrl + "/api";
    }
}
