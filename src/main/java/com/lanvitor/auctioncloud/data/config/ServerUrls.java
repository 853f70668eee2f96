/*
 * Collects the base hosts the app talks to and builds page URLs by appending fixed paths to them;
 * every value is a compile-time constant.
 */
package com.lanvitor.auctioncloud.data.config;

public class ServerUrls {
    public static final String niuHost = "https://niu.auction.example";
    public static final String paimaiHost = "https://paimai.auction.example";
    public static final String h5Host = "http://h5.auction.example";
    public static final String assetsHost = "http://assets.auction.example";
    /**
     * Account requests use the same host as niuHost, so changing niuHost moves both.
     */
    public static final String accountHost = niuHost;
    public static final String msgCenterHost = "https://msgcenter.auction.example/";
    public static final String toolsUrl = h5Host + "/bussinessTool/tools.html";
    /**
     * The URL ends in shopId=, so callers append the shop id directly.
     */
    public static final String shopDetailUrl = h5Host + "/shopDetail/jk_shopDetail.html?isAboutUs=true&shopId=";
    public static final String homeUrl= assetsHost + "/qiniu/packagedApp/home.html";


}
