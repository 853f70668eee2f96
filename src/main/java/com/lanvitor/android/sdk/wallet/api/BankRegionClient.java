/*
 * Looks up the regions of an account-opening bank step by step: provinces for a bank code, cities
 * for a province, then sub-branches for a city. Each is a GET whose data list is turned item by
 * item into Option (name, code), delivered as a ListResult in the response model.
 */
package com.lanvitor.android.sdk.wallet.api;

import android.content.Context;

import com.lanvitor.android.sdk.wallet.api.model.Option;

import java.util.HashMap;
import java.util.Map;

/**
 * 开户行的省、市、支行查询; 不支持的银行答 404
 */
public class BankRegionClient extends AbstractRestClient {
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static BankRegionClient instance;

    public static BankRegionClient getInstance(Context context) {
        return instance == null ? (instance = new BankRegionClient()) : instance;
    }

    @Override
    protected String getBaseUrl() {
        return ApiUrls.niuBaseUrl + "/api";
    }

    public void listProvinces(Context context, String bankCode, ResponseCallback callback) {
        requestList(context, "v1/bank_regions/provinces", params("bank_code", bankCode), Option.class, callback);
    }

    public void listCities(Context context, String bankCode, String provinceCode, ResponseCallback callback) {
        Map<String, Object> params = params("bank_code", bankCode);
        params.put("province_code", provinceCode);
        requestList(context, "v1/bank_regions/cities", params, Option.class, callback);
    }

    public void listSubbranches(Context context, String bankCode, String cityCode, ResponseCallback callback) {
        Map<String, Object> params = params("bank_code", bankCode);
        params.put("city_code", cityCode);
        requestList(context, "v1/bank_regions/subbranches", params, Option.class, callback);
    }

    /**
     * Returns a new mutable map each time, so callers can add the second parameter.
     */
    private static Map<String, Object> params(String key, String value) {
        Map<String, Object> params = new HashMap<>();
        params.put(key, value);
        return params;
    }
}
