/*
 * Asks the user for the payment password before opening a router route from an activity. dispatch
 * accepts only an Activity, moves to its UI thread and calls checkAndDispatch. checkAndDispatch
 * can first ask the wallet server whether a payment password exists and offer to set one. routeTo
 * then shows the password input dialog, anchored on the window's decor view, and opens the route
 * once a password is entered.
 */
package com.lanvitor.android.sdk.wallet.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.wallet.api.AbstractRestClient;
import com.lanvitor.android.sdk.wallet.api.ApiResponse;
import com.lanvitor.android.sdk.wallet.api.WalletClient;

import org.json.JSONObject;

public class PageActionHelper {
    /**
     * 在UI线程中弹窗提示让用户输入支付密码，输入后打开路由
     * @param context 当前Activity，否则不做处理
     * @param route 要打开的路由
     */
    public static void dispatch(final Context context, final String route) {
        // Any other kind of context is ignored silently.
        if(context instanceof Activity){
            final Activity activity = (Activity) context;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Passes false, so the password-existence check is skipped and the input
                    // dialog is shown directly.
                    checkAndDispatch(activity, route, false);
                }
            });

        }
    }

    /**
     *
     * @param activity 当前Activity
     * @param route 要打开的路由
     * @param checkPassword 是否先检查支付密码是否可用
     */
    private static void checkAndDispatch(Activity activity, final String route, boolean checkPassword) {
        Window window = activity.getWindow();
        // A missing window or a finishing activity leaves nothing to anchor the dialogs on, so
        // nothing happens.
        if(window == null || activity.isFinishing()){
            return ;
        }
        final View decorView = window.getDecorView();
        if(decorView == null){
            return ;
        }
        if(checkPassword) {
            WalletClient.getInstance().hasPassword(new AbstractRestClient.ResponseCallback() {
                @Override
                public void onFailure(ApiResponse response, Throwable throwable) {
                    ErrorHandler.showApiError(response,throwable,"网络异常");
                }

                @Override
                public void onSuccess(ApiResponse response) {
                    JSONObject data = (JSONObject)response.getData();
                    // An r_code of true means a password is set. Otherwise the user must set one
                    // first, and the route opens only after that succeeds and a password is then
                    // entered.
                    boolean ok = data.optBoolean("r_code");
                    if(ok){
                        // 如果支付密码可用，则继续
                        routeTo(decorView, route);
                    }else{
                        PayPasswordDialogs.showSetPayPasswordDialog(decorView, new PayPasswordDialogs.SuccessCallback() {
                            @Override
                            public void onSuccess() {
                                routeTo(decorView, route);
                            }
                        });
                    }
                }
            });
        }else{
            routeTo(decorView, route);
        }

    }

    private static void routeTo(final View view, final String route) {
        PayPasswordDialogs.showInputPayPasswordDialog(view, new PayPasswordDialogs.PasswordCallback() {
            @Override
            public void onPasswordEntered(String password) {
                // A null route still shows the dialog but opens nothing.
                if(route != null) {
                    Router.open(view.getContext(), route);
                }
            }
        });
    }
}
