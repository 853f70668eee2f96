/*
 * Process-wide singleton that holds the listener and business code of the current session.
 * startPayment stores the context and secret in AppConfig, then opens the session on a background
 * thread. There it parses the business code and merchant, fills the shared AppConfig merchant
 * fields, and posts the launch of BusinessEntranceActivity to the main thread. A server refusal
 * and any exception are both posted to the main thread as notifyFailed. Pages later in the flow
 * report through the notify methods, and exitSDK clears AppConfig.
 */
package com.fenvetix.cashier.ui.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fenvetix.cashier.alarm.TaskRegistry;
import com.fenvetix.cashier.alarm.api.ApiClient;
import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.model.MerchantInfo;
import com.fenvetix.cashier.model.ResponseResult;
import com.fenvetix.cashier.ui.phone.common.BusinessEntranceActivity;

import org.json.JSONObject;

/**
 * 收银台 SDK 的入口。startPayment 带着调用方从自己的服务器取到的 secret (收银台会话) 开始一次业务: 收银台服务器据它
 * 答出业务与商户, 然后打开收银台主页面; 业务的结果经 BusinessListener 报告。
 */
public class FenvetixPayment {
    /**
     * Created on first use under the class lock in getInstance, and never reset.
     */
    private static FenvetixPayment instance;
    private BusinessListener listener;
    private BusinessCode businessCode;

    public static synchronized FenvetixPayment getInstance() {
        if (instance == null) {
            instance = new FenvetixPayment();
        }
        return instance;
    }

    public void startPayment(final Context context, BusinessListener listener, String secret) {
        // A new call replaces the previous listener, so only the latest caller hears results.
        this.listener = listener;
        // The application context is stored rather than the caller's context, so the shared config
        // does not keep an activity alive.
        AppConfig.appContext = context.getApplicationContext();
        AppConfig.secret = secret;
        TaskRegistry.startThread("startPayment", new Runnable() {
            @Override
            public void run() {
                try {
                    ResponseResult result = ApiClient.getInstance().startSession();
                    // The same test as ResponseResult.isSuccess.
                    if (!"0000".equals(result.code)) {
                        failOnMainThread(result.message);
                        return;
                    }
                    JSONObject data = (JSONObject) result.data;
                    // valueOf throws for an unknown name, and getString throws for a missing key.
                    // Both land in the catch below and are reported as a network failure.
                    businessCode = BusinessCode.valueOf(data.getString("businessCode"));
                    MerchantInfo merchant = new MerchantInfo(data.getJSONObject("merchant"));
                    // One MerchantInfo object is shared by four AppConfig fields, so a change made
                    // through one is seen through all.
                    AppConfig.merchantInfo = AppConfig.merchant = AppConfig.settleAccount = AppConfig.userInfo = merchant;
                    AppConfig.merchantName = merchant.getMerchantName();
                    // This code runs on a worker thread, so the activity start is posted to the
                    // main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(context, BusinessEntranceActivity.class);
                            // A context that is not an activity has no task to join, and Android
                            // requires FLAG_ACTIVITY_NEW_TASK to start an activity from it.
                            if (!(context instanceof Activity)) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            context.startActivity(intent);
                        }
                    });
                } catch (Exception e) {
                    failOnMainThread("当前网络不佳");
                }
            }
        });
    }

    /** 会话开不了: 同成功时一样回到主线程报告, 调用方在那里提示 */
    private void failOnMainThread(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // An empty result is passed because no transaction took place.
                notifyFailed("", message);
            }
        });
    }

    public BusinessCode getBusinessCode() {
        return businessCode;
    }

    /** 交易成功, result 为订单号 */
    public void notifySucceed(String result) {
        // Without a listener the outcome is dropped without any report.
        if (listener != null) {
            listener.onBusinessSucceed(businessCode, result);
        }
    }

    public void notifyFailed(String result, String message) {
        if (listener != null) {
            listener.onBusinessFailed(businessCode, result, message);
        }
    }

    /**
     * 结束会话
     */
    public void exitSDK() {
        // Only the shared configuration is cleared; the listener and business code stay until the
        // next startPayment.
        AppConfig.clear();
    }
}
