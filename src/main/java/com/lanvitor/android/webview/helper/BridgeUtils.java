/*
 * Keeps old names working: BridgeArgs adds nothing to its parent, and ResponseBuilder.log only
 * forwards to TowerUtil.log.
 */
package com.lanvitor.android.webview.helper;

import com.lanvitor.android.webview.helper.util.TowerUtil;

/**
 * 旧的入口: 参数读取即 helper.util.BridgeArgs, 日志即 TowerUtil.log
 */
public class BridgeUtils {
    public static class BridgeArgs extends com.lanvitor.android.webview.helper.util.BridgeArgs {
    }

    public static class ResponseBuilder {
        public static void log(String message) {
            TowerUtil.log(message);
        }
    }
}
