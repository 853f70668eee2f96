/*
 * Turns a JSON reply from the wallet server into one status, success flag, count, message and raw
 * data value, and accepts three different status layouts. parse is the only builder. After a
 * successful parse, callers such as WalletApi.addRecharge attach a typed object with setModel, and
 * toString prints every field for logging.
 */
package com.lanvitor.android.sdk.wallet.api;

import com.lanvitor.android.sdk.wallet.helper.JsonUtils;

import org.json.JSONObject;

/**
 * API请求返回结果
 */

public class ApiResponse {
    /**
     * status and count keep -1 when parse finds no value for them, and also when the reply is
     * null.
     */
    private int status = -1;
    private boolean success;
    private String message;
    private int count = -1;
    //解析后的model，方便接口结果映射
    private Object model;
    private Object data;

    @Override
    public String toString() {
        String str = "status: " + status + " count: " + count + " message: " + message + " success: " + success;
        if (data != null) {
            str += (" data: " + data.toString());
        } else {
            str += (" data: " + data);
        }
        if (model != null) {
            str += (" model: " + model.toString());
        } else {
            str += (" model: " + model);
        }
        return str;
    }

    public static ApiResponse parse(JSONObject json) {
        ApiResponse r = new ApiResponse();
        if (json != null) {
            //status
            if (!json.isNull("resultId")) {
                // The status layouts are tried in the order resultId, status, code. For example,
                // {"status":200} counts as success, {"resultId":200} does not, and
                // {"code":5,"success":true} counts as success because that layout trusts the
                // explicit flag.
                r.status = json.optInt("resultId", -1);
                r.success = 0 == r.status;
            } else if (!json.isNull("status")) {
                r.status = json.optInt("status", -1);
                r.success = (0 == r.status || 200 == r.status);
            } else {
                r.status = json.optInt("code", -1);
                r.success = json.optBoolean("success");
            }
            //count
            if (!json.isNull("count")) {
                r.count = json.optInt("count", 0);
            }
            //message
            r.message = JsonUtils.optStringOr(json, "message", "");
            // Each call gets the previous result as its fallback, so the calls chain message, msg
            // and error in that order.
            r.message = JsonUtils.optStringOr(json, "msg", r.message);
            r.message = JsonUtils.optStringOr(json, "error", r.message);
            //data
            r.data = json.opt("data");
        } else {
            // A null reply leaves success false and status -1, with a fixed network-error message.
            r.message = "网络异常";
        }
        return r;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    public Object getModel() {
        return model;
    }

    public void setModel(Object model) {
        this.model = model;
    }
}
