/*
 * Receives title-bar data from TowerWebView; string arguments are null when the page leaves a key
 * out, and a missing menu code arrives as 0.
 */
package com.lanvitor.towerwebview.listener;

/**
 * 页面送来的标题栏信息: 标题来自页面的 title, 其余来自页面的 Jockey 事件 (见 TowerWebView)
 */
public interface WebViewListener {
    void onSubtitleReceived(String subtitle);

    void onMenuItemReceived(int code, String title, String url);

    void onTitleReceived(String title);

    void onStatusBarColorReceived(int color);

    void onBackgroundUrlReceived(String url);
}
