/*
 * Static readers for the loosely typed parameter maps the page sends, each tolerating a null map
 * or a missing key by returning a default or null.
 */
package com.lanvitor.android.webview.helper.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 读页面传来的参数; JSON 数字到这里是 Double, 也可能是字符串
 */
public class BridgeArgs {

    /**
     * Any non-null value becomes text through String.valueOf, so a number 5 that arrives as a
     * Double comes back as "5.0".
     */
    public static String getString(Map<Object, Object> args, String key, String def) {
        Object value = args == null ? null : args.get(key);
        return value == null ? def : String.valueOf(value);
    }

    /**
     * Numbers are truncated by intValue, and text is trimmed, parsed as a double and cast, so
     * "3.7" gives 3 and " 12 " gives 12; unparseable text gives def.
     */
    public static int getInt(Map<Object, Object> args, String key, int def) {
        Object value = args == null ? null : args.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? def : (int) Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    @SuppressWarnings("unchecked")
    public static Map<Object, Object> getMap(Map<Object, Object> args, String key) {
        Object value = args == null ? null : args.get(key);
        return value instanceof Map ? (Map<Object, Object>) value : null;
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<Object> getList(Map<Object, Object> args, String key) {
        Object value = args == null ? null : args.get(key);
        return value instanceof List ? new ArrayList<Object>((List<Object>) value) : null;
    }
}
