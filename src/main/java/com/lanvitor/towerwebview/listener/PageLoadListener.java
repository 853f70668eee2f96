/*
 * TowerWebView calls this from onPageStarted with the URL being loaded.
 */
package com.lanvitor.towerwebview.listener;

/**
 * 页面开始加载
 */
public interface PageLoadListener {
    void onPageLoad(String url);
}
