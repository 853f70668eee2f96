/*
 * The reply counts as a success only when code is exactly "0000". Callers cast data to the type
 * they expect.
 */
package com.fenvetix.cashier.model;

/**
 * 收银台服务器的应答: code ("0000" 成功), message, data (JSONObject 或 JSONArray)
 */
public class ResponseResult implements BaseInfo {
    public String code;
    public String message;
    public Object data;

    /**
     * 交易结果: 1 成功, 0 失败
     */
    public int resultStatus() {
        // A null or any other code counts as failure and gives 0.
        return isSuccess() ? 1 : 0;
    }

    @Override
    public boolean isSuccess() {
        return "0000".equals(code);
    }

    @Override
    public String getMessage() {
        return message;
    }
}
