/*
 * Serializable order record whose fields are filled from outside, plus helpers that turn them into
 * display text for an order screen. Numeric amounts go through StringUtil.yuanToWan and get a "万"
 * suffix. The integer state codes 10, 20 and 25 choose the button text and the tip text. The
 * remaining payment window is promptPayTime minus serverTime, scaled by 1000 before formatting, so
 * both values are read as seconds. setTip and setDeclaration write styled text into a given
 * TextView, and setDeclaration also makes the bank-transfer phrase a span carrying this order's
 * id.
 */
package com.lanvitor.android.sdk.auction.data.vo;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.lanvitor.android.sdk.auction.AuctionResources.StringRes;
import com.lanvitor.android.sdk.auction.ui.order.OrderDetailActivity;
import com.lanvitor.android.sdk.auction.util.DateUtils;
import com.lanvitor.android.sdk.auction.util.StringUtil;

import java.math.BigDecimal;
import java.util.List;

public final class OrderVO implements java.io.Serializable {

    public long promptPayTime;
    public long serverTime;
    public double openPrice;
    public double handlingCharge;
    public double checkoutPrice;
    public double reservePrice;
    public int auctionId;
    public OrderCarVO car;
    public String orderCode;
    public double amountLeftover;
    public String stateInfo;
    public int state;
    public String type;
    public double amountPaid;
    public String dealedAt;
    public String createdAt;
    public String paymentType; //支付方式
    public List<TrackVO> orderTracks;
    public String appName;
    public int id;
    public boolean isEnsure;
    public String onlineAmountPaid;
    public String offlineAmountPaid;
    public boolean showPayables;
    public boolean hasOnlineAmount;
    public double strikePrice;

    public String getOrderCode() {

        StringBuilder stringBuilder = new StringBuilder("订单编号：");
        // A null or empty orderCode shows "--" after the label instead.
        return TextUtils.isEmpty(orderCode) ? stringBuilder.append("--").toString() : stringBuilder.append(orderCode).toString();
    }

    public String getCheckOutPrice() {

        // Uses the same conversion as getNeedPay, with the deal-price label in front.
        return "成交价：" + StringUtil.yuanToWan(new BigDecimal(checkoutPrice)) + "万";
    }

    public boolean isPaidAmount() {
        // Any code from 20 upward counts as paid, which includes 25 and any higher codes that
        // isShowBtn does not handle.
        return state >= 20;
    }

    public String getNeedPay() {
        return StringUtil.yuanToWan(new BigDecimal(checkoutPrice)) + "万";
    }

    public String getHasPaid() {
        return StringUtil.yuanToWan(new BigDecimal(amountPaid)) + "万";
    }

    public boolean isShowBtn() {
        // Only these three codes get an action button; getBtnText returns "" for every other
        // state, so callers should check this first.
        return state == 10 || state == 20 || state == 25;
    }

    public String getBtnText() {
        // 10 gives confirm payment, 20 gives continue payment, 25 gives confirm pickup, and
        // anything else gives empty text.
        return state == 10 ? "确认支付" : (state == 20 ? "继续支付" : (state == 25 ? "确认提车" : ""));
    }

    public boolean isConfirm() {
        return state == 25;
    }

    /**
     * Cases are checked in order: state 25 shows the confirm-pickup text; otherwise a positive
     * remaining window shows a countdown with the time in red; otherwise the overdue text.
     * Checking 25 first means an order awaiting pickup never shows a countdown.
     */
    public void setTip(TextView tip) {
        //确认提车
        if (state == 25) {
            tip.setText(StringRes.ensure_money_by_platform_pay_money_after_confirm);
            return;
        }

        //未支付并且未超出有效支付时间
        if (promptPayTime - serverTime > 0) {
            // The difference is taken as seconds and scaled to milliseconds, e.g. 3700 − 100 =
            // 3600 becomes 3600000.
            String formatTime = DateUtils.formatTimeWithGMTTimeZone((promptPayTime - serverTime) * 1000, "HH小时mm分ss秒");
            String text = tip.getContext().getString(StringRes.order_declaration_not_pay_1, formatTime);
            SpannableString str = new SpannableString(text);
            // order_declaration_not_pay_1 must embed its argument so that this search finds it;
            // the red span covers the first match.
            int start = text.indexOf(formatTime);
            int end = start + formatTime.length();

            str.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tip.setText(str);
            return;
        }

        //超出有效支付时间
        tip.setText(StringRes.order_declaration_pay_out_of_date_1);
    }

    /**
     * Checked in order: a non-empty appName shows only the source-app line; an order with a button
     * (state 10, 20 or 25) shows the long declaration; any other state shows only the
     * customer-service contact text.
     */
    public void setDeclaration(Context context, TextView tip) {
        if (!TextUtils.isEmpty(appName)) {
            tip.setText(String.format("该订单来自%1$s", appName));
            return;
        }
        if (isShowBtn()) {
            String remit = context.getString(StringRes.bank_transfer_explain);
            String contact = context.getString(StringRes.contact_custom_service);
            String ensureText = context.getString(StringRes.ensure_money_by_platform_pay_money_after_confirm);

            //确认提车
            if (state == 25) {
                // A pickup order gets only the guarantee text and the contact line, with no
                // countdown and no transfer span.
                tip.setText(String.format("%s\n%s", ensureText, contact));
                return;
            }
            String text;
            SpannableStringBuilder str;
            //未支付并且未超出有效支付时间
            if (promptPayTime - serverTime > 0) {
                // The countdown is computed the same way as in setTip.
                String formatTime = DateUtils.formatTimeWithGMTTimeZone((promptPayTime - serverTime) * 1000, "HH小时mm分ss秒");
                //未支付
                text = context.getString(StringRes.order_declaration_not_pay_2, formatTime, ensureText, remit, contact);
                str = new SpannableStringBuilder(text);
                // The red span covers the first match of the time within the filled template.
                int start = text.indexOf(formatTime);
                int end = start + formatTime.length();
                str.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                //超出有效支付时间
                String limitTime = context.getString(StringRes.order_declaration_pay_out_of_date_1);
                // The overdue branch passes the short overdue sentence as the first argument of
                // the longer template, and nothing is coloured.
                text = context.getString(StringRes.order_declaration_pay_out_of_date_2, limitTime, ensureText, remit, contact);
                str = new SpannableStringBuilder(text);
            }
            //转账说明用于跳转到对应订单详情页
            OrderDetailActivity.DescriptionSpan span = new OrderDetailActivity.DescriptionSpan();
            span.setId(id);
            // Both templates take remit as their third argument, so the phrase must appear in the
            // text for this span range to be valid.
            int bankExplainStart = text.indexOf(remit);
            int bankExplainEnd = bankExplainStart + remit.length();
            str.setSpan(span, bankExplainStart, bankExplainEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Lets the TextView deliver touches to clickable spans in its text.
            tip.setMovementMethod(LinkMovementMethod.getInstance());
            tip.setText(str);
            return;
        }
        // Fallback for states that have no button when appName is empty.
        tip.setText(StringRes.contact_custom_service);
    }

    /**
     * Car summary nested in an order: name, id and logo, all filled from outside.
     */
    public static class OrderCarVO implements java.io.Serializable {
        public String name;
        public int id;
        public String logo;
    }

    /**
     * One entry of orderTracks; trackTypeValue and trackText are stored as given, with no mapping
     * between them here.
     */
    public static class TrackVO implements java.io.Serializable {
        public String description;
        public int trackTypeValue;
        public String trackText;
        public String createdAt;
        public int paymentVoucherId; //凭证id
    }
}
