/*
 * Checks the login password against the gateway with a blocking call that throws on transport or
 * HTTP failure.
 */
package com.fenvetix.cashier.alarm.client;

import com.fenvetix.cashier.alarm.api.ApiClient;
import com.fenvetix.cashier.model.ResponseResult;

/**
 * 账户服务: 校验登录密码 (密码按 PinFormatter 类型 1 的格式)
 */
public class ServiceClient {
    private static ServiceClient instance;

    public static synchronized ServiceClient getInstance() {
        if (instance == null) {
            instance = new ServiceClient();
        }
        return instance;
    }

    public ResponseResult verifyPassword(String formattedPassword) throws Exception {
        // Sent as the single field password, already formatted by the caller.
        return ApiClient.getInstance().post("verifyPassword", "password", formattedPassword);
    }
}
