/*
 * Status-bar notifications are posted through NotificationManager on a single channel, which is
 * created on Android O and newer before each post. One process-wide instance keeps a counter, so
 * notifications without a caller-chosen id get increasing ids. The targeted variant uses the
 * caller's id both as the notification id and as the PendingIntent request code, so posting again
 * with the same id replaces the earlier notification.
 */
package com.fenvetix.cashier.ui.custom;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * 发出收银台的通知; 给了目标页面时, 点通知打开它
 */
public class NotificationCreator {
    private static final String CHANNEL = "cashier";
    private static NotificationCreator instance;
    /**
     * This counter serves the first createNotification variant; each call takes the current value
     * and then increments it.
     */
    private int nextId = 1;

    public static synchronized NotificationCreator getInstance() {
        if (instance == null) {
            instance = new NotificationCreator();
        }
        return instance;
    }

    public void createNotification(Context context, String ticker, int icon, String title, String content) {
        notify(context, builder(context, ticker, icon, title, content), nextId++);
    }

    public void createNotification(Context context, Class<?> target, String ticker, int icon, String title,
                                   String content, int id) {
        // NEW_TASK is needed because the activity is launched from the notification, outside any
        // existing task.
        Intent intent = new Intent(context, target).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With FLAG_UPDATE_CURRENT, an existing pending intent with the same request code takes
        // this intent's extras instead of keeping the old ones.
        notify(context, builder(context, ticker, icon, title, content)
                .setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT)), id);
    }

    private NotificationCompat.Builder builder(Context context, String ticker, int icon, String title, String content) {
        // setAutoCancel removes the notification when the user taps it.
        return new NotificationCompat.Builder(context, CHANNEL).setTicker(ticker).setSmallIcon(icon)
                .setContentTitle(title).setContentText(content).setAutoCancel(true);
    }

    private void notify(Context context, NotificationCompat.Builder builder, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating an existing channel is allowed, so this runs on every post. On O and
            // newer, a notification whose channel does not exist is not shown.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "收银台", NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(id, builder.build());
    }
}
