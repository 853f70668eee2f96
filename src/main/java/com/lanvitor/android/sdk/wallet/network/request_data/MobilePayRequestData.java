/*
 * Builds the form parameters of a mobile payment as a flat String-to-String map. Amount, business
 * code, order id, trade list, sign and seller account type come from the PayPrepareInfo, and the
 * channel name and vPwd are passed in.
 */
package com.lanvitor.android.sdk.wallet.network.request_data;

import com.google.gson.Gson;
import com.lanvitor.android.sdk.wallet.api.model.PayPrepareInfo;
import com.lanvitor.android.sdk.wallet.helper.MoneyUtils;
import com.lanvitor.android.sdk.wallet.model_helper.items.BankCardInfo;

import java.util.HashMap;
import java.util.Map;

public final class MobilePayRequestData extends HashMap<String, String> {
    public MobilePayRequestData(String channelName, PayPrepareInfo payInfo, BankCardInfo bankCardInfo, String vPwd) {
        // The value from MoneyUtils.parseToFen is turned into a string by concatenating it with
        // "".
        put("amountFens", MoneyUtils.parseToFen(payInfo.getMoney_amount()) + "");
        put("channelName", channelName);
        put("businessCode", payInfo.getBusiness_code());
        // Card fields are nested as one JSON string, so with no card the key is absent rather than
        // empty.
        if (bankCardInfo != null) {
            Map<String, String> quickPayExtension = new HashMap<>();
            quickPayExtension.put("cardNo", bankCardInfo.getBankCardNo());
            quickPayExtension.put("bankName", bankCardInfo.getBankName());
            quickPayExtension.put("routeChannel", bankCardInfo.getChannel());

            put("quickpayExtension", new Gson().toJson(quickPayExtension));
        }
        put("orderId", payInfo.getOrderId());
        put("tradeList", payInfo.getTrade_list());
        put("sign", payInfo.getSign());
        put("sellerAccType", payInfo.getSeller_acc_type());
        put("vPwd", vPwd);
        if (payInfo.getOrder_info_extension() != null)
            put("orderInfoExtension", payInfo.getOrder_info_extension().toString());

    }

}
