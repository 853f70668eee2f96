package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (billing; no registry serves the SDK). No payment is made: {@link #pay}
 * answers "6001" (the user cancelled) in Alipay's result form, unless a test sets {@link #result} to the raw result
 * the SDK would hand back (e.g. "resultStatus={9000};memo={};result={...}"). The order strings passed are kept in
 * {@link #orders}.
 */
public class PayTask {
    public static final String CANCELLED = "resultStatus={6001};memo={用户取消};result={}";
    public static volatile String result = CANCELLED;
    public static final java.util.List<String> orders = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * The activity is ignored here; Alipay's PayTask shows its payment screens over it.
     */
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        orders.add(orderInfo);
        return result;
    }
}
