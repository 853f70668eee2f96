/*
 * This describes a credit card repayment, sent with function code C00004. Before swiping, the
 * confirm rows show the repayment card, masked from targetNo, and the amount formatted by
 * StringUtils, with the true flag on the amount row.
 */
package com.fenvetix.cashier.ui.phone.creditcardpayment;

import com.fenvetix.cashier.trans.BaseTransInfo;
import com.fenvetix.cashier.trans.ResultItem;
import com.fenvetix.cashier.util.CardMasker;
import com.fenvetix.cashier.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 信用卡还款 (功能码 C00004): targetNo 为还款的信用卡号
 */
public class CreditCardPaymentInfo extends BaseTransInfo {

    @Override
    public String getTransTypeName() {
        return "信用卡还款";
    }

    @Override
    public String getTradeType() {
        return "C00004";
    }

    @Override
    public List<ResultItem> getConfirmInfo() {
        List<ResultItem> result = new ArrayList<ResultItem>();
        // targetNo is filled in by CreditCardPaymentMainActivity.fill.
        result.add(new ResultItem("还款卡:", CardMasker.maskCardNo(targetNo)));
        result.add(new ResultItem("还款金额:", StringUtils.formatAmount(amount), true));
        return result;
    }
}
