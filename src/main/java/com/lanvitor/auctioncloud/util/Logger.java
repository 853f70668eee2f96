/*
 * Thin wrappers around android.util.Log that drop every message unless DEBUG is true. The
 * one-argument variants use the tag CloudApp.
 */
package com.lanvitor.auctioncloud.util;

import android.util.Log;

/**
 * 日志
 */
public class Logger {

    /**
     * Private, and nothing in this class changes it. With this initializer every method here does
     * nothing, including the error calls made from elsewhere in the app.
     */
    private static boolean DEBUG = false;

    /**
     * DEBUG log with default tag.
     */
    public static void d(String msg) {
        Logger.d("CloudApp", msg);
    }

    /**
     * DEBUG log with tag.
     */
    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    /**
     * log error with default tag.
     */
    public static void e(String msg) {
        Logger.e("CloudApp", msg);
    }

    /**
     * log error.
     */
    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, msg);
        }
    }

    /**
     * log info with default tag.
     */
    public static void i(String msg) {
        Logger.i("CloudApp", msg);
    }

    /**
     * log info.
     */
    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }

    /**
     * log verbose.
     */
    public static void v(String tag, String msg) {
        if (DEBUG) {
            Log.v(tag, msg);
        }
    }

    /**
     * log warning.
     */
    public static void w(String tag, String msg) {
        if (DEBUG) {
            Log.w(tag, msg);
        }
    }

}
