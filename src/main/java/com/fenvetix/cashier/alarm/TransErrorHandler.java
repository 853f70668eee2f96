/*
 * Looks for the session-expired code in a gateway result and, if it is there, shows a re-login
 * toast; a true return tells the caller the message has been shown.
 */
package com.fenvetix.cashier.alarm;

import android.content.Context;

import com.fenvetix.cashier.model.ResponseResult;
import com.fenvetix.cashier.util.StringUtils;

/**
 * 交易应答里自己处理的错误: 会话失效 (SESSION_EXPIRED) 提示重新登录
 */
public class TransErrorHandler {
    public static final String SESSION_EXPIRED = "0003";

    /**
     * @return 已自行提示
     */
    public static boolean handle(Context context, ResponseResult result) {
        // The constant comes first, so a null code returns false.
        if (SESSION_EXPIRED.equals(result.code)) {
            StringUtils.showToast("登录已失效, 请重新登录");
            return true;
        }
        return false;
    }
}
