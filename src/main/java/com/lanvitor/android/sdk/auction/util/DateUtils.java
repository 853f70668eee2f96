/*
 * Turns second counts, epoch milliseconds and durations into display strings for auction times.
 * Each formatter is built per call with Locale.CHINA. The start-day text comes from comparing the
 * calendar day with today and with tomorrow in the device's time zone.
 */
package com.lanvitor.android.sdk.auction.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 拍卖时间的显示格式
 */
public class DateUtils {

    /**
     * 倒计时: 剩余秒数显示为 时:分:秒
     */
    public static String formatSecond(long seconds) {
        // A negative remainder, such as a countdown that has already passed, shows as 00:00:00.
        if (seconds < 0) {
            seconds = 0;
        }
        // Hours are not wrapped at 24, so 3725 seconds gives 01:02:05 and 90000 gives 25:00:00.
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * 开拍时间: 今天/明天显示日子和时分, 其余显示月日时分
     */
    public static String formatAuctionCarStartTime(long millis) {
        return formatAuctionCarStartDay(millis) + " " + formatTimeFromLong(millis, "HH:mm");
    }

    /**
     * 场次的日期: 今天、明天或 M月d日
     */
    public static String formatAuctionCarStartDay(long millis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        Calendar today = Calendar.getInstance();
        if (sameDay(day, today)) {
            return "今天";
        }
        // add carries into YEAR, so on 31 December the next day compares correctly as 1 January of
        // the following year.
        today.add(Calendar.DAY_OF_YEAR, 1);
        if (sameDay(day, today)) {
            return "明天";
        }
        return formatTimeFromLong(millis, "M月d日");
    }

    /**
     * 时长 (毫秒) 按 GMT 格式化, 时分秒即是时长本身
     */
    public static String formatTimeWithGMTTimeZone(long millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        // GMT keeps the device offset out of the result, so 3,725,000 ms with HH:mm:ss gives
        // 01:02:05; a day or more wraps, since HH is the hour of the day.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }

    public static String formatTimeFromLong(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * 当前时间
     */
    public static String format(String pattern) {
        return formatTimeFromLong(System.currentTimeMillis(), pattern);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
