/*
 * Describes a bank card that fills itself from a server JSON object and can go through Java
 * serialization. fromJson overwrites this instance's fields and returns the same object. On the
 * way it falls back to the branch name when the bank name is blank and turns the is_incomplete
 * flag into completed. The other members are plain accessors. selected and bankNumTip are never
 * read from JSON and change only through their setters.
 */
package com.lanvitor.android.sdk.wallet.api.model;

import android.content.Context;

import com.lanvitor.android.sdk.wallet.helper.JsonUtils;
import com.lanvitor.android.sdk.wallet.helper.StringUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 银行卡
 */

public class BankCard implements JsonConvertable<BankCard>, Serializable {
    /**
     * This value is fixed so that serialized cards stay readable while the field set is
     * compatible. An incompatible change to the fields needs a new value.
     */
    private static final long serialVersionUID = -7060916729868552522L;
    private String id;
    private String bankName;
    private String bankBranchName;
    private String cardNo;
    private String cardType;
    //账户名称
    private String ownerName;
    //摘要
    private String summary;
    private String tailNum;
    private String bankNumTip;
    private boolean completed;
    private String desc;
    private boolean selected = false;//是否被选中，默认为false
    private String cardAttribute;//卡的账户类型
    private String iconUrl;//图标地址
    private String city;
    private String province;
    private String single_day;
    private String single_pay;
    private String bank_num;
    /**
     * Holds the raw integer from isVerified, or 0 when it is missing.
     */
    private int isVerified;
    private String old_id;
    private boolean show_branch;

    public String getBankNumTip() {
        return bankNumTip;
    }

    public void setBankNumTip(String bankNumTip) {
        this.bankNumTip = bankNumTip;
    }

    public BankCard() {
    }

    @Override
    public BankCard fromJson(Context context, JSONObject json) {
        // org.json's optString returns an empty string, not null, when id is missing.
        id = json.optString("id");
        bankName = JsonUtils.optString(json, "bank_name");
        bankBranchName = JsonUtils.optString(json, "bank_branch_name");
        // Example: a blank bank_name with bank_branch_name "East branch" gives bankName "East
        // branch". When both are blank, bankName takes whatever the branch value is.
        if (StringUtils.isBlank(bankName)) {
            //没有银行名称时使用支行名称
            bankName = bankBranchName;
        }
        // Watch the key mapping: cardNo comes from bank_code, and summary comes from from.
        cardNo = JsonUtils.optString(json, "bank_code");
        summary = JsonUtils.optString(json, "from");
        ownerName = JsonUtils.optString(json, "owner_name");
        tailNum = JsonUtils.optString(json, "tail_num");
        // The flag is inverted: a missing or 0 is_incomplete gives completed true, and 1 gives
        // false.
        completed = json.optInt("is_incomplete", 0) == 0;
        city = JsonUtils.optString(json, "city");
        province = JsonUtils.optString(json, "province");
        desc = JsonUtils.optString(json, "desc");
        // These three keys are camelCase, unlike the snake_case keys around them.
        cardType = JsonUtils.optString(json, "cardType");
        cardAttribute = JsonUtils.optString(json, "cardAttribute");
        iconUrl = JsonUtils.optString(json, "iconUrl");
        single_pay = JsonUtils.optString(json, "single_pay");
        single_day = JsonUtils.optString(json, "single_day");
        bank_num = JsonUtils.optString(json, "bank_num");
        isVerified = json.optInt("isVerified", 0);
        // old_id defaults to an empty string when absent, and show_branch defaults to false.
        old_id = json.optString("old_id", "");
        show_branch = json.optBoolean("show_branch", false);
        // Returns the receiver itself. Calling fromJson again on a card replaces its parsed fields
        // but keeps selected and bankNumTip.
        return this;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankBranchName() {
        return bankBranchName;
    }

    public void setBankBranchName(String bankBranchName) {
        this.bankBranchName = bankBranchName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getTailNum() {
        return tailNum;
    }

    public void setTailNum(String tailNum) {
        this.tailNum = tailNum;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCardAttribute() {
        return cardAttribute;
    }

    /**
     * 是否是对公账户 { 0：对公账户}
     *
     * @return true-是对公账户，false-反之
     */
    public boolean isBussinessAccountCard() {
        // The check is a string comparison: only the exact value "0" counts. null or any other
        // value, such as "1", gives false.
        return "0".equals(cardAttribute);
    }

    public void setCardAttribute(String cardAttribute) {
        this.cardAttribute = cardAttribute;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getSingle_day() {
        return single_day;
    }

    public void setSingle_day(String single_day) {
        this.single_day = single_day;
    }

    public String getSingle_pay() {
        return single_pay;
    }

    public void setSingle_pay(String single_pay) {
        this.single_pay = single_pay;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getBank_num() {
        return bank_num;
    }

    public void setBank_num(String bank_num) {
        this.bank_num = bank_num;
    }

    public int getIsVerified() {
        return isVerified;
    }

    public void setIsVerified(int isVerified) {
        this.isVerified = isVerified;
    }

    public String getOld_id() {
        return old_id;
    }

    public void setOld_id(String old_id) {
        this.old_id = old_id;
    }

    /**
     * show_branch has a getter but no setter, so only fromJson sets it.
     */
    public boolean isShowBranch() {
        return show_branch;
    }
}
