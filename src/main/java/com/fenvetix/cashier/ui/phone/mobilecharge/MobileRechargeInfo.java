/*
 * Describes a mobile recharge for the confirmation step, with a fixed display name and trade code,
 * and confirmation rows built from the inherited target number and amount.
 */
package com.fenvetix.cashier.ui.phone.mobilecharge;

import com.fenvetix.cashier.trans.BaseTransInfo;
import com.fenvetix.cashier.trans.ResultItem;
import com.fenvetix.cashier.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机充值 (功能码 C00002): targetNo 为充值的手机号
 */
public class MobileRechargeInfo extends BaseTransInfo {

    @Override
    public String getTransTypeName() {
        return "手机充值";
    }

    @Override
    public String getTradeType() {
        return "C00002";
    }

    @Override
    public List<ResultItem> getConfirmInfo() {
        // A new list is built on each call, so callers may append rows without affecting later
        // calls.
        List<ResultItem> result = new ArrayList<ResultItem>();
        // An 11-character number shows as "138 1234 5678"; any other length shows unchanged.
        result.add(new ResultItem("充值号码:", StringUtils.formatMobile(targetNo)));
        result.add(new ResultItem("充值金额:", StringUtils.formatAmount(amount), true));
        return result;
    }
}
