/*
 * Static helpers that read login state from the shared secret and device details from the
 * TelephonyManager obtained through AppConfig.appContext.
 */
package com.fenvetix.cashier.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.fenvetix.cashier.config.AppConfig;
import com.lanvitor.android.webview.helper.util.TowerUtil;

/**
 * 登录状态与手机信息
 */
public class AndroidUtils {
    public static boolean isLoggedIn() {
        // Any non-empty secret counts as logged in; its content is not checked.
        return !isEmpty(AppConfig.secret);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * 应用版本与手机卡信息; 手机卡信息读不到 (无权限, 无卡) 为 ""
     */
    public static class DeviceInfo {
        public static String getVersion(Context context) {
            return String.valueOf(TowerUtil.getVersionCode(context));
        }

        public static String getVersionName(Context context) {
            return TowerUtil.getVersionName(context);
        }

        /**
         * Any exception, such as a SecurityException when the phone-state permission is missing,
         * gives ""; otherwise the manager's own return value is passed through as is.
         */
        public static String getImsi() {
            try {
                return telephony().getSubscriberId();
            } catch (Exception e) {
                return "";
            }
        }

        public static String getImei() {
            try {
                return telephony().getDeviceId();
            } catch (Exception e) {
                return "";
            }
        }

        public static String getSimNumber() {
            try {
                return telephony().getSimSerialNumber();
            } catch (Exception e) {
                return "";
            }
        }

        /**
         * Needs AppConfig.appContext to be set before any of these getters is called.
         */
        private static TelephonyManager telephony() {
            return (TelephonyManager) AppConfig.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        }
    }
}
