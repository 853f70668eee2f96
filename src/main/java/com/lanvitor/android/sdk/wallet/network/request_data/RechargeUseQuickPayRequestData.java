/*
 * Builds the parameters of a recharge through the QUICKPAY channel. Top-level fields go straight
 * into this map, while the callback, card and order details are packed into one JSON string under
 * "extension".
 */
package com.lanvitor.android.sdk.wallet.network.request_data;

import com.google.gson.Gson;
import com.lanvitor.android.sdk.wallet.model_helper.items.BankCardInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 快钱充值 request data
 */


public final class RechargeUseQuickPayRequestData extends HashMap<String, String> {
    public RechargeUseQuickPayRequestData(long amountFens, String businessCode, String vPwd, String outOrderNo,
                                          BankCardInfo bankCardInfo) {
        /*
         * 基本字段
         */
        put("amountFens", amountFens + "");//充值金额
        put("channelName", "QUICKPAY");//充值方式
        put("businessCode", businessCode);
        put("vPwd", vPwd);
        /*
         * extension
         */
        Map<String, String> map = new HashMap<>();
        // HashMap keeps no order, so the JSON keys may come out in any order.
        map.put("callbackurl", "#");//回调页面
        // bankCardInfo is used without a check, so a null card throws NullPointerException here.
        map.put("BANK_CODE", bankCardInfo.getChannel());//银行卡通道ID
        map.put("outOrderNo", outOrderNo);//充值订单
        map.put("cardNo", bankCardInfo.getBankCardNo());//银行卡号
        map.put("bankName", bankCardInfo.getBankName());//银行名字
        put("extension", new Gson().toJson(map));
    }

}
