/*
 * Keeps one thread per task key across the process, so a second start under a key whose thread has
 * not terminated is refused. A single static instance owns the key-to-thread map; startThread and
 * isRunning lock on that map. A daemon Timer sweeps out terminated threads one second after
 * creation and then every minute. A key whose thread has finished can be reused at once, even
 * before the sweep removes its entry.
 */
package com.fenvetix.cashier.alarm;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TaskRegistry {

    private static TaskRegistry instance = new TaskRegistry();

    private Map<String, Thread> threads;

    private TimerTask cleanupTask;

    private Timer cleanupTimer;

    protected TaskRegistry() {
        threads = new HashMap<String, Thread>();
        cleanupTask = new TimerTask() {

            @Override
            public void run() {
                synchronized (instance.threads) {
                    Iterator<Map.Entry<String, Thread>> it = threads.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, Thread> entry = it.next();
                        Thread thread = entry.getValue();
                        if (thread != null && thread.getState() == Thread.State.TERMINATED) {
                            it.remove();
                        }
                    }
                }
            }
        };

        // A daemon timer, so the sweep never keeps the process from exiting.
        cleanupTimer = new Timer(true);
        cleanupTimer.schedule(cleanupTask, 1000L, 60000L);
    }

    @Override
    protected void finalize() throws Throwable {
        cleanupTimer.cancel();
        super.finalize();
    }

    public static boolean startThread(String taskKey, Runnable task) {
        // Wraps the runnable in a new thread; a null key or task starts nothing and returns false.
        return (taskKey != null && task != null) ? startThread(taskKey, new Thread(task)) : false;
    }

    public static boolean startThread(String taskKey, Thread thread) {
        boolean result = false;
        if (taskKey != null && thread != null) {
            synchronized (instance.threads) {
                Thread existing = instance.threads.get(taskKey);

                // Replaces a finished thread's entry; a thread in any other state keeps the key
                // and the call returns false.
                if (existing == null || existing.getState() == Thread.State.TERMINATED) {
                    instance.threads.put(taskKey, thread);
                    try {
                        thread.start();
                        result = true;
                    } catch (Exception e) {
                        // If start() throws, the entry is dropped so the key is not held by a
                        // thread that never ran.
                        instance.threads.remove(taskKey);
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    public static boolean isRunning(String taskKey) {
        // Reads the map under the same lock as startThread; a terminated thread not yet swept is
        // not counted as running.
        synchronized (instance.threads) {
            Thread task = instance.threads.get(taskKey);
            return task != null && task.getState() != Thread.State.TERMINATED;
        }
    }
}
