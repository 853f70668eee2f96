/*
 * This is the repayment input page. It shows the card and amount fields, validates them in fill,
 * stores them in the transaction and moves on to TradePaymentActivity, which swipes the paying
 * card and sends the request.
 */
package com.fenvetix.cashier.ui.phone.creditcardpayment;

import android.os.Bundle;

import com.fenvetix.cashier.ui.phone.OrderInputActivity;
import com.fenvetix.cashier.ui.phone.TradePaymentActivity;
import com.fenvetix.cashier.util.StringUtils;

/**
 * 信用卡还款: 输入信用卡号和金额, 再刷卡付款
 */
public class CreditCardPaymentMainActivity extends OrderInputActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showInput("cashier_input_target", "信用卡卡号");
        showInput("cashier_input_amount", "还款金额");
    }

    @Override
    protected String fill() {
        // The card is checked first, so when both fields are empty only the card prompt appears.
        String card = StringUtils.formatCardNo(text("cashier_input_target"));
        String amount = StringUtils.normalizeAmount(text("cashier_input_amount"));
        // Fewer than 12 characters after formatCardNo counts as no card; for example, an 11-digit
        // entry gets the card prompt.
        if (card.length() < 12) {
            return "请输入信用卡卡号";
        }
        // Only emptiness is checked here; the amount's value is not compared to zero.
        if (amount.length() == 0) {
            return "请输入还款金额";
        }
        transInfo.setTargetNo(card);
        transInfo.setAmount(StringUtils.formatAmount(amount));
        return null;
    }

    @Override
    protected Class<?> nextActivity() {
        return TradePaymentActivity.class;
    }
}
