package com.lanvitor.towerwebview;

/**
 * TowerWebView 全局设置
 */
public class TowerWebViewConfig {
    /**
     * 打开后 TowerWebView 打印加载的页面
     */
    public static boolean DEBUG;
}
