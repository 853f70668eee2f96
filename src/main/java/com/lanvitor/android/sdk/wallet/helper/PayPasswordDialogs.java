/*
 * Builds and shows the pay-password popups: two send a new password to WalletClient (modify and
 * first-time set), and two only collect the entered password and hand it to the caller. In the
 * network flows the dialog stays open until the server answers. On success it shows a toast, runs
 * the callback and then dismisses. On failure it shows the mismatch prompt and keeps the dialog
 * for another try. Every callback argument may be null.
 */
package com.lanvitor.android.sdk.wallet.helper;

import android.support.annotation.StringRes;
import android.view.View;
import android.widget.PopupWindow;

import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.api.AbstractRestClient;
import com.lanvitor.android.sdk.wallet.api.ApiResponse;
import com.lanvitor.android.sdk.wallet.api.WalletClient;
import com.lanvitor.android.sdk.wallet.dialogs.PasswordListener;
import com.lanvitor.android.sdk.wallet.dialogs.PayPasswordDialog;
import com.lanvitor.android.sdk.wallet.dialogs.PayPasswordInputDialog;
import com.lanvitor.android.utils.ToastUtils;

import java.util.Stack;

public class PayPasswordDialogs {
    private static final Stack<PopupWindow> popupStack = new Stack<>();

    /**
     * In this flow the PasswordCallback is notified only through onComplete; onPasswordEntered is
     * not called.
     */
    public static void showModifyPayPasswordDialog(final View view, final PasswordCallback callback) {
        final PayPasswordDialog dialog = new PayPasswordDialog(view);
        dialog.setTitle(WalletResources.StringResources.modify_pay_password);
        dialog.setInfoText(WalletResources.StringResources.input_new_pay_password);
        dialog.setConfirmListener(new PayPasswordDialog.PayPasswordListener() {
            @Override
            public void onPasswordConfirmed(String password) {
                WalletClient.getInstance().directModifyPassword(password, new AbstractRestClient.ResponseCallback() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        ToastUtils.show(view.getContext().getString(WalletResources.StringResources.modify_pay_password_success));
                        if (null != callback) {
                            callback.onComplete();
                        }
                        // Dismissal comes after the callback, so the callback runs while the
                        // dialog is still on screen.
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure(ApiResponse response, Throwable error) {
                        // As in the set-password flow, a failure with no response shows an empty
                        // error text rather than throwing.
                        dialog.showMismatchDialog(null != response ? response.getMessage() : "");
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Passes a null give-up action, so cancelling the dialog runs nothing extra.
     */
    public static void showSetPayPasswordDialog(final View view, final SuccessCallback callback) {
        showSetPayPasswordDialogWithDismiss(view, callback, null);
    }

    /**
     * Returns the shown dialog so the caller keeps a handle on it; onDismiss goes to
     * setGiveUpAction and may be null.
     */
    public static PayPasswordDialog showSetPayPasswordDialogWithDismiss(final View view, final SuccessCallback callback, final Runnable onDismiss) {
        final PayPasswordDialog dialog = new PayPasswordDialog(view);
        dialog.setTitle(WalletResources.StringResources.set_pay_password);
        dialog.setInfoText(WalletResources.StringResources.first_input_pay_password_info);
        dialog.setConfirmListener(new PayPasswordDialog.PayPasswordListener() {
            @Override
            public void onPasswordConfirmed(String password) {
                WalletClient.getInstance().setPassword(password, new AbstractRestClient.ResponseCallback() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        ToastUtils.show(view.getContext().getString(WalletResources.StringResources.set_pay_password_success));
                        if (null != callback) {
                            callback.onSuccess();
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure(ApiResponse response, Throwable error) {
                        dialog.showMismatchDialog(null != response ? response.getMessage() : "");
                    }
                });
            }
        });
        dialog.setGiveUpAction(onDismiss);
        dialog.show();
        return dialog;
    }

    /**
     * No server call happens here: the password reaches the caller only through onPasswordEntered,
     * after the dialog is dismissed.
     */
    public static void showInputPayPasswordDialog(final View anchor, final PasswordCallback callback) {
        final PayPasswordInputDialog inputDialog = new PayPasswordInputDialog(anchor);
        inputDialog.setTitle(WalletResources.StringResources.input_pay_password);
        inputDialog.setInfoText(WalletResources.StringResources.input_pay_password_info);
        inputDialog.setListener(new PasswordListener() {
            @Override
            public void onPasswordVerified(String password) {
                inputDialog.dismiss();
                if (null != callback) {
                    callback.onPasswordEntered(password);
                }
            }
        });
        inputDialog.show();
    }

    public static void showInputPayPasswordDialogWithTitle(final View anchor, @StringRes int title, @StringRes int message, final PasswordCallback callback) {
        final PayPasswordInputDialog inputDialog = new PayPasswordInputDialog(anchor);
        inputDialog.setTitle(title);
        inputDialog.setInfoText(message);
        inputDialog.setListener(new PasswordListener() {
            @Override
            public void onPasswordVerified(String password) {
                // The order is the reverse of showInputPayPasswordDialog: the callback runs before
                // dismiss, so it can act while the popup is still showing.
                if (null != callback) {
                    callback.onPasswordEntered(password);
                }
                inputDialog.dismiss();
            }
        });
        inputDialog.show();
    }

    /**
     * A class with empty bodies rather than an interface, so callers override only the hook their
     * flow uses: onComplete for modify, onPasswordEntered for the input dialogs.
     */
    public static class PasswordCallback {
        public void onPasswordEntered(String password) {

        }

        public void onComplete() {

        }
    }

    /**
     * Used only by the set-password flow, and called once after the server accepts the password.
     */
    public interface SuccessCallback {
        void onSuccess();
    }
}
