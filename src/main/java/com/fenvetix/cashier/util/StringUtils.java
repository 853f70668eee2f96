/*
 * Shared text helpers. Amounts and identifiers are normalized, formatted or masked for display,
 * logging goes through one tag, and toasts are posted to the main thread, so screens and worker
 * threads alike can call them.
 */
package com.fenvetix.cashier.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.fenvetix.cashier.config.AppConfig;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串工具
 */
public class StringUtils {
    private static final String TAG = "cashier";

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * 卡号去掉空白, null 为 ""
     */
    public static String formatCardNo(String cardNo) {
        return cardNo == null ? "" : cardNo.replaceAll("\\s", "");
    }

    /**
     * 金额保留两位小数 ("12" 为 "12.00"); 空为 ""
     */
    public static String formatAmount(String amount) {
        // Rounds half up to two places: "1,234.5元" normalizes to "1234.5" and becomes "1234.50",
        // and "12.345" becomes "12.35". If the normalized text has no digits, or has two points,
        // the BigDecimal constructor throws NumberFormatException.
        return isEmpty(amount) ? "" : new BigDecimal(normalizeAmount(amount)).setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString();
    }

    /**
     * 去掉金额里的分隔符和单位, 只留数字和小数点
     */
    public static String normalizeAmount(String amount) {
        // Keeps only ASCII digits and points, so "¥1,200.00" becomes "1200.00"; a minus sign is
        // dropped as well.
        return amount == null ? "" : amount.replaceAll("[^0-9.]", "");
    }

    /**
     * 显示的金额 (formatAmount 的结果) 变回请求用的金额
     */
    public static String parseAmount(String amount) {
        // Only strips non-numeric characters, so "12.00" stays "12.00" and does not become "12".
        return normalizeAmount(amount);
    }

    /**
     * 手机号分段: 138 1234 5678
     */
    public static String formatMobile(String mobile) {
        if (mobile == null || mobile.length() != 11) {
            return mobile == null ? "" : mobile;
        }
        // Only exactly 11 characters are split; other lengths come back unchanged.
        return mobile.substring(0, 3) + " " + mobile.substring(3, 7) + " " + mobile.substring(7);
    }

    /**
     * 手机号中间四位遮住: 138****5678
     */
    public static String maskMobile(String mobile) {
        if (mobile == null || mobile.length() != 11) {
            return mobile == null ? "" : mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    /**
     * 账号只留最后四位
     */
    public static String maskAccountNo(String accountNo) {
        if (accountNo == null || accountNo.length() <= 4) {
            return accountNo == null ? "" : accountNo;
        }
        // "1234567890" becomes "****1234".
        return "****" + accountNo.substring(accountNo.length() - 4);
    }

    public static String formatTwoDigits(int value) {
        // Locale.US keeps ASCII digits whatever the device locale is; 5 gives "05".
        return String.format(Locale.US, "%02d", value);
    }

    public static String getCurrentTime() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe to
        // share.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * 交易请求里的设备信息: 机型与系统版本
     */
    public static String getDeviceInfo(Context context) {
        return Build.MODEL + "/Android " + Build.VERSION.RELEASE;
    }

    /**
     * 输入行的标题
     */
    public static String getLabel(String label) {
        return label + ":";
    }

    public static void logException(Exception e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void printException(Exception e) {
        logException(e);
    }

    public static void logInfo(String message) {
        Log.i(TAG, message);
    }

    /**
     * 在主线程上显示一段提示 (任何线程都可调用)
     */
    public static void showToast(final String message) {
        // Posting to the main Looper lets worker threads call this method.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppConfig.appContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showMessage(String message) {
        showToast(message);
    }
}
