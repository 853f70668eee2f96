/*
 * Writes info messages to the Android log under the tag "Prome" only while the SDK config has
 * debug on, and drops them otherwise.
 */
package com.lanvitor.android.sdk.prome.utils;

import android.util.Log;

import com.lanvitor.android.sdk.prome.PromeSdk;

public class Logger {
    private static final String TAG = "Prome";

    public static void i(String message) {
        if (PromeSdk.config.isDebug()) {
            Log.i(TAG, message);
        }
    }
}
