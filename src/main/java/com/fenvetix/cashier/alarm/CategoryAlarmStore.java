/*
 * Keeps one CategoryAlarm per category in a private preferences file, as Gson JSON under the
 * category id written as a decimal string, for example key "12". putAlarm serializes and getAlarm
 * reads the same key back.
 */
package com.fenvetix.cashier.alarm;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvetix.cashier.datadefine.CategoryAlarm;
import com.google.gson.Gson;

/**
 * 各类提醒 (按类别 id) 存在应用的偏好里, 闹钟响时据此发通知
 */
public class CategoryAlarmStore {
    private static CategoryAlarmStore instance;
    private final Gson gson = new Gson();

    public static synchronized CategoryAlarmStore getInstance() {
        if (instance == null) {
            instance = new CategoryAlarmStore();
        }
        return instance;
    }

    public CategoryAlarm getAlarm(Context context, int categoryID) {
        // Returns null when nothing was stored for the id, because Gson gives null for null input.
        return gson.fromJson(prefs(context).getString(String.valueOf(categoryID), null), CategoryAlarm.class);
    }

    public void putAlarm(Context context, int categoryID, CategoryAlarm alarm) {
        // apply writes to disk in the background, but a getAlarm right after it already sees the
        // new value in memory.
        prefs(context).edit().putString(String.valueOf(categoryID), gson.toJson(alarm)).apply();
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("fenvetix_category_alarms", Context.MODE_PRIVATE);
    }
}
