/*
 * Holds the wallet trade endpoints on a REST client whose base path is the niu base URL plus /api.
 * getInstance gives out one shared client per process: a TradeClient when the configured app name
 * matches a fixed value, otherwise a lazily created WalletApi. Each endpoint builds a parameter
 * map and hands it to the inherited request helpers, which report through
 * AbstractRestClient.ResponseCallback. addRecharge instead parses the raw reply itself so it can
 * attach a Transaction model.
 */
package com.lanvitor.android.sdk.wallet.api;

import android.content.Context;

import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.wallet.api.model.PayPrepareInfo;
import com.lanvitor.android.sdk.wallet.api.model.TradeRecords;
import com.lanvitor.android.sdk.wallet.api.model.Transaction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 涉及交易相关的接口放在这里
 */

public class WalletApi extends AbstractRestClient {

    private static final String PREPARE_PAY_V2_URL = "v2/cheniu_orders/prepare_pay";
    private static WalletApi instance;
    /**
     * This is kept apart from instance so both variants can exist together. Because it is returned
     * as a WalletApi, TradeClient must be a subclass of this class.
     */
    private static TradeClient chehangApi;

    public static WalletApi getInstance() {
        return "chehang168".equals(Sdk.getConfig().getAppName()) ?
                (chehangApi == null ? (chehangApi = new TradeClient()) : chehangApi) : getDefaultInstance();
    }

    public static WalletApi getDefaultInstance() {
        return instance == null ? (instance = new WalletApi()) : instance;
    }

    /**
     * The constructor is package-private, so only this package, TradeClient included, can create
     * clients; everyone else goes through getInstance.
     */
    WalletApi() {
    }

    @Override
    protected String getBaseUrl() {
        return ApiUrls.niuBaseUrl + "/api";
    }

    /**
     * 创建订单
     *
     * @param orderCode 收款订单编号
     * @param payAmount 支付金额
     * @param payerId   用户ID
     */
    public void preparePay(Context context, String orderCode, String payAmount, String payerId, String payerType,
                           final AbstractRestClient.ResponseCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("order_code", orderCode);
        params.put("amount", payAmount);
        params.put("payer_id", payerId);
        params.put("payer_type", payerType);
        // requestObject maps the reply onto PayPrepareInfo.
        requestObject(context, 1, PREPARE_PAY_V2_URL, params, PayPrepareInfo.class, callback);
    }

    /**
     * 获取订单支付明细
     *
     * @param context   上下文
     * @param orderCode 订单编号
     */
    public void getTradeRecords(Context context, String orderCode, final AbstractRestClient.ResponseCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("order_code", orderCode);
        requestObject(context, 0, "v1/cheniu_orders/trade_records", params, TradeRecords.class, callback);
    }

    /**
     * 查询交易状态
     *
     * @param tradeCode outer_trade_no
     * @param callback  响应回调函数
     */
    public void queryPaidInProcess(final String tradeCode, final AbstractRestClient.ResponseCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("trade_code", tradeCode);
        // No model class and no Context are given here, unlike the other endpoints.
        postRaw("v1/cheniu_orders/paid_in_process", params, callback);
    }

    /**
     * 聚合支付-新增充值
     *
     * @param amount 充值金额
     * @param code   outer_trade_no
     */
    public void addRecharge(final Context context, String amount, String code,
                            final AbstractRestClient.ResponseCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // The trade code is sent under order_id.
        params.put("order_id", code);
        params.put("amount", amount);
        post("v2/direct_pay_orders/add_recharge", params, new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                // Retrofit's body() is null for a non-2xx reply. parse turns that into an
                // unsuccessful response, so it reaches callback.onFailure with a null throwable.
                ApiResponse apiResponse = ApiResponse.parse(response.body());
                if (apiResponse.isSuccess()) {
                    JSONObject result = (JSONObject) apiResponse.getData();
                    Transaction t = new Transaction();
                    // The Transaction is attached as the model before onSuccess, so callers read
                    // it through getModel.
                    apiResponse.setModel(t.fromJson(context, result));
                    callback.onSuccess(apiResponse);
                } else {
                    callback.onFailure(apiResponse, null);
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // A transport error gives a null response, so failure handlers must check both
                // arguments.
                callback.onFailure(null, t);
            }
        });
    }
}
