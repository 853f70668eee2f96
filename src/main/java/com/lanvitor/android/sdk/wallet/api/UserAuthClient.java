/*
 * Submits a real-name check as a form POST to the niu service through a lazily created shared
 * instance; no model is built, so the result arrives as the plain ApiResponse.
 */
package com.lanvitor.android.sdk.wallet.api;

import java.util.Map;

/**
 * 实名认证
 */
public class UserAuthClient extends AbstractRestClient {
    private static UserAuthClient instance;

    public static UserAuthClient getInstance() {
        return instance == null ? (instance = new UserAuthClient()) : instance;
    }

    @Override
    protected String getBaseUrl() {
        return ApiUrls.niuBaseUrl + "/api";
    }

    /**
     * @param params "name", "id_number"
     */
    public void applyAuthentication(Map<String, Object> params, ResponseCallback callback) {
        postRaw("v1/user/authentication", params, callback);
    }
}
