/*
 * Keeps one shared reader session and mirrors its open state into CommandTask.ready; both are
 * changed under the class lock.
 */
package com.fenvetix.reader;

import com.fenvetix.f.task.CommandTask;

/** 串口刷卡器会话：打开后 CommandTask 才执行命令；关闭后不再投递刷卡器请求的结果 */
public class Session {
	/** 当前会话，未打开时为null */
	public static Session connection;

	public static synchronized Session open() {
		// Opening again returns the same session, and ready is set again either way.
		if (connection == null) {
			connection = new Session();
		}
		CommandTask.ready = true;
		return connection;
	}

	public static synchronized void close() {
		CommandTask.ready = false;
		connection = null;
	}
}
