/*
 * Contract for a request outcome: a success flag plus a message to show the user.
 */
package com.fenvetix.cashier.model;

/**
 * 一次请求的结果
 */
public interface BaseInfo {
    boolean isSuccess();

    String getMessage();
}
