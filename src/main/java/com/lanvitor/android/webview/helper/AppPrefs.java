/*
 * Wraps a private preferences file that stores the matched flag.
 */
package com.lanvitor.android.webview.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Tower 的本地设置: 离线 H5 包是否已匹配
 */
public class AppPrefs {
    private final SharedPreferences prefs;

    private AppPrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("tower_prefs", Context.MODE_PRIVATE);
    }

    public static AppPrefs getInstance(Context context) {
        // Creates a new wrapper on each call; all of them read the same named file.
        return new AppPrefs(context);
    }

    public void setMatched(boolean matched) {
        // apply writes in the background, so the new value is visible in memory at once but may
        // not yet be on disk.
        prefs.edit().putBoolean("matched", matched).apply();
    }
}
