/*
 * Payment records of an order, built by Gson with field names matching the snake_case JSON keys:
 * totals as strings, a status integer and the list of TradeRecord entries. fromJson returns a new
 * object rather than filling the receiver. A missing numeric key gives 0.
 */
package com.lanvitor.android.sdk.wallet.api.model;

import android.content.Context;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.List;

/**
 * 订单的分笔支付记录: 总额、已付、待付, 支付状态 (0 未付, 1 部分, 2 付清) 和每笔记录
 */
public class TradeRecords implements JsonConvertable<TradeRecords> {
    private String pending_amount;
    private String already_paid_amount;
    private String order_total_amount;
    private int payment_status;
    /**
     * Null when the key is absent, so check before iterating.
     */
    private List<TradeRecord> trade_records;

    @Override
    public TradeRecords fromJson(Context context, JSONObject json) {
        return new Gson().fromJson(json.toString(), TradeRecords.class);
    }

    /**
     * One payment of the order; amount_yuan is a double, unlike the string totals, so Gson reads
     * it as a number.
     */
    public static class TradeRecord {
        private String pay_method;
        private double amount_yuan;
        private String bank_name;
        private String tail_num;
        private String trade_code;
        private String created_at;
        private String status_text;
        /**
         * Number beside status_text; a missing key gives 0.
         */
        private int status_info;

        public String getPay_method() {
            return pay_method;
        }

        public double getAmount_yuan() {
            return amount_yuan;
        }

        public String getBank_name() {
            return bank_name;
        }

        public String getTail_num() {
            return tail_num;
        }

        public String getTrade_code() {
            return trade_code;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getStatus_text() {
            return status_text;
        }

        public int getStatus_info() {
            return status_info;
        }
    }

    public String getPending_amount() {
        return pending_amount;
    }

    public String getAlready_paid_amount() {
        return already_paid_amount;
    }

    public String getOrder_total_amount() {
        return order_total_amount;
    }

    public int getPayment_status() {
        return payment_status;
    }

    public List<TradeRecord> getTrade_records() {
        return trade_records;
    }
}
