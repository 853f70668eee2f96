/*
 * Holds process-wide helpers: debug-gated logging, one shared Gson instance, and lookups of this
 * app's own package version that fall back to defaults instead of throwing.
 */
package com.lanvitor.android.webview.helper.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;

public class TowerUtil {
    /**
     * Mutable global switch; log writes nothing until some caller sets it to true.
     */
    public static boolean DEBUG;

    private static final Gson GSON = new Gson();

    public static void log(String message) {
        if (DEBUG) {
            Log.d("Tower", message);
        }
    }

    public static Gson getJsonConverter() {
        return GSON;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /**
     * Returns null when the package manager cannot find this package, which the two getters turn
     * into versionCode 0 or an empty name.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
