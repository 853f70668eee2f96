/*
 * Sets up a WebView with JavaScript, DOM storage and file access, sends every URL the page tries
 * to open through its own Jockey, and passes page events to two optional listeners. The
 * WebViewClient reports page starts to PageLoadListener and the WebChromeClient reports titles to
 * WebViewListener. Four Jockey event names are each bound to a PageEvent that reads its parameters
 * and calls the matching WebViewListener method. Listeners can be set or replaced at any time;
 * events that arrive while none is set are dropped.
 */
package com.lanvitor.towerwebview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jockey.Jockey;
import com.jockey.JockeyHandler;
import com.lanvitor.towerwebview.listener.PageLoadListener;
import com.lanvitor.towerwebview.listener.WebViewListener;

import java.util.Map;

/**
 * 带 Jockey 桥的 WebView: 页面的 jockey:// 链接交给自己的 Jockey, 页面开始加载时通知 PageLoadListener;
 * 标题栏信息交给 WebViewListener: 标题来自页面的 title, 副标题、菜单项、状态栏颜色和背景图来自页面的 Jockey 事件
 * SetWebViewSubtitle {subtitle}, SetWebViewMenuItem {code, title, url}, SetStatusBarColor {color: "#RRGGBB"},
 * SetWebViewBackground {url}
 */
public class TowerWebView extends WebView {
    /**
     * Created with the view; getJockey exposes it so callers can add more events or send to the
     * page.
     */
    private final Jockey jockey = new Jockey();
    private PageLoadListener pageLoadListener;
    private WebViewListener webViewListener;

    public TowerWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 离线包解压在 files 目录下, 以 file:// 打开
        settings.setAllowFileAccess(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // True keeps the WebView from loading the URL itself; false lets it load as usual.
                return jockey.handleUrl(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // DEBUG is one static flag shared by every instance.
                if (TowerWebViewConfig.DEBUG) {
                    Log.d("TowerWebView", "load " + url);
                }
                // Pages can start loading before a listener is set, so the null check is needed.
                if (pageLoadListener != null) {
                    pageLoadListener.onPageLoad(url);
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (webViewListener != null) {
                    webViewListener.onTitleReceived(title);
                }
            }
        });
        // One handler per name; each keeps its name, and doPerform switches on it.
        for (String event : new String[]{"SetWebViewSubtitle", "SetWebViewMenuItem", "SetStatusBarColor", "SetWebViewBackground"}) {
            jockey.on(event, new PageEvent(event));
        }
    }

    public Jockey getJockey() {
        return jockey;
    }

    public void setPageLoadListener(PageLoadListener pageLoadListener) {
        this.pageLoadListener = pageLoadListener;
    }

    public void setWebViewListener(WebViewListener webViewListener) {
        this.webViewListener = webViewListener;
    }

    private class PageEvent extends JockeyHandler {
        private final String event;

        PageEvent(String event) {
            this.event = event;
        }

        @Override
        protected void doPerform(Map<Object, Object> params, OnCompletedListener complete) {
            // Nothing is reported without a listener.
            if (webViewListener == null) {
                return;
            }
            switch (event) {
                case "SetWebViewSubtitle":
                    webViewListener.onSubtitleReceived(text(params, "subtitle"));
                    break;
                case "SetWebViewMenuItem":
                    // Only numeric codes are used: 3 gives 3, 3.7 gives 3, and a string "3" or a
                    // missing code gives 0.
                    Object code = params.get("code");
                    webViewListener.onMenuItemReceived(code instanceof Number ? ((Number) code).intValue() : 0,
                            text(params, "title"), text(params, "url"));
                    break;
                case "SetStatusBarColor":
                    // No color key means no callback.
                    String color = text(params, "color");
                    if (color == null) {
                        break;
                    }
                    try {
                        // Accepts forms Color.parseColor knows, such as "#RRGGBB" or "#AARRGGBB";
                        // anything else is dropped and logged only when DEBUG is on.
                        webViewListener.onStatusBarColorReceived(Color.parseColor(color));
                    } catch (IllegalArgumentException e) {
                        if (TowerWebViewConfig.DEBUG) {
                            Log.d("TowerWebView", "unknown color " + color);
                        }
                    }
                    break;
                // SetWebViewBackground is the only other registered name, so it lands here.
                default:
                    webViewListener.onBackgroundUrlReceived(text(params, "url"));
                    break;
            }
        }

        private String text(Map<Object, Object> params, String key) {
            Object value = params.get(key);
            // Non-string values become their string form; a missing key gives null.
            return value == null ? null : String.valueOf(value);
        }
    }
}
