/*
 * Collects a phone number and an amount into the shared transInfo. fill validates the input and
 * writes the fields, and nextActivity names the card payment screen that follows.
 */
package com.fenvetix.cashier.ui.phone.mobilecharge;

import android.os.Bundle;

import com.fenvetix.cashier.ui.phone.OrderInputActivity;
import com.fenvetix.cashier.ui.phone.TradePaymentActivity;
import com.fenvetix.cashier.util.StringUtils;

/**
 * 手机充值: 输入手机号和金额, 再刷卡付款
 */
public class FenvetixRechargeOrderInputActivity extends OrderInputActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showInput("cashier_input_target", "充值手机号");
        showInput("cashier_input_amount", "充值金额");
    }

    @Override
    protected String fill() {
        // Whitespace is stripped first, so "138 1234 5678" passes the 11-character check; the
        // check counts characters only, not digits.
        String phone = text("cashier_input_target").replaceAll("\\s", "");
        String amount = StringUtils.normalizeAmount(text("cashier_input_amount"));
        if (phone.length() != 11) {
            return "请输入11位手机号";
        }
        if (amount.length() == 0) {
            return "请输入充值金额";
        }
        transInfo.setTargetNo(phone);
        // "50元" normalizes to "50" and is stored as "50.00".
        transInfo.setAmount(StringUtils.formatAmount(amount));
        // Null means success; every earlier return leaves transInfo unchanged.
        return null;
    }

    @Override
    protected Class<?> nextActivity() {
        return TradePaymentActivity.class;
    }
}
