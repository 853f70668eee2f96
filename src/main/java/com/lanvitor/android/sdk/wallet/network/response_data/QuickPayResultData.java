/*
 * Carries the outcome of a quick payment. The constructor copies six result fields from a
 * ThirdPartyPaymentResultDTO, the accessors expose them, and getResultCode reduces retCode to a
 * numeric status.
 */
package com.lanvitor.android.sdk.wallet.network.response_data;

import java.io.Serializable;

/**
 * 快钱支付 -- 返回
 */

public final class QuickPayResultData implements Serializable {
    private String realAmount;
    private String retCode;
    private String retMsg;
    private String errMsg;
    private String seqNo;
    private String tradeTime;

    /**
     * Copies the field values instead of keeping the DTO; a null result throws
     * NullPointerException on the first access.
     */
    public QuickPayResultData(ThirdPartyPaymentResultDTO result) {
        realAmount = result.realAmount;
        retCode = result.retCode;
        retMsg = result.retMsg;
        errMsg = result.errMsg;
        seqNo = result.seqNo;
        tradeTime = result.tradeTime;
    }

    public String getRealAmount() {
        return realAmount;
    }

    public void setRealAmount(String realAmount) {
        this.realAmount = realAmount;
    }

    public String getRetCode() {
        return retCode;
    }

    /**
     * Changing retCode here changes what getResultCode returns.
     */
    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(String seqNo) {
        this.seqNo = seqNo;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    public void setTradeTime(String tradeTime) {
        this.tradeTime = tradeTime;
    }

    /*
     * 快钱支付返回状态判定
     */
    public int getResultCode() {
        // Matching ignores case, so "trade_success" gives 1 and "Trade_Fail" gives 2; a null
        // retCode or any other text gives 3.
        int resultCode;
        if ("TRADE_SUCCESS".equalsIgnoreCase(retCode)) {
            resultCode = 1;
        } else if ("TRADE_FAIL".equalsIgnoreCase(retCode)) {
            resultCode = 2;
        } else {
            resultCode = 3;
        }
        return resultCode;
    }

}
