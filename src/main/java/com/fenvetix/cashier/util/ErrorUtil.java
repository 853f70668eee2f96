/*
 * The check looks only at the current login state; the exception's type and message play no part.
 */
package com.fenvetix.cashier.util;

/**
 * 错误判断
 */
public class ErrorUtil {
    /**
     * 出错时会话已不在 (未登录)
     */
    public static boolean isNotLoggedIn(Exception e) {
        return e != null && !AndroidUtils.isLoggedIn();
    }
}
