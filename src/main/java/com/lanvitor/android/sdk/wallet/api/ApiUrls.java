/*
 * Mutable static addresses of the wallet REST service and its H5 pages. Clients read niuBaseUrl
 * only when they first build their service, so any change must come before the first request.
 */
package com.lanvitor.android.sdk.wallet.api;

/**
 * 钱包用到的服务与 H5 页面地址
 */
public final class ApiUrls {
    /** 车牛服务 (交易/钱包 REST 接口), 接口路径在其 "/api" 下 */
    public static String niuBaseUrl = "https://niu.example";
    public static String agreementUrl = "https://h5.niu.example/wallet/agreement.html";
    public static String chargeUrl = "https://h5.niu.example/wallet/charge.html";
    public static String bankAccountUrl = "https://h5.niu.example/wallet/bank_account.html";
    public static String withdrawUrl = "https://h5.niu.example/wallet/withdraw.html";
    public static String helpPageUrl = "https://h5.niu.example/wallet/faq.html";
    public static String FORGET_PASSWORD_URL = "https://h5.niu.example/wallet/forget_password.html";

    private ApiUrls() {
    }
}
