/*
 * Host-side contract for a module registry. It registers and unregisters bridges by name, each
 * with a message carrying a Map payload. It also opens native pages and calls native modules named
 * by a protocol string, and tells which Activity class hosts pushed web pages.
 */
package com.lanvitor.android.webview.bridge;

import com.lanvitor.android.webview.BridgeMessage;

import java.util.Map;

public interface BridgeRegistry extends BridgeModule {
    Class<?> getBeanClass();

    void registerBridge(String bridgeName, BridgeMessage<Map, Object> bridgeMessage);

    void unregisterBridge(String bridgeName, BridgeMessage<Map, Object> bridgeMessage);

    /**
     * 打开 protocol 指定的原生页面 (OpenVCBridge、PopAndPushVCBridge), message 带页面的 data
     */
    void openPage(String protocol, BridgeMessage<Map, Object> message);

    /**
     * 调用 protocol 指定的原生模块 (moduleHandler)
     */
    void callModule(String protocol, BridgeMessage<Map, Object> message);

    /**
     * PushWebVCBridge 打开的 web 页面的 Activity; null 时用当前 Activity 的类
     */
    Class<?> getWebActivityClass();
}
