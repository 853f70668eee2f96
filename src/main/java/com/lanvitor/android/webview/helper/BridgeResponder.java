/*
 * Callback type for bridges, where T is the type of the result sent back.
 */
package com.lanvitor.android.webview.helper;

import com.lanvitor.android.webview.BridgeMessage;

import java.util.Map;

/**
 * 宿主通过 TowerFragment.registerBridge 注册的桥接: 收到页面参数, 用 message.complete(result) 回复页面
 */
public interface BridgeResponder<T> {
    /**
     * The message's payload is an untyped map of the page's arguments.
     */
    void respond(BridgeMessage<Map<Object, Object>, T> message);
}
