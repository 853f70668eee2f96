/*
 * Stores and reads single typed values in app-private SharedPreferences, using a default file and
 * a separate cache file chosen by the public wrappers. Writes and reads both dispatch on the
 * simple class name of the value or default object. The default passed to a getter therefore
 * decides which typed getter runs and what type comes back. toggleBooleanValue chains a read from
 * the default file and an apply() write back to it.
 */
package com.lanvitor.android.sdk.auction.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SharedPreferencesUtils {
    private static final String DEFAULT_FILE_NAME = "cheniu";
    private static final String CACHE_FILE_NAME = "cheniu-cache";
    private static final String Base64_FILE_NAME = "Base64Obj";

    /**
     * Saves with apply(); a read right afterwards already sees the new value through the in-memory
     * copy.
     */
    public static void setParam(Context context, String key, Object object) {
        setValue(context, DEFAULT_FILE_NAME, key, object, true);
    }

    public static void delParam(Context context, String key) {
        delValue(context, DEFAULT_FILE_NAME, key, true);
    }

    /**
     * Uses commit(), which writes to disk synchronously on the calling thread.
     */
    public static void setParamByCommit(Context context, String key, Object object) {
        setValue(context, DEFAULT_FILE_NAME, key, object, false);
    }

    private static void setValue(Context context, String fileName, String key, Object object, boolean isApply) {
        SharedPreferences sp;
        // A null context, a null or empty key, or a null value is ignored without any write.
        if (context != null && !TextUtils.isEmpty(key) && object != null) {
            // Dispatch uses the runtime simple class name. A value of any other type, such as a
            // Short, matches no branch, and the editor is still saved with no change.
            String type = object.getClass().getSimpleName();
            sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            if ("String".equals(type)) {
                edit.putString(key, (String) object);
            } else if ("Integer".equals(type)) {
                edit.putInt(key, (Integer) object);
            } else if ("Boolean".equals(type)) {
                edit.putBoolean(key, (Boolean) object);
            } else if ("Float".equals(type)) {
                edit.putFloat(key, (Float) object);
            } else if ("Long".equals(type)) {
                edit.putLong(key, (Long) object);
            } else if ("Double".equals(type)) {
                // Restrict precision
                edit.putFloat(key, ((Double) object).floatValue());
            }
            // apply() queues the disk write and returns at once; commit() blocks, and its success
            // flag is discarded here.
            if (isApply) {
                edit.apply();
            } else {
                edit.commit();
            }
        }
    }

    private static void delValue(Context context, String fileName, String key, boolean isApply) {
        SharedPreferences sp;
        if (context != null && !TextUtils.isEmpty(key)) {
            sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.remove(key);
            if (isApply) {
                edit.apply();
            } else {
                edit.commit();
            }
        }
    }

    /**
     * Same as setParam but in the cache file, so its keys are kept apart from the default file's.
     */
    public static void setCacheParam(Context context, String key, Object object) {
        setValue(context, CACHE_FILE_NAME, key, object, true);
    }

    private static Object getValue(Context context, String fileName, String key, Object defaultObject) {
        Object returnData = null;
        SharedPreferences sp;
        if (context != null && !TextUtils.isEmpty(key)) {
            // Returns null for a null context or an empty key. defaultObject must be non-null
            // because its class picks the getter, and a default of any other type also leaves
            // null.
            String type = defaultObject.getClass().getSimpleName();
            sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            if ("String".equals(type)) {
                returnData = sp.getString(key, (String) defaultObject);
            } else if ("Integer".equals(type)) {
                returnData = sp.getInt(key, (Integer) defaultObject);
            } else if ("Boolean".equals(type)) {
                returnData = sp.getBoolean(key, (Boolean) defaultObject);
            } else if ("Float".equals(type)) {
                returnData = sp.getFloat(key, (Float) defaultObject);
            } else if ("Long".equals(type)) {
                returnData = sp.getLong(key, (Long) defaultObject);
            } else if ("Double".equals(type)) {
                // Restrict precision
                returnData = (double) sp.getFloat(key, ((Double) defaultObject).floatValue());
            }
        }
        return returnData;
    }

    public static Object getParam(Context context, String key, Object defaultObject) {
        return getValue(context, DEFAULT_FILE_NAME, key, defaultObject);
    }

    public static Object getCacheParam(Context context, String key, Object defaultObject) {
        return getValue(context, CACHE_FILE_NAME, key, defaultObject);
    }

    /**
     * 反转布尔值，并将新值保存后返回。
     *
     * @param context      上下文对象
     * @param key          保存的key值
     * @param defaultValue 如果读不到key对应的原值，以此值作为默认取反后保存，defaultValue值本身不会被取反
     * @return 反转后的布尔值
     */
    public static boolean toggleBooleanValue(Context context, String key, Boolean defaultValue) {
        // Unboxing needs a non-null result, so context must be non-null and key non-empty. A value
        // of another type already stored under key makes the Boolean getter throw
        // ClassCastException. With nothing stored and defaultValue true, false is saved and
        // returned.
        boolean isTrue = (Boolean) getParam(context, key, defaultValue);
        boolean newBooleanValue = !isTrue;
        setParam(context, key, newBooleanValue);
        return newBooleanValue;
    }

}
