/*
 * Sends the two remittance calls to the cashier gateway through ApiClient.post, one service name
 * each. Both block, throw on transport or non-2xx HTTP failure, and return the raw ResponseResult,
 * so the caller checks its code.
 */
package com.fenvetix.cashier.alarm;

import com.fenvetix.cashier.alarm.api.ApiClient;
import com.fenvetix.cashier.model.ResponseResult;
import com.fenvetix.cashier.swiper.SwiperInfo;

/**
 * 汇款: sendRemittance 询价 (data 为 {price, fee, sid, billno, orderId}), submitRemittance 带着刷卡数据付款
 */
public class RemittanceService {
    private static RemittanceService instance;

    public static synchronized RemittanceService getInstance() {
        if (instance == null) {
            instance = new RemittanceService();
        }
        return instance;
    }

    public ResponseResult sendRemittance(String merchantId, String cardNumber, String name, String bankName,
                                         String bankCode, String payeeBankCode, String payeeBankName, String amount,
                                         String phone, String tranType, String addition, String channel,
                                         String terminalId, String remark, SwiperInfo swiperInfo) throws Exception {
        // Each argument becomes a form field under its own name, in this order; ApiClient.post
        // sends null values as empty strings.
        return ApiClient.getInstance().post("sendRemittance", "merchantId", merchantId, "cardNumber", cardNumber,
                "name", name, "bankName", bankName, "bankCode", bankCode, "payeeBankCode", payeeBankCode,
                "payeeBankName", payeeBankName, "amount", amount, "phone", phone, "tranType", tranType,
                "addition", addition, "channel", channel, "terminalId", terminalId, "remark", remark);
    }

    public ResponseResult submitRemittance(String merchantId, String sid, String billNo, String amount, String count,
                                           String remark, String remOrder, String fee, String note, String terminalId,
                                           String extra, SwiperInfo swiperInfo) throws Exception {
        // ApiClient.card adds ksn, entryMode, track1, track2, pinBlock, cardNo and formattedPan
        // from swiperInfo after these eleven pairs, so the form carries 18 fields plus service and
        // secret.
        return ApiClient.getInstance().post("submitRemittance", ApiClient.card(swiperInfo, "merchantId", merchantId,
                "sid", sid, "billNo", billNo, "amount", amount, "count", count, "remark", remark, "remOrder", remOrder,
                "fee", fee, "note", note, "terminalId", terminalId, "extra", extra));
    }
}
