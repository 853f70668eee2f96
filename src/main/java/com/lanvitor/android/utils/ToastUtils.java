/*
 * Keeps the application context in a static field so short toasts can be shown without passing a
 * context. init must run before any show, and show must run on a thread with a Looper, normally
 * the main thread.
 */
package com.lanvitor.android.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 全局 Toast: 应用启动时 init 一次, 之后任何地方都可以弹出提示
 */
public final class ToastUtils {
    private static Context appContext;

    private ToastUtils() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void show(int resId) {
        show(appContext.getString(resId));
    }

    public static void show(CharSequence text) {
        Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
    }
}
