/*
 * Builds the parameters of a recharge through a third-party channel. payMethod is used both as the
 * top-level channelName and as BANK_CODE inside the JSON "extension" string, with callbackurl
 * fixed to "#".
 */
package com.lanvitor.android.sdk.wallet.network.request_data;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信/支付宝充值 - request data
 */

public final class RechargeUseThirdPartyRequestData extends HashMap<String, String> {
    public RechargeUseThirdPartyRequestData(long amountFens, String payMethod, String businessCode) {
        /*
         * 基本字段
         */
        put("amountFens", amountFens + "");//充值金额
        put("channelName", payMethod);//充值方式
        put("businessCode", businessCode);
        /*
         * extension
         */
        Map<String, String> map = new HashMap<>();
        map.put("callbackurl", "#");//回调页面
        map.put("BANK_CODE", payMethod);
        put("extension", new Gson().toJson(map));
    }

}
