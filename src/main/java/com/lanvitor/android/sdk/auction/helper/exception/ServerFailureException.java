/*
 * Checked exception for server-side failures, created without a message or with a detail message.
 */
package com.lanvitor.android.sdk.auction.helper.exception;

/**
 * 服务端异常
 */
public class ServerFailureException extends Exception {

    public ServerFailureException() {
    }

    public ServerFailureException(String detailMessage) {
        super(detailMessage);
    }

}
