/*
 * Contract for objects that add their own handlers to a Jockey instance when register is called.
 */
package com.lanvitor.android.webview.helper.plugin;

import com.jockey.Jockey;

/**
 * 在 web view 的 Jockey 上注册自己的桥接
 */
public interface JockeyPlugin {
    void register(Jockey jockey);
}
