/*
 * Passes any exception to the shared logger under the cashier tag.
 */
package com.fenvetix.cashier.util;

/**
 * 记下错误
 */
public class ErrorReporter {
    public void report(Exception e) {
        StringUtils.logException(e);
    }
}
