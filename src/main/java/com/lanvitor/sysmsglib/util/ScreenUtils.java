/*
 * A single static helper that looks up a platform dimension by its resource name.
 */
package com.lanvitor.sysmsglib.util;

import android.app.Activity;

/**
 * 屏幕相关工具
 */
public class ScreenUtils {

    /**
     * 状态栏高度 (px), 系统未给出时为 0
     */
    public static int getStatusBarHeight(Activity activity) {
        // getIdentifier yields 0 when no such resource exists.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
