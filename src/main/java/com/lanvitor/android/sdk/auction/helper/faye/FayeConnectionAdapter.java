package com.lanvitor.android.sdk.auction.helper.faye;

/**
 * faye连接监听空实现, 可以继承后覆写部分方法
 */
public class FayeConnectionAdapter implements FayeConnectionListener {

    /**
     * 联接断开
     */
    @Override
    public void onDisconnect() {

    }

    /**
     * 连接中
     */
    @Override
    public void onConnecting() {

    }

    /**
     * 已连接
     */
    @Override
    public void onConnected() {

    }

    /**
     * 连接失败
     */
    @Override
    public void onConnectFailed() {

    }

}
