/*
 * Writes one cookie for a URL into the shared WebView CookieManager and then persists it, using
 * flush on Lollipop and later and the older CookieSyncManager sync before that.
 */
package com.lanvitor.android.webview.helper.util;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class CookieUtil {

    /**
     * 给 url 设置一条 cookie ("key=value")
     */
    @SuppressWarnings("deprecation")
    public static void setCookie(Context context, String url, String cookie) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, cookie);
        // Either branch pushes the in-memory cookie store to storage; on older releases the sync
        // manager is created here first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.createInstance(context).sync();
        }
    }
}
