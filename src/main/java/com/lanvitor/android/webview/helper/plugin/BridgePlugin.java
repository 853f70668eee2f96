/*
 * Binds one named Jockey event to a host callback: register installs a handler under the given
 * name, and each time the page fires that event the handler wraps the page's parameter map
 * together with Jockey's completion listener in a BridgeMessage and passes it to the responder.
 */
package com.lanvitor.android.webview.helper.plugin;

import com.jockey.Jockey;
import com.jockey.JockeyHandler;
import com.lanvitor.android.webview.BridgeMessage;
import com.lanvitor.android.webview.helper.BridgeResponder;

import java.util.Map;

/**
 * 把名为 name 的页面事件交给宿主的 BridgeResponder
 */
public class BridgePlugin<T> implements JockeyPlugin {
    private final String name;
    private final BridgeResponder<T> responder;

    public BridgePlugin(String name, BridgeResponder<T> responder) {
        this.name = name;
        this.responder = responder;
    }

    @Override
    public void register(Jockey jockey) {
        jockey.on(name, new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> params, OnCompletedListener complete) {
                responder.respond(new BridgeMessage<Map<Object, Object>, T>(params, complete));
            }
        });
    }
}
