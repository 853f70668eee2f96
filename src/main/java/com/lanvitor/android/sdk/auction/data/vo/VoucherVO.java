/*
 * Serializable payment voucher whose amounts are kept as strings and turned into wan text through
 * StringUtil.yuanToWan; getOfflinePaid adds no "万" suffix, unlike the other two getters.
 */
package com.lanvitor.android.sdk.auction.data.vo;

import android.text.TextUtils;

import com.lanvitor.android.sdk.auction.util.StringUtil;

import java.math.BigDecimal;

public class VoucherVO implements java.io.Serializable {

    public String offlineAmount;
    public String remark;
    public String recipient;
    public String orderCode;
    public String[] voucherImages;
    public String createdAt;
    public String checkoutPrice;
    public String state;
    public String strikePrice;
    public String onlineAmount;
    public int id;

    public String getNeedPay() {
        return StringUtil.yuanToWan(new BigDecimal(checkoutPrice)) + "万";
    }

    public String getHasPaid() {
        return StringUtil.yuanToWan(new BigDecimal(onlineAmount)) + "万";
    }

    public String getOfflinePaid() {
        return StringUtil.yuanToWan(new BigDecimal(offlineAmount));
    }

    public boolean hasOnlinePaid() {
        // An empty or null onlineAmount counts as unpaid without parsing; compareTo ignores scale,
        // so "0.00" also counts as zero.
        return !TextUtils.isEmpty(onlineAmount) && new BigDecimal(onlineAmount).compareTo(BigDecimal.ZERO) != 0;
    }
}
