/*
 * Shows a download's state in one status-bar notification identified by the id given at
 * construction. A single NotificationCompat.Builder is kept and changed by each state method, then
 * reposted under the same id. Every update therefore replaces the previous one, and fields a
 * method does not set carry over from earlier calls. Titles and texts are read from
 * PromeSdk.config at the time of each call.
 */
package com.lanvitor.android.sdk.prome.c;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.lanvitor.android.sdk.prome.PromeSdk;
import com.lanvitor.android.sdk.prome.prompt.DefaultPromptActivity;

import java.io.File;
import java.util.Locale;

/**
 * A Notifier that show download process by upgrade notification.
 */
public class DownloadNotifier {

    private NotificationManager notificationManager;
    private int id;
    private NotificationCompat.Builder builder;

    public DownloadNotifier(int id, Context context, NotificationManager notificationManager) {
        this.id = id;
        this.notificationManager = notificationManager;
        builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(PromeSdk.config.getDownloadButtonText())
                .setSmallIcon(android.R.drawable.stat_sys_download);
    }


    public void updateProgress(long soFar, long target) {
        // The progress bar uses byte counts cast to int, while the text uses whole kilobytes:
        // 1536000 of 4096000 bytes reads 1500kB/4000kB. setOngoing(true) keeps the user from
        // dismissing it mid-download.
        builder.setProgress((int) target, (int) soFar, false)
                .setContentTitle(PromeSdk.config.getDownloadButtonText())
                .setContentText(String.format(Locale.CHINESE, "%dkB/%dkB", soFar / 1024, target / 1024))
                .setOngoing(true);
        notificationManager.notify(id, builder.build());
    }

    public void showComplete(String path) {
        builder.setContentTitle(PromeSdk.config.getDownloadCompleteText())
                .setContentText(PromeSdk.config.getInstallText())
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setProgress(0, 0, false)
                .setAutoCancel(true)
                .setOngoing(false);
        // The tap action that opens the install screen is attached only when the file exists;
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0.
        if (new File(path).exists()) {
            Intent intent = new Intent(PromeSdk.getContext(), DefaultPromptActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("ext_type", DefaultPromptActivity.TYPE_INSTALL);
            PendingIntent pendingIntent = PendingIntent.getActivity(PromeSdk.getContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(pendingIntent);
        }
        notificationManager.notify(id, builder.build());
    }

    public void onPause() {
        // The progress bar is left as last set, so it still shows where the download stopped.
        builder.setContentTitle(PromeSdk.config.getDownloadInterruptedText())
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setOngoing(false);
        notificationManager.notify(id, builder.build());
    }

    public void onFail() {
        builder.setContentTitle(PromeSdk.config.getDownloadFailedText())
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setProgress(0, 0, false)
                .setOngoing(false);
        notificationManager.notify(id, builder.build());
    }

    public void onCancel() {
        notificationManager.cancel(id);
    }
}
