/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.lanvitor.android.webview.helper;

public class TowerException extends RuntimeException {
    public TowerException(String message) {
        super(message);
    }
}
