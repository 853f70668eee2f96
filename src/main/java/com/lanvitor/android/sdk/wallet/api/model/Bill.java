/*
 * Data holder for one bill or transaction record, filled by Gson through its fields and read only
 * through getters. Gson matches JSON keys to these exact field names, so renaming a field changes
 * which key is read. Every value, times and money included, is kept as the server's string, with
 * no parsing here. Being Serializable, any field added must be serializable too.
 */
package com.lanvitor.android.sdk.wallet.api.model;

import java.io.Serializable;

/**
 * 账单 (交易记录) 一条; 由 BillsData 经 Gson 解析
 */
public class Bill implements Serializable {
    private String recordDetailTitle;
    private String transactionStatus;
    /**
     * Kept as text, so no rounding or number format is applied.
     */
    private String transactionMoney;
    private String recordDetailTitleSfee;
    private String recordNumber;
    private String businessType;
    private String serialNumber;
    private String fundingSources;
    private String recordCreatTime;
    private String recordUpdateTime;
    private String tradeIcon;
    private String recordName;
    private String recordNameSfee;
    private String transactionOtherInfo;
    private String transactionInfo;


    public String getRecordDetailTitle() {
        return recordDetailTitle;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public String getTransactionMoney() {
        return transactionMoney;
    }

    public String getRecordDetailTitleSfee() {
        return recordDetailTitleSfee;
    }

    public String getRecordNumber() {
        return recordNumber;
    }

    public String getBusinessType() {
        return businessType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getFundingSources() {
        return fundingSources;
    }

    public String getRecordCreatTime() {
        return recordCreatTime;
    }

    public String getRecordUpdateTime() {
        return recordUpdateTime;
    }

    public String getTradeIcon() {
        return tradeIcon;
    }

    public String getRecordName() {
        return recordName;
    }

    public String getRecordNameSfee() {
        return recordNameSfee;
    }

    public String getTransactionOtherInfo() {
        return transactionOtherInfo;
    }

    public String getTransactionInfo() {
        return transactionInfo;
    }
}
