package com.lanvitor.android.sdk.auction.helper.faye;

/**
 * faye状态监听接口
 */
public interface FayeConnectionListener {
    /**
     * 联接断开
     */
    void onDisconnect();

    /**
     * 连接中
     */
    void onConnecting();

    /**
     * 已连接
     */
    void onConnected();

    /**
     * 连接失败
     */
    void onConnectFailed();

}
