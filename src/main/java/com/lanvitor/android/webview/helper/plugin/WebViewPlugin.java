/*
 * JockeyPlugin variant whose implementations also receive a TowerWebView through setWebView.
 */
package com.lanvitor.android.webview.helper.plugin;

import com.lanvitor.towerwebview.TowerWebView;

/**
 * 注册前还要拿到 web view 的插件
 */
public interface WebViewPlugin extends JockeyPlugin {
    void setWebView(TowerWebView webView);
}
