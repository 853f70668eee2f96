/*
 * Reads optional values from a JSONObject, treating a missing key and an explicit JSON null alike.
 */
package com.lanvitor.android.sdk.wallet.helper;

import org.json.JSONObject;

public class JsonUtils {

    public static String optStringOr(final JSONObject json, final String key, final String defaultValue) {
        if (json.isNull(key)) {
            return defaultValue;
        } else {
            // Values that are not strings come back as their string form.
            return json.optString(key, defaultValue);
        }
    }

    public static String optString(final JSONObject json, final String key) {
        return optStringOr(json, key, null);
    }
    
    public static int optIntOr(final JSONObject json, final String key) {
        if (json.isNull(key)) {
            return 0;
        } else {
            // Also returns 0 when the value cannot be read as a number.
            return json.optInt(key);
        }
    }
}
