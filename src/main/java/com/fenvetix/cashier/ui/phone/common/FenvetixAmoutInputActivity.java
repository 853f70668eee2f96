/*
 * This is the amount-only input page for collection. It shows the amount field and passes the
 * formatted amount on to CollectionPaymentActivity.
 */
package com.fenvetix.cashier.ui.phone.common;

import android.os.Bundle;

import com.fenvetix.cashier.ui.phone.OrderInputActivity;
import com.fenvetix.cashier.ui.phone.collection.CollectionPaymentActivity;
import com.fenvetix.cashier.util.StringUtils;

/**
 * 收款金额输入
 */
public class FenvetixAmoutInputActivity extends OrderInputActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showInput("cashier_input_amount", "收款金额");
    }

    @Override
    protected String fill() {
        String amount = StringUtils.normalizeAmount(text("cashier_input_amount"));
        // Emptiness is checked first, so parseDouble never sees an empty string. Zero and negative
        // amounts are rejected; for example, "0" gets the prompt.
        if (amount.length() == 0 || Double.parseDouble(amount) <= 0) {
            return "请输入收款金额";
        }
        // The amount is stored in the form produced by StringUtils.formatAmount.
        transInfo.setAmount(StringUtils.formatAmount(amount));
        return null;
    }

    @Override
    protected Class<?> nextActivity() {
        return CollectionPaymentActivity.class;
    }
}
