package com.lanvitor.android.webview.bridge;

/**
 * 所有的BridgeModule接口必须继承此接口。
 */
public interface BridgeModule {
}
