/*
 * True only for null or empty strings, not whitespace-only ones.
 */
package com.lanvitor.sysmsglib.util;

/**
 * string工具类.
 */
public class StringUtils {

    public static boolean isBlank(String str) {
        return (str==null) || (str.length() == 0);
    }

}
