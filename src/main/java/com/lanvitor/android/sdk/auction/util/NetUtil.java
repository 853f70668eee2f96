/*
 * Forwards the network check to CommonUtil.isNetworkAvailable and returns its answer unchanged.
 */
package com.lanvitor.android.sdk.auction.util;

import android.content.Context;

public class NetUtil {
    /**
     * 是否有可用网络
     */
    public static boolean checkNet(Context context) {
        return CommonUtil.isNetworkAvailable(context);
    }
}
