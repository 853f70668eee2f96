/*
 * Runs each task on its own newly started thread, without pooling.
 */
package com.lanvitor.android.sdk.prome.download;

public class ThreadExecutor {

    public void execute(Runnable runnable) {
        new Thread(runnable).start();
    }
}
