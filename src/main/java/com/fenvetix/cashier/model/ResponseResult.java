package com.fenvetix.cashier.model;

/**
 * 收银台服务器的应答: code ("0000" 成功), message, data (JSONObject 或 JSONArray)
 */
public class ResponseResult {
    public String code;
    public String message;
    public Object data;
}
