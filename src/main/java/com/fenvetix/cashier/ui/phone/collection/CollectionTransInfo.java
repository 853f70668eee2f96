/*
 * Supplies the collection transaction's labels and the rows shown on its confirm and result pages.
 * It reads merchant details from AppConfig.merchantInfo and order fields inherited from
 * BaseTransInfo. The four label getters return the same text, and the result page reuses the bill
 * rows.
 */
package com.fenvetix.cashier.ui.phone.collection;

import com.fenvetix.cashier.trans.BaseTransInfo;
import com.fenvetix.cashier.trans.ResultItem;
import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.util.CardMasker;
import com.fenvetix.cashier.util.StringUtils;
import com.fenvetix.cashier.ui.core.BusinessCode;
import com.fenvetix.cashier.ui.core.FenvetixPayment;

import java.util.ArrayList;
import java.util.List;

public class CollectionTransInfo extends BaseTransInfo {

    @Override
    public String getTransTitle() {
        return "收款";
    }

    @Override
    public boolean isSignatureNeeded() {
        return true;
    }

    @Override
    public String getRepayName() {
        return "收款";
    }

    @Override
    public String getTransTypeName() {
        return "收款";
    }

    @Override
    public String getSwipeAmount(){
        return "收款";
    }

    @Override
    public List<ResultItem> getResultInfo(){
        return getBillInfo();
    }

    /**
     * 返回确认页要显示的信息
     * @return 确认页要显示的信息
     */
    @Override
    public List<ResultItem> getConfirmInfo() {
        ArrayList<ResultItem> result = new ArrayList<ResultItem>();
        // A null amount yields an empty value instead of being formatted.
        result.add(new ResultItem("收款金额", getAmount() == null ? "" :StringUtils.formatAmount(getAmount()), true));
        BusinessCode businessCode = FenvetixPayment.getInstance().getBusinessCode();
        String mobileNum = null;
        String mobileName = "结算账户";
        // For order collection the second row shows exMobileNum under the merchant phone label;
        // otherwise it shows the merchant mobile number, with the raw number on a second line.
        if (businessCode == BusinessCode.ORDER_COLLECTION) {
            mobileNum = exMobileNum;
            mobileName = "商户手机号";
        } else {
            // Mobile flag "1" selects the masked form of the raw number; any other value,
            // including null, selects the formatted form.
            if ("1".equals(AppConfig.merchantInfo.getMobileFlag())) {
                mobileNum = AppConfig.merchantInfo.getMobileNum() + "\n" + StringUtils.maskMobile(AppConfig.merchantInfo.getRawMobileNum());
            } else {
                mobileNum = AppConfig.merchantInfo.getMobileNum() + "\n" + StringUtils.formatMobile(AppConfig.merchantInfo.getRawMobileNum());
            }
        }
        result.add(new ResultItem(mobileName, mobileNum));
        return result;
    }

    /**
     * 返回账单信息
     * @return 账单信息列表
     */
    @Override
    public List<ResultItem> getBillInfo() {
        List<ResultItem> result = new ArrayList<ResultItem>();
        // A null merchant name or order id becomes an empty string. The time row takes the current
        // time at the moment this list is built.
        result.add(new ResultItem("商户名称", AppConfig.merchantInfo.getMerchantName() == null ? "" : AppConfig.merchantInfo.getMerchantName()));
        result.add(new ResultItem("订单号", orderId == null ? "" : orderId));

        result.add(new ResultItem("付款卡:", CardMasker.maskCardNo(this.getPaymentCardNo())));
        result.add(new ResultItem("交易金额:", StringUtils.formatAmount(getAmount()), true));
        result.add(new ResultItem("交易时间:", StringUtils.getCurrentTime()));

        return result;
    }
}
