/*
 * Receives JPush broadcasts and acts on each action. It stores the registration id in shared
 * preferences. It turns custom messages into local notifications, but only when a user token is
 * saved. When a notification is tapped, it routes the embedded URI directly if the app is in the
 * foreground, or launches WelcomeActivity with that URI otherwise. The custom-message path reads
 * the extras JSON twice: once in onReceive to filter dev pushes and once in showNotification to
 * pick the target URI. Other actions are only logged.
 */
package com.lanvitor.auctioncloud.segment;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.lanvitor.android.sdk.auction.util.SharedPreferencesUtils;
import com.lanvitor.android.sdk.wallet.helper.JsonUtils;
import com.lanvitor.auctioncloud.util.Logger;
import com.lanvitor.auctioncloud.util.UiHelper;
import com.lanvitor.auctioncloud.util.UriRouter;
import com.lanvitor.auctioncloud.ui.WelcomeActivity;
import com.lanvitor.cloud.yuntongpai.R;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 监听JPush消息
 */
public class JPushReceiver extends BroadcastReceiver {

    private static final String TAG = JPushReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Logger.d(TAG, "onReceive - " + intent.getAction());
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Logger.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + buildExtrasString(bundle));
            // The registration id is stored with the action string itself as the preference key,
            // so readers must use JPushInterface.ACTION_REGISTRATION_ID to fetch it.
            SharedPreferencesUtils.setParam(context, JPushInterface.ACTION_REGISTRATION_ID, regId);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {

            Logger.d(TAG, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

            if (bundle == null) {
                return;
            } else if (bundle.getString(JPushInterface.EXTRA_EXTRA) == null) {
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                // A missing dev flag counts as true, so only extras that explicitly set dev to
                // false go on to the login check. For example, extras {"dev":false} continue,
                // while {} returns here.
                if (jsonObject.optBoolean("dev", true)) {
                    Logger.v(TAG, "local env is different from the jpush.");
                    return;
                }

                Logger.v(TAG, "title: " + bundle.getString(JPushInterface.EXTRA_TITLE)
                        + "\nmessage: " + bundle.getString(JPushInterface.EXTRA_MESSAGE)
                        + "\nextra: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
            } catch (JSONException e) {
                // Unparseable extras are only logged; control still falls through to the token
                // check and may still show a notification.
                Logger.e(TAG, "parse extras to json failed.");
            }

            // A non-empty USER_TOKEN preference is the logged-in test; the empty-string default
            // makes a missing key read as logged out.
            String token = SharedPreferencesUtils.getParam(context, "USER_TOKEN", "").toString();
            if (TextUtils.isEmpty(token)) {
                Logger.d(TAG, "用户未登录,忽略消息");
            } else {
                showNotification(context, bundle);
            }


        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {


            System.out.println("收到了通知");
        } else if (UiHelper.getNotificationAction(context).equals(intent.getAction())) {


            // Taps on notifications built through UiHelper arrive with its custom action. The tap
            // is reported to JPush with the message id before any routing.
            JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));

            if (UiHelper.isAppForeground(context)) {
                // 直接启动目标页面
                routeCheniuUri(context, bundle);
            } else {
                // In the background, the CHENIU_URI extra becomes the launch intent's data so
                // WelcomeActivity can read it. FLAG_ACTIVITY_NEW_TASK is needed because a receiver
                // context has no activity task.
                Intent launch = new Intent(context, WelcomeActivity.class);
                if (!TextUtils.isEmpty(bundle.getString(JPushReceiver.KEY_CHENIU_URI))) {
                    launch.setData(Uri.parse(bundle.getString(JPushReceiver.KEY_CHENIU_URI)));
                }
                launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launch);
            }

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {

            JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));

            // Taps on JPush's own notifications always open WelcomeActivity without any target
            // URI.
            Intent launch = new Intent(context, WelcomeActivity.class);
            launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Logger.d(TAG, "用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else {
            String action = intent.getAction();
            String notificationAction = UiHelper.getNotificationAction(context);
            if (action != null && action.equals(notificationAction)) {
                Logger.d(TAG, "custom notification opened.");
                String uri = intent.getStringExtra(JPushReceiver.KEY_CHENIU_URI);
                try {
                    if (!TextUtils.isEmpty(uri)) {
                        if (UiHelper.isAppForeground(context)) {
                            UriRouter.process(context, uri);
                        } else {
                            // In the background, only URIs starting with cheniu or
                            // UriRouter.SCHEME are launched, through an ACTION_VIEW intent that
                            // the system resolves.
                            if (uri.startsWith("cheniu") || uri.startsWith(UriRouter.SCHEME)) {
                                Uri targetUri = Uri.parse(uri);
                                final Intent launchIntent = new Intent(Intent.ACTION_VIEW, targetUri);
                                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(launchIntent);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any routing or launch failure is logged with the URI and swallowed, so the
                    // receiver does not crash.
                    Logger.e(TAG, "process uri error,uri=" + uri);
                }
            } else {
                Logger.w(TAG, "不能处理通知的action（" + action + "）");
            }
        }
    }

    /**
     * Builds a log string with one line per extra. The notification id is read with getInt and
     * every other key with getString; a null bundle gives an empty string.
     */
    private static String buildExtrasString(Bundle bundle) {
        StringBuilder builder = new StringBuilder();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                    builder.append("\nkey:" + key + ", value:" + bundle.getInt(key));
                } else {
                    builder.append("\nkey:" + key + ", value:" + bundle.getString(key));
                }
            }
        }
        return builder.toString();
    }

    /**
     * Bundle and intent extra key holding the in-app URI that a tapped notification should open.
     */
    public static final String KEY_CHENIU_URI = "CHENIU_URI";

    /**
     * Returns true only when the URI is non-empty, starts with UriRouter.SCHEME or cheniu, and
     * UriRouter.process reports it handled. Otherwise it returns false without calling the router.
     */
    private boolean routeCheniuUri(Context context, Bundle bundle) {
        String uri = bundle.getString(KEY_CHENIU_URI);
        boolean isRouted = false;
        if (!TextUtils.isEmpty(uri) && (uri.startsWith(UriRouter.SCHEME) || uri.startsWith("cheniu"))) {
            isRouted = UriRouter.process(context, uri);
        }
        return isRouted;
    }

    private void showNotification(Context context, Bundle bundle) {
        String title = bundle.getString(JPushInterface.EXTRA_TITLE);
        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        String defaultTitle = context.getResources().getString(R.string.app_name);

        // An empty title falls back to the app name, and an empty message falls back to a generic
        // prompt built around that name.
        title = TextUtils.isEmpty(title) ? defaultTitle : title;

        message = TextUtils.isEmpty(message) ? "您有新消息，点击打开" + defaultTitle + "客户端查看" : message;
        // The default target is the main screen under UriRouter.SCHEME. It is replaced by the
        // protocolTemporary value read from the extras JSON, and stays as it is if the extras fail
        // to parse.
        String protocolTemporary = UriRouter.SCHEME + "://open/main";
        try {
            JSONObject json = new JSONObject(extras);
            boolean mute = Boolean.valueOf(JsonUtils.optStringOr(json, "mute", "false"));
            protocolTemporary = JsonUtils.optStringOr(json, "protocolTemporary", protocolTemporary);
        } catch (JSONException e) {
            Logger.e(TAG, "parse extras to json failed.");
        }

        // Each push gets a fresh random id between 0 and Integer.MAX_VALUE - 1, so consecutive
        // pushes are posted under different notification ids.
        UiHelper.pushUriNotification(context, title, message, protocolTemporary, Notification.DEFAULT_SOUND, new Random().nextInt(Integer.MAX_VALUE));


    }
}
