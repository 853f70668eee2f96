/*
 * Formats a date with the caller's SimpleDateFormat pattern in the China locale, using a new
 * formatter for each call.
 */
package com.lanvitor.android.sdk.wallet.helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化助手
 */
public class DateFormatter {
    public static String format(String pattern, Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
        return dateFormat.format(date);
    }
}
