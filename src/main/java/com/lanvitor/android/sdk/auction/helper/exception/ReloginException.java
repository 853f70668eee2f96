/*
 * Checked exception whose only constructor sets a fixed "login expired, please log in again"
 * message.
 */
package com.lanvitor.android.sdk.auction.helper.exception;

/**
 * 重新登录异常
 */
public class ReloginException extends Exception {
    public ReloginException() {
        super("登录过期, 请重新登录!");
    }
}
