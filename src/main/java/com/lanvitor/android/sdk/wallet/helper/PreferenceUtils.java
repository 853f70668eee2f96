/*
 * Stores and reads simple values in two private SharedPreferences files: "cheniu" through
 * setParam/getParam and "cheniu-cache" through the cache variants. setValue and getValue pick the
 * typed put or get from the runtime class name of the value or default, covering String, Integer,
 * Boolean, Float, Long and Double. Every write goes through apply(), so calls return before the
 * data reaches disk.
 */
package com.lanvitor.android.sdk.wallet.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PreferenceUtils {
    private static void setValue(Context context, final String spName, final String key, final Object value, final boolean isASync) {
        // A null context, an empty key or a null value makes the call do nothing. A value of any
        // other type still opens an editor and applies it with no change.
        if (null != context && !TextUtils.isEmpty(key) && null != value) {
            String type = value.getClass().getSimpleName();
            SharedPreferences spFile = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = spFile.edit();
            if ("String".equals(type)) {
                edit.putString(key, (String) value);
            } else if ("Integer".equals(type)) {
                edit.putInt(key, (Integer) value);
            } else if ("Boolean".equals(type)) {
                edit.putBoolean(key, (Boolean) value);
            } else if ("Float".equals(type)) {
                edit.putFloat(key, (Float) value);
            } else if ("Long".equals(type)) {
                edit.putLong(key, (Long) value);
            } else if ("Double".equals(type)) {
                // Doubles are kept as floats and lose precision: 0.1 is stored as 0.1f and reads
                // back as about 0.10000000149011612.
                edit.putFloat(key, ((Double) value).floatValue());
            }

            if (isASync) {
                edit.apply();
            } else {
                edit.commit();
            }
        }
    }

    private static Object getValue(Context context, final String spName, final String key, Object defaultValue) {
        Object result = null;
        if (null != context && !TextUtils.isEmpty(key)) {
            // defaultValue must be non-null, since its class picks the getter. A null context, an
            // empty key or an unsupported type returns null rather than the default.
            String type = defaultValue.getClass().getSimpleName();
            SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
            if ("String".equals(type)) {
                result = sp.getString(key, (String) defaultValue);
            } else if ("Integer".equals(type)) {
                result = sp.getInt(key, (Integer) defaultValue);
            } else if ("Boolean".equals(type)) {
                result = sp.getBoolean(key, (Boolean) defaultValue);
            } else if ("Float".equals(type)) {
                result = sp.getFloat(key, (Float) defaultValue);
            } else if ("Long".equals(type)) {
                result = sp.getLong(key, (Long) defaultValue);
            } else if ("Double".equals(type)) {
                result = new Double(sp.getFloat(key, ((Double) defaultValue).floatValue()));
            }
        }
        return result;
    }

    public static void setParam(Context context, String key, Object value) {
        setValue(context, "cheniu", key, value, true);
    }

    public static void setCacheParam(Context context, String key, Object value) {
        setValue(context, "cheniu-cache", key, value, true);
    }

    public static Object getParam(Context context, String key, Object defaultObject) {
        return getValue(context, "cheniu", key, defaultObject);
    }

    public static Object getCacheParam(Context context, String key, Object defaultObject) {
        return getValue(context, "cheniu-cache", key, defaultObject);
    }
}
