/*
 * Mutable carrier for the card being bound and the user's entries, passed between binding screens
 * as a Serializable. WalletClient.card turns name, cardNo, realName, idCardNum, phoneNum, vCode,
 * pwd, old_id and resultId into request parameters, each only when non-null; the remaining fields
 * never reach a request.
 */
package com.lanvitor.android.sdk.wallet.api.model;

import java.io.Serializable;

/**
 * 选定/识别出的银行卡与用户填写的信息 (卡号、持卡人、身份证、预留手机、验证码、支付密码), 在绑卡各页之间传递
 */
public class SupportBank implements Serializable {
    /**
     * Sent as bank_name.
     */
    private String name;
    private String cardNo;
    private String realName;
    private String idCardNum;
    /**
     * Not read by any request builder.
     */
    private boolean hasInputPayPassword;
    private String pwd;
    private String supppotBankH5;
    /**
     * Has only a getter; sent as old_id when non-null.
     */
    private String old_id;
    /**
     * Sent as phone unless the caller passes its own phone.
     */
    private String phoneNum;
    /**
     * Sent as code.
     */
    private String vCode;
    private String iconUrl;
    private String single_pay;
    private String single_day;
    /**
     * Sent as result_id.
     */
    private String resultId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdCardNum() {
        return idCardNum;
    }

    public void setIdCardNum(String idCardNum) {
        this.idCardNum = idCardNum;
    }

    public boolean isHasInputPayPassword() {
        return hasInputPayPassword;
    }

    public void setHasInputPayPassword(boolean hasInputPayPassword) {
        this.hasInputPayPassword = hasInputPayPassword;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getSupppotBankH5() {
        return supppotBankH5;
    }

    public void setSupppotBankH5(String supppotBankH5) {
        this.supppotBankH5 = supppotBankH5;
    }

    public String getOld_id() {
        return old_id;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getvCode() {
        return vCode;
    }

    public void setvCode(String vCode) {
        this.vCode = vCode;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setSingle_pay(String single_pay) {
        this.single_pay = single_pay;
    }

    public void setSingle_day(String single_day) {
        this.single_day = single_day;
    }

    public String getResultId() {
        return resultId;
    }

    public void setResultId(String resultId) {
        this.resultId = resultId;
    }
}
