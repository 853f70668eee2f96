/*
 * Converts dp to pixels with the screen density; adding 0.5 rounds the result, so 10 dp at density
 * 2.75 gives 28.
 */
package com.lanvitor.android.sdk.auction.util;

import android.content.Context;

public class WindowUtil {
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
