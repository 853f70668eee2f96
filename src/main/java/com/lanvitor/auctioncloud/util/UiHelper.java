/*
 * Static UI helpers with no shared state. They pair a text field with a clear button, finish or
 * start activities with a custom transition, post a notification carrying a URI to a
 * package-scoped broadcast, and estimate whether the app is in the foreground. The notification's
 * broadcast action comes from getNotificationAction, so a receiver for opened notifications must
 * listen for that same action.
 */
package com.lanvitor.auctioncloud.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.lanvitor.auctioncloud.CloudApplication;
import com.lanvitor.cloud.yuntongpai.R;

import java.util.List;
import java.util.Random;

/**
 * common ui operation helper class.
 */
public class UiHelper {

    /**
     * Keeps the clear button visible exactly when the field holds text.
     */
    public static void connectEditTextAndClearButton(final EditText editText, final View clearBtn) {
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearBtn.setVisibility(View.VISIBLE);
                } else {
                    clearBtn.setVisibility(View.GONE);
                }
            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty Editable, which hides the
                // button again.
                editText.setText("");
            }
        });

        // The watcher only reacts to later edits, so the starting visibility is set here from the
        // current text.
        if (editText.getText().length() == 0) {
            clearBtn.setVisibility(View.GONE);
        } else {
            clearBtn.setVisibility(View.VISIBLE);
        }
    }

    public static void finishWithAnim(Activity activity, int exitAnim) {
        // overridePendingTransition is called right after finish so that the transition applies to
        // this exit. The screen that comes back fades in.
        activity.finish();
        activity.overridePendingTransition(android.R.anim.fade_in, exitAnim);
    }

    public static void startActivityWithAnim(Context context, Intent intent, int startAnim) {
        context.startActivity(intent);
        // Only an Activity can override its transition. With any other Context, the new activity
        // starts with the default animation.
        if (context instanceof Activity) {
            ((Activity)context).overridePendingTransition(startAnim, android.R.anim.fade_out);
        }
    }

    /**
     * Push notification.
     */
    public static void pushUriNotification(Context context, String title, String content, String uri, int flags, int notifyId) {
        String appKey = CloudApplication.getInstance().getString(R.string.CHENIU_APPKEY);
        try {
            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Activity.NOTIFICATION_SERVICE);

            // A notifyId of 0 means a random id in [0, Integer.MAX_VALUE) is picked. Each such
            // call therefore usually posts a separate notification instead of replacing one.
            if (notifyId == 0) {
                notifyId = new Random().nextInt(Integer.MAX_VALUE);
            }
            Intent actionIntent = new Intent(getNotificationAction(context));
            actionIntent.putExtra("CHENIU_URI", uri);
            // notifyId doubles as the request code, so notifications with different ids keep
            // separate PendingIntents. FLAG_UPDATE_CURRENT replaces the URI extra of an existing
            // one with the same id.
            PendingIntent contentIntent = PendingIntent.getBroadcast(context, notifyId, actionIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // Cancelling first removes any notification already shown under this id before the new
            // one is posted.
            nm.cancel(notifyId);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context);
            // flags is passed to setDefaults, so it selects the default sound, vibration or
            // lights. Auto-cancel removes the notification when it is tapped.
            builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title)
                    .setContentText(content).setWhen(System.currentTimeMillis())
                    .setDefaults(flags).setContentIntent(contentIntent)
                    .setTicker(content).setAutoCancel(true);

            nm.notify(notifyId, builder.build());
        } catch (Exception e) {
            // Any failure is swallowed. The message goes through Logger and is dropped while that
            // class's DEBUG flag is false.
            Logger.e("pushUriNotifacation error.");
        }
    }

    public static String getNotificationAction(Context context) {
        // Example: a package named a.b yields the action a.b.NOTIFICATION_OPENED.
        return context.getPackageName() + ".NOTIFICATION_OPENED";
    }

    //判断程序是否在前台
    public static boolean isAppForeground(Context context){
        // The process-importance check is tried first. From Lollipop on, getRunningTasks only
        // reports the caller's own tasks, so the task check below is skipped and the result is
        // false.
        if(isAppForegroundByProcess(context)) return true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) return false;

        String packageName = context.getPackageName();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 100 running tasks. A task counts only if both its top and base activities
        // belong to this package.
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(100);
        Boolean isForeground = false;



        for (ActivityManager.RunningTaskInfo rti : list) {
            if(rti.topActivity.getPackageName().equals(packageName)
                    && rti.baseActivity.getPackageName().equals(packageName)){
                isForeground = true;

                Log.i("app status :前台", "top :" + rti.topActivity.getPackageName()+" base : "+rti.baseActivity.getPackageName());
                break;
            }
        }
        return isForeground;
    }

    //判断程序是否在前台(废弃)
    @Deprecated
    private static boolean isAppForegroundByProcess(Context context) {
        // Only the first process whose name equals the package name decides the result. Processes
        // with other names are ignored, and if none matches the result is false.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        boolean isForeground = false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)) {
                if (appProcess.importance ==
                        ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.i("app status :前台", appProcess.processName);
                    isForeground = true;
                } else {
                    isForeground = false;
                }
                break;
            }
        }
        return isForeground;
    }



}
