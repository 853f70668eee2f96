/*
 * A single shared logger that writes every message at debug level to Android's log.
 */
package com.fenvetix.reader.protocol;

import android.util.Log;

/** 刷卡器通信日志 */
public class Logger {
	private static final Logger instance = new Logger();

	public static Logger getInstance() {
		return instance;
	}

	public void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
