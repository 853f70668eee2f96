/*
 * Converts dp to pixels through DisplayUtils.dip2px, with the arguments in the other order.
 */
package com.lanvitor.takephoto.utils;

import android.content.Context;

import com.lanvitor.base.util.DisplayUtils;

public class DpUtils {
    public static int dp2px(int dp, Context context) {
        return DisplayUtils.dip2px(context, dp);
    }
}
