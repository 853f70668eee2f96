/*
 * Base of every transaction type. Subclasses name the transaction and may change the request type,
 * title and display rows. The display lists build on each other: getBillInfo returns
 * getResultInfo, which adds the masked payment card to getConfirmInfo. A subclass that overrides
 * getConfirmInfo therefore changes all three pages. unpackTransResult merges a server reply into
 * the fields and keeps the current value of any key the reply lacks.
 */
package com.fenvetix.cashier.trans;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.util.CardMasker;
import com.fenvetix.cashier.util.StringUtils;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一次交易: 订单 (金额, 订单号, 渠道, 商户号), 付款卡, 服务器的结果 (resultCode 1 成功, errMsg) 和各页显示的行。
 * tradeType 是交易请求的类型 (收款为 "0", 其余为功能码), targetNo 为交易的对方 (手机号, 信用卡号)。
 */
public abstract class BaseTransInfo implements Serializable {
    public int resultCode;
    public String errMsg;
    protected String amount;
    protected String orderId;
    protected String channelCode;
    protected String merNo;
    protected String fenvetixOrderId;
    /** 商户手机号: 会话的商户 (订单收款的确认页显示) */
    protected String exMobileNum = AppConfig.merchantInfo.phone;
    protected String paymentCardNo;
    protected String icc55;
    protected String authcode;
    protected String targetNo;

    public abstract String getTransTypeName();

    public String getTradeType() {
        return "0";
    }

    public String getTransTitle() {
        return getTransTypeName();
    }

    public boolean isSignatureNeeded() {
        return false;
    }

    public String getRepayName() {
        return getTransTypeName();
    }

    public String getSwipeAmount() {
        return amount;
    }

    /**
     * 确认行加上付款卡
     */
    public List<ResultItem> getResultInfo() {
        // getConfirmInfo must return a new, changeable list on each call, because the payment card
        // row is appended to it.
        List<ResultItem> result = getConfirmInfo();
        result.add(new ResultItem("付款卡:", CardMasker.maskCardNo(paymentCardNo)));
        return result;
    }

    public List<ResultItem> getConfirmInfo() {
        List<ResultItem> result = new ArrayList<ResultItem>();
        // The amount row is marked as highlighted.
        result.add(new ResultItem("交易金额:", StringUtils.formatAmount(amount), true));
        return result;
    }

    public List<ResultItem> getBillInfo() {
        return getResultInfo();
    }

    /**
     * 交易应答的 data: 订单号, 付款卡 (pan), IC 卡的 55 域与授权码, 各交易自己的字段
     */
    public void unpackTransResult(JSONObject data) {
        // optString with a fallback keeps the current value when the key is absent, so a partial
        // reply does not blank a field set earlier. A key that is present still replaces the
        // value, even when it holds an empty string.
        orderId = data.optString("orderId", orderId);
        amount = data.optString("amount", amount);
        // The reply calls the card "pan", and it is stored in paymentCardNo.
        paymentCardNo = data.optString("pan", paymentCardNo);
        icc55 = data.optString("icc55", icc55);
        authcode = data.optString("authcode", authcode);
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getMerNo() {
        return merNo;
    }

    public String getFenvetixOrderId() {
        return fenvetixOrderId;
    }

    public String getTargetNo() {
        return targetNo;
    }

    public void setTargetNo(String targetNo) {
        this.targetNo = targetNo;
    }

    public String getPaymentCardNo() {
        return paymentCardNo;
    }

    public void setPaymentCardNo(String paymentCardNo) {
        this.paymentCardNo = paymentCardNo;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
