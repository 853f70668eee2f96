/*
 * Holds two mutable static intent action strings for the wallet and password reset.
 */
package com.lanvitor.auctioncloud.data.config;

public class IntentActions {
    public static String walletAction = "com.lanvitor.intent.action.WALLET";
    public static String resetPasswordAction = "com.lanvitor.intent.action.RESET_PASSWORD";
}
