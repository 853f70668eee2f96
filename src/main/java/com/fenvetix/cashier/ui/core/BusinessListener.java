/*
 * Each callback carries the session's business code. That code is null when the session failed
 * before the server named one.
 */
package com.fenvetix.cashier.ui.core;

/**
 * 收银台把一次业务的结果告诉调用方
 */
public interface BusinessListener {
    void onBusinessSucceed(BusinessCode code, String result);

    void onBusinessFailed(BusinessCode code, String result, String message);

    void onBusinessTimeout(BusinessCode code);

    void onInterrupted(BusinessCode code, int status, String message);
}
