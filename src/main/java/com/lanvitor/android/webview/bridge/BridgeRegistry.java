package com.lanvitor.android.webview.bridge;

import com.lanvitor.android.webview.BridgeMessage;

import java.util.Map;

public interface BridgeRegistry extends BridgeModule {
    Class<?> getBeanClass();

    void registerBridge(String bridgeName, BridgeMessage<Map, Object> bridgeMessage);

    void unregisterBridge(String bridgeName, BridgeMessage<Map, Object> bridgeMessage);
}
