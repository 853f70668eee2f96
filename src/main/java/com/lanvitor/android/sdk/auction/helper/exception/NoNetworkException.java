/*
 * Checked exception for the no-network case, created without a message or with a detail message.
 */
package com.lanvitor.android.sdk.auction.helper.exception;

/**
 * 无网络异常
 */
public class NoNetworkException extends Exception{
    public NoNetworkException() {

    }

    public NoNetworkException(String detailMessage) {
        super(detailMessage);
    }
}
