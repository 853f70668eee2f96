/*
 * Sends large-amount business requests through the gateway, using the caller's business code as
 * the service name, so one method covers several operations, for example M20021 or M50030.
 */
package com.fenvetix.cashier.alarm.api;

import com.fenvetix.cashier.model.ResponseResult;

/**
 * 大额业务: request 办理 (M20021 开通), query 查询 (M50030 是否开通, data 为 {info}, 未开通时 info 为空)
 */
public class TransactionService {
    private static TransactionService instance;

    public static synchronized TransactionService getInstance() {
        if (instance == null) {
            instance = new TransactionService();
        }
        return instance;
    }

    public ResponseResult request(String businessCode, String merchantId, String channel, String terminalId,
                                  String remark, String bankName, String bankCode, String payeeName, String cardNumber,
                                  String currency) throws Exception {
        // businessCode is the gateway service, followed by nine field pairs; null values go out as
        // empty strings.
        return ApiClient.getInstance().post(businessCode, "merchantId", merchantId, "channel", channel, "terminalId",
                terminalId, "remark", remark, "bankName", bankName, "bankCode", bankCode, "payeeName", payeeName,
                "cardNumber", cardNumber, "currency", currency);
    }

    public ResponseResult query(String businessCode, String merchantId, String channel, String terminalId,
                                String remark, String type) throws Exception {
        // Same gateway call with only five pairs; type picks the query kind.
        return ApiClient.getInstance().post(businessCode, "merchantId", merchantId, "channel", channel, "terminalId",
                terminalId, "remark", remark, "type", type);
    }
}
