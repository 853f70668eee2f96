/*
 * Shows a progress indicator with a text, then switches in place to a result icon and text.
 * Callers set the loading text and show the dialog, and call setResultIcon and setResultText once
 * the outcome is known. The optional dismiss callback fires whenever the dialog closes.
 */
package com.lanvitor.android.sdk.wallet.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.WalletResources;

/**
 * 余额支付的进度框: 先显示 "正在支付", 有结果后换成结果图标和文字
 */
public class PayResultDialog extends BaseDialog {
    private final View progressView;
    private final ImageView iconView;
    private final TextView textView;
    private DismissCallback dismissCallback;

    public interface DismissCallback {
        void onDismiss();
    }

    public PayResultDialog(Context context) {
        super(context, WalletResources.style.dialog);
        setContentView(WalletResources.Layout.walletsdk_dialog_pay_result);
        progressView = findViewById(WalletResources.Id.progress_bar);
        iconView = (ImageView) findViewById(WalletResources.id.iv_icon);
        textView = (TextView) findViewById(WalletResources.id.tv_message);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissCallback != null) {
                    dismissCallback.onDismiss();
                }
            }
        });
    }

    public void setLoadingText(String text) {
        textView.setText(text);
    }

    /**
     * Hides the progress view and shows the icon. No method here brings the progress view back, so
     * once a dialog shows a result it does not return to loading.
     */
    public void setResultIcon(int drawable) {
        progressView.setVisibility(View.GONE);
        iconView.setImageResource(drawable);
        iconView.setVisibility(View.VISIBLE);
    }

    /**
     * Takes a string resource id, while setLoadingText takes a String; both write the same text
     * view.
     */
    public void setResultText(int text) {
        textView.setText(text);
    }

    public void setDismissCallback(DismissCallback callback) {
        dismissCallback = callback;
    }
}
