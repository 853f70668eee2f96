/*
 * This describes a balance query, sent with function code C00001. After the request,
 * unpackTransResult lets the base class read its fields and then keeps the balance string.
 * getResultInfo shows the masked card number stored after swiping and the balance formatted as an
 * amount, with the true flag on that row.
 */
package com.fenvetix.cashier.ui.phone.balance;

import com.fenvetix.cashier.trans.BaseTransInfo;
import com.fenvetix.cashier.trans.ResultItem;
import com.fenvetix.cashier.util.CardMasker;
import com.fenvetix.cashier.util.StringUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 余额查询 (功能码 C00001): 结果为卡的余额
 */
public class QueryBalanaceInfo extends BaseTransInfo {
    private String balance;

    @Override
    public String getTransTypeName() {
        return "余额查询";
    }

    @Override
    public String getTradeType() {
        return "C00001";
    }

    @Override
    public void unpackTransResult(JSONObject data) {
        super.unpackTransResult(data);
        // A missing key yields an empty string rather than an exception.
        balance = data.optString("balance");
    }

    @Override
    public List<ResultItem> getResultInfo() {
        List<ResultItem> result = new ArrayList<ResultItem>();
        // paymentCardNo is set by SwiperHandler once the card has been read.
        result.add(new ResultItem("查询卡:", CardMasker.maskCardNo(paymentCardNo)));
        result.add(new ResultItem("余额:", StringUtils.formatAmount(balance), true));
        return result;
    }
}
