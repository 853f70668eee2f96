/*
 * Wraps android.util.Log so that debug, error, info, verbose and warning messages are written only
 * in debug mode, using AuctionSDK as the default tag.
 */
package com.lanvitor.android.sdk.auction.util;

import android.util.Log;

import com.lanvitor.android.sdk.auction.AuctionManager;

/**
 * Help methods for logging messages.
 */
public class LogUtil {
    private static final String TAG = "AuctionSDK";
    /**
     * Read once when the class loads, so a later change to AuctionManager's debug setting does not
     * affect logging; when false, every method writes nothing, errors included.
     */
    private static boolean DEBUG = AuctionManager.isDebug();

    public static void d(String message) {
        d(TAG, message);
    }

    public static void d(String tag, String message) {
        if (DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void e(String message) {
        e(TAG, message);
    }

    public static void e(String tag, String message) {
        if (DEBUG) {
            Log.e(tag, message);
        }
    }

    public static void i(String message) {
        i(TAG, message);
    }

    public static void i(String tag, String message) {

        if (DEBUG) {
            Log.i(tag, message);
        }
    }

    public static void v(String message) {
        v(TAG, message);
    }

    public static void v(String tag, String message) {
        if (DEBUG) {
            Log.v(tag, message);
        }
    }

    public static void w(String message) {
        w(TAG, message);
    }

    public static void w(String tag, String message) {
        if (DEBUG) {
            Log.w(tag, message);
        }
    }
}
