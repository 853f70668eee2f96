/*
 * Holds the result of creating a payment order: trade number, amounts, signature data and an
 * optional extension object. fromJson maps the JSON onto fields by name with Gson. Java
 * serialization is customized so that the Gson JsonObject extension, held in a transient field,
 * survives a round trip as JSON text. The amount getters normalize blank and comma-formatted
 * values before use.
 */
package com.lanvitor.android.sdk.wallet.api.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.lanvitor.android.sdk.wallet.helper.StringUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

/**
 * 支付准备，创建订单得到的结果
 */

public class PayPrepareInfo implements JsonConvertable<PayPrepareInfo>, Serializable {
    private static final long serialVersionUID = 52335133913301L;
    private String orderId;//订单编号
    private String outer_trade_no;//流水号
    private String money_amount;//应付金额
    private String sign;//支付接口需要
    private String seller_acc_type;//支付接口需要,0:公账、1:私账
    private String created_at;
    private String business_code;//业务标识 (来源)
    /**
     * Here transient only affects Java serialization. fromJson's Gson setup excludes static fields
     * alone, so Gson still fills this field from JSON.
     */
    private transient JsonObject order_info_extension;//关于SAAS信息
    private String trade_list;//交易明细列表

    private String realPayAmount; //实付金额
    private String fee;//服务费

    //最后两个用于扫码支付
    public final boolean isPayByPaymentCode;
    public String paymentCode;

    public PayPrepareInfo() {
        this(false);
    }

    /**
     * @param isPayByPaymentCode 是否用于二维码付款
     */
    public PayPrepareInfo(boolean isPayByPaymentCode) {
        // This is the only place the field is set in code. fromJson objects start from the
        // no-argument constructor, so the field is false unless the JSON supplies a value for it.
        this.isPayByPaymentCode = isPayByPaymentCode;
    }

    @Override
    public String toString() {
        return " outer_trade_no: " + outer_trade_no +
                " orderid: " + orderId +
                " money_amount: " + money_amount;
    }

    @Override
    public PayPrepareInfo fromJson(Context context, JSONObject data) {
        // Replacing Gson's default exclusions with STATIC alone is what lets transient fields be
        // read. The result is a new object, and this instance is not used.
        return new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC).create().fromJson(data.toString(), PayPrepareInfo.class);
    }

    public String getOuter_trade_no() {
        return outer_trade_no;
    }

    public void setOuter_trade_no(String outer_trade_no) {
        this.outer_trade_no = outer_trade_no;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTrade_list() {
        return trade_list;
    }

    public void setTrade_list(String trade_list) {
        this.trade_list = trade_list;
    }

    public String getMoney_amount() {
        return money_amount;
    }

    public void setMoney_amount(String money_amount) {
        this.money_amount = money_amount;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSeller_acc_type() {
        return seller_acc_type;
    }

    public void setSeller_acc_type(String seller_acc_type) {
        this.seller_acc_type = seller_acc_type;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public JsonObject getOrder_info_extension() {
        return order_info_extension;
    }

    public void setOrder_info_extension(JsonObject order_info_extension) {
        this.order_info_extension = order_info_extension;
    }

    public String getBusiness_code() {
        return business_code;
    }

    public void setBusiness_code(String business_code) {
        this.business_code = business_code;
    }

    public String getRealPayAmount() {
        // A blank value gives "0", and thousands separators are stripped, so "1,234.50" becomes
        // "1234.50".
        return StringUtils.isBlank(realPayAmount) ? "0" : realPayAmount.replace(",", "");
    }

    public void setRealPayAmount(String realPayAmount) {
        this.realPayAmount = realPayAmount;
    }

    public String getFee() {
        // Uses the same normalization as getRealPayAmount.
        return StringUtils.isBlank(fee) ? "0" : fee.replace(",", "");
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // The write and read order must match: default fields first, then the extension as one UTF
        // string.
        out.defaultWriteObject();
        // An empty string stands for a null extension. writeUTF throws UTFDataFormatException when
        // the encoded text passes 65535 bytes.
        out.writeUTF(order_info_extension == null ? "" : order_info_extension.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String json = in.readUTF();
        // Empty text leaves the field null, which mirrors writeObject.
        if (!TextUtils.isEmpty(json)) {
            order_info_extension = new Gson().fromJson(json, JsonObject.class);
        }
    }
}
