/*
 * Builds a remittance order from five inputs. fill checks them and writes the payee, phone and
 * amount into the shared transInfo, and nextActivity leads to the remittance payment screen.
 */
package com.fenvetix.cashier.ui.phone.remittance;

import android.os.Bundle;

import com.fenvetix.cashier.ui.phone.OrderInputActivity;
import com.fenvetix.cashier.util.StringUtils;

/**
 * 汇款单: 收款卡号, 收款人, 开户行, 金额, 手机号, 再刷卡付款
 */
public class RemittanceOrderInputActivity extends OrderInputActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showInput("cashier_input_target", "收款卡号");
        showInput("cashier_input_name", "收款人姓名");
        showInput("cashier_input_bank", "开户行");
        showInput("cashier_input_amount", "汇款金额");
        showInput("cashier_input_phone", "手机号");
    }

    @Override
    protected String fill() {
        String card = StringUtils.formatCardNo(text("cashier_input_target"));
        String amount = StringUtils.normalizeAmount(text("cashier_input_amount"));
        // Only the character count after whitespace removal is checked; 12 or more passes.
        if (card.length() < 12) {
            return "请输入收款卡号";
        }
        if (text("cashier_input_name").length() == 0 || text("cashier_input_bank").length() == 0) {
            return "请输入收款人和开户行";
        }
        if (amount.length() == 0) {
            return "请输入汇款金额";
        }
        // Nothing is written until every check passes, so a rejected form leaves the order
        // untouched. transInfo must be a RemittanceTransInfo here, or the cast throws.
        RemittanceTransInfo info = (RemittanceTransInfo) transInfo;
        // No bank code is asked for, so an empty one is stored.
        info.setPayee(card, text("cashier_input_name"), text("cashier_input_bank"), "");
        // The phone number is stored as typed, without any check.
        info.setPhoneNum(text("cashier_input_phone"));
        info.setAmount(StringUtils.formatAmount(amount));
        return null;
    }

    @Override
    protected Class<?> nextActivity() {
        return RemittancePaymentActivity.class;
    }
}
