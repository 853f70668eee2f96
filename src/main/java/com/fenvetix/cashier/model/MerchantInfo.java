/*
 * Builds the session merchant from one JSON object sent by the cashier server. Every text field is
 * read with optString, so a missing key gives an empty string rather than an exception. The menu
 * codes are copied once into a fixed array.
 */
package com.fenvetix.cashier.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会话的商户: 名称, 手机号, 开通的功能码, 商户号与终端号, 结算账户, 登录手机号
 */
public class MerchantInfo {
    /**
     * merchantId, terminalId and phone are public and can be changed later; the other fields are
     * fixed when the object is built.
     */
    public String merchantId;
    public String terminalId;
    public String phone;
    private final String merchantName;
    private final String mobileFlag;
    private final String mobileNum;
    private final String rawMobileNum;
    private final String accountType;
    private final String accountNo;
    private final String[] menuCodes;

    public MerchantInfo(JSONObject json) {
        merchantId = json.optString("merchantId");
        terminalId = json.optString("terminalId");
        phone = json.optString("phone");
        merchantName = json.optString("merchantName");
        mobileFlag = json.optString("mobileFlag");
        mobileNum = json.optString("mobileNum");
        rawMobileNum = json.optString("rawMobileNum");
        accountType = json.optString("accountType");
        accountNo = json.optString("accountNo");
        // optJSONArray gives null when the key is missing or is not an array. The length check
        // then makes a zero-length array, so getMenuCodes never returns null.
        JSONArray codes = json.optJSONArray("menuCodes");
        menuCodes = new String[codes == null ? 0 : codes.length()];
        for (int i = 0; i < menuCodes.length; i++) {
            menuCodes[i] = codes.optString(i);
        }
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getMobileFlag() {
        return mobileFlag;
    }

    public String getMobileNum() {
        return mobileNum;
    }

    public String getRawMobileNum() {
        return rawMobileNum;
    }

    /**
     * Returns the internal array itself, so a caller that changes an element changes this object.
     */
    public String[] getMenuCodes() {
        return menuCodes;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getAccountNo() {
        return accountNo;
    }
}
