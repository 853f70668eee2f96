/*
 * Maps three method names of the "open" module to ActivityMethod instances that each start one
 * screen. The methods are stateless static singletons, built once with their Param declarations.
 * getMethod compares the name exactly and returns null for anything else, including a name that
 * differs only in case. Each invoke reads its values from the params map by the declared names.
 * The payment method also passes the value stored under REQUEST_CODE, so its result can be matched
 * to the route later.
 */
package com.lanvitor.android.router.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanvitor.android.reactnative.ReactNativeHostActivity;
import com.lanvitor.android.sdk.wallet.activity.NewChargeMethodActivity;
import com.lanvitor.android.sdk.wallet.activity.WalletActivity;

import java.util.Map;

/**
 * the module of <code>&lt;scheme&gt;://open/&lt;method&gt;</code> links (the form {@code PayUtils.buildRnUrl} builds),
 * with the wallet's screens:
 * <ul>
 * <li><code>open/auc_myWallet</code>: the wallet home</li>
 * <li><code>open/auc_payment?amount=&amp;businessCode=&amp;earnestMoneyAccountCode=</code>: recharge, all params
 * optional; its result (a PaymentInfo under "result") is filled under the route's request code</li>
 * <li><code>open/reactnative?module=&amp;props=</code>: a React Native screen of another bundle, props a JSON with
 * its route; here the stand-in host</li>
 * </ul>
 */
public class RouteModules$$open extends Module {
    private static final ActivityMethod MY_WALLET = new ActivityMethod() {
        @Override
        public void invoke(Context context, Map<String, Object> params) {
            Intent intent = new Intent(context, WalletActivity.class);
            // Starting an activity from a Context that is not an Activity, such as the application
            // context, needs FLAG_ACTIVITY_NEW_TASK. From an Activity, the new screen stays in
            // that activity's task.
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    };

    private static final ActivityMethod PAYMENT = new ActivityMethod(new Method.Param("amount", String.class, true),
            new Method.Param("businessCode", String.class, true),
            new Method.Param("earnestMoneyAccountCode", String.class, true)) {
        @Override
        public void invoke(Context context, Map<String, Object> params) {
            // The casts assume String and Integer values. A param that was left out comes back
            // from get as null and is passed on as null; a null REQUEST_CODE stays a null Integer.
            NewChargeMethodActivity.startWithExtras(context, (String) params.get("amount"),
                    (String) params.get("businessCode"), (Integer) params.get(REQUEST_CODE),
                    (String) params.get("earnestMoneyAccountCode"));
        }
    };

    private static final ActivityMethod REACT_NATIVE = new ActivityMethod(new Method.Param("module", String.class, false),
            new Method.Param("props", String.class, true)) {
        @Override
        public void invoke(Context context, Map<String, Object> params) {
            Intent intent = new Intent(context, ReactNativeHostActivity.class);
            // module is declared required and props optional, so props may be put as a null extra.
            intent.putExtra("module", (String) params.get("module")).putExtra("props", (String) params.get("props"));
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    };

    @Override
    public String getName() {
        return "open";
    }

    @Override
    public Method getMethod(String name) {
        if ("auc_myWallet".equals(name)) return MY_WALLET;
        if ("auc_payment".equals(name)) return PAYMENT;
        if ("reactnative".equals(name)) return REACT_NATIVE;
        return null;
    }
}
