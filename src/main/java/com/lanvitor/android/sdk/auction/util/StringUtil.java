/*
 * Static string helpers: URL and scheme-prefix checks, number formatting for doubles and for
 * yuan-to-wan amounts, array joining, local file URLs, and lenient double parsing. The methods are
 * independent of each other, and combineStringArray also builds PinyinUtils' log line for
 * characters with several readings.
 */
package com.lanvitor.android.sdk.auction.util;

import android.content.Context;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class StringUtil {
    /**
     * 判断链接是否是 http或https
     */
    public static boolean isHttp(String url) {
        if (!TextUtils.isEmpty(url) && url.toLowerCase().startsWith("http")) {
            return true;
        }
        return false;
    }

    /**
     * Convert a double to a plain string.
     *
     * @param d double number which you want it's plain string format.
     */
    public static String doubleToPlainString(double d) {
        // Allows up to 17 fraction digits and never an exponent: 1.0E10 gives "10000000000", 2.0
        // gives "2", 1.5 gives "1.5". The default locale's decimal symbol is used.
        return new DecimalFormat("0.#################").format(d);
    }

    /**
     * 元=>万
     */
    public static String yuanToWan(BigDecimal yuan) {
        if (yuan == null) {
            return null;
        }
        // Dividing by 10000 always terminates, so the exact divide never throws; 123456 yuan
        // becomes 12.3456.
        BigDecimal wan = yuan.divide(new BigDecimal(10000));
        // %f formats with six decimals, rounding any further digits, and the regex strips trailing
        // zeros: 12.3456 gives "12.345600", then "12.3456"; 15000 yuan gives "1.500000", then
        // "1.5".
        String wanStr = String.format("%f", wan).replaceAll("0+?$", "");
        int allLength = wanStr.length();
        int pointIndex = wanStr.indexOf('.');
        // 如果小数点在最后一位，要补2个0
        if (allLength - 1 == pointIndex) {
            wanStr = wanStr + "00";
        } else if (allLength - 2 == pointIndex) {
            // 如果小数点在倒数第二位，要补1个0
            wanStr = wanStr + "0";
        }
        return wanStr;
    }

    /**
     * 合并字符串数组返回一条字符串
     * 字符串之间用separator分割
     */
    public static String combineStringArray(String[] data, String separator) {
        if (data == null) {
            return "";
        }
        if (separator == null) {
            separator = "";
        }
        StringBuilder stingBuilder = new StringBuilder();
        for (String str : data) {
            // The separator is appended after every element and the last one is removed
            // afterwards, so ["a","b"] with "|" gives "a|b"; an empty array gives "".
            stingBuilder.append(str).append(separator);
        }
        // 去掉最后一个separator
        if (stingBuilder.length() > 0 && stingBuilder.toString().endsWith(separator)) {
            if (separator.length() > 0) {
                stingBuilder.delete(stingBuilder.length() - separator.length(), stingBuilder.length());
            }
        }
        return stingBuilder.toString();
    }

    /**
     * 获取文件本地绝对路径（file://+本地文件路径+文件名）
     *
     * @param context  上下文对象
     * @param filename 本地路径下的文件名
     * @return 文件本地绝对路径（file://+本地文件路径+文件名）
     */
    public static String getAbsoluteLocalUrl(Context context, String filename) {
        // filename is appended right after the directory path with no separator added, so any '/'
        // between them must come with filename.
        return "file://" + FileUtil.getHtmlDir(context).getAbsolutePath() + filename;
    }

    /**
     * 将字符串转成double(Double.parseDouble(str)在传入的字符串参数为null或""时会抛出异常)
     *
     * @param str              源字符串
     * @param defaultValue     字符串为null、""或"null"时返回此值
     * @param exceptionDefault 如果解析错误，返回此值
     */
    public static double toDouble(String str, double defaultValue, double exceptionDefault) {
        double parsedValue = defaultValue;
        // The "null" check ignores case, so "NULL" also yields defaultValue. Double.parseDouble
        // trims surrounding whitespace, so " 3.5 " gives 3.5, and "abc" gives exceptionDefault.
        if (!(str == null || str.equalsIgnoreCase("null") || str.equals(""))) {
            try {
                parsedValue = Double.parseDouble(str);
            } catch (NumberFormatException nfe) {
                parsedValue = exceptionDefault;
            }
        }
        return parsedValue;
    }

    /**
     * jockey://
     *
     * @param uri 检测这条跳转链接是不是Jockey scheme uri
     * @return 结果true/false
     */
    public static boolean isJockeySchemeUri(String uri) {
        // This and the two scheme checks below are case-sensitive prefix tests; uri must be
        // non-null because startsWith is called on it directly.
        if (uri.startsWith("jockey://")) {
            return true;
        }
        return false;
    }

    /**
     * intent://
     *
     * @param uri 检测这条跳转链接是不是intent scheme uri
     * @return 结果true/false
     */
    public static boolean isIntentSchemeUri(String uri) {
        if (uri.startsWith("intent://")) {
            return true;
        }
        return false;
    }

    /**
     * android-app://
     *
     * @param uri 检测这条跳转链接是不是android-app://开头
     * @return 结果true/false
     */
    public static boolean isAppSchemeUri(String uri) {
        if (uri.startsWith("android-app://")) {
            return true;
        }
        return false;
    }
}
