/*
 * Holds one remittance for the confirmation and result screens. setPayee and setPhoneNum take the
 * form input, and the quote setters take values from the server. getConfirmInfo and getResultInfo
 * build display rows from these fields plus the amount and payment card inherited from the base
 * class.
 */
package com.fenvetix.cashier.ui.phone.remittance;

import com.fenvetix.cashier.trans.BaseTransInfo;
import com.fenvetix.cashier.trans.ResultItem;
import com.fenvetix.cashier.util.CardMasker;
import com.fenvetix.cashier.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 汇款 (功能码 C00003): 收款人 (卡号, 姓名, 开户行), 金额, 手机号, 附言; 询价后有价格, 手续费, sid, 定单号
 */
public class RemittanceTransInfo extends BaseTransInfo {
    private String cardNumber;
    private String name;
    private String bankName;
    private String bankCode;
    private String phoneNum;
    private String addition;
    /**
     * Starts as "0" and has no setter, so getTranType always returns "0".
     */
    private String tranType = "0";
    private String price;
    private String handlingCharge;
    private String sidCode;
    private String billNo;
    private String remOrder;

    @Override
    public String getTransTypeName() {
        return "汇款";
    }

    @Override
    public List<ResultItem> getConfirmInfo() {
        List<ResultItem> result = new ArrayList<ResultItem>();
        result.add(new ResultItem("收款人:", name));
        // setPayee must run first; a null bank name would show as the text "null" before the
        // masked card.
        result.add(new ResultItem("收款卡:", bankName + " " + CardMasker.maskCardNo(cardNumber)));
        result.add(new ResultItem("汇款金额:", StringUtils.formatAmount(amount), true));
        return result;
    }

    @Override
    public List<ResultItem> getResultInfo() {
        // Reuses the fresh list from getConfirmInfo, so the result shows the three confirmation
        // rows followed by the fee and the paying card.
        List<ResultItem> result = getConfirmInfo();
        // The fee is shown as stored, with no amount formatting.
        result.add(new ResultItem("手续费:", handlingCharge));
        result.add(new ResultItem("付款卡:", CardMasker.maskCardNo(paymentCardNo)));
        return result;
    }

    /**
     * The bank code is stored here but appears in no display row.
     */
    public void setPayee(String cardNumber, String name, String bankName, String bankCode) {
        this.cardNumber = cardNumber;
        this.name = name;
        this.bankName = bankName;
        this.bankCode = bankCode;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getName() {
        return name;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getAddition() {
        return addition;
    }

    public String getTranType() {
        return tranType;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getHandlingCharge() {
        return handlingCharge;
    }

    public void setHandlingCharge(String handlingCharge) {
        this.handlingCharge = handlingCharge;
    }

    public String getSidCode() {
        return sidCode;
    }

    public void setSidCode(String sidCode) {
        this.sidCode = sidCode;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getRemOrder() {
        return remOrder;
    }

    public void setRemOrder(String remOrder) {
        this.remOrder = remOrder;
    }
}
