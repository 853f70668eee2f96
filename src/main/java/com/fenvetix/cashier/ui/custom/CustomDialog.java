/*
 * A title-less platform Dialog is wrapped around a layout holding a message view and two buttons,
 * all found by resource name through ResourceUtils.getId. The protected constructor lets
 * subclasses swap the layout, which must still contain those three ids. A button becomes visible
 * only when it is bound, and a click forwards to the listener with BUTTON_POSITIVE or
 * BUTTON_NEGATIVE. Dismissing the dialog is up to the listener.
 */
package com.fenvetix.cashier.ui.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenvetix.cashier.util.ResourceUtils;

/**
 * 收银台的对话框: 一段消息和至多两个按钮; 按钮不自行关闭对话框
 */
public class CustomDialog extends Dialog {
    private final TextView message;
    private final Button positive;
    private final Button negative;

    public CustomDialog(Context context) {
        this(context, "cashier_custom_dialog");
    }

    protected CustomDialog(Context context, String layout) {
        super(context);
        // This must run before setContentView, because the platform rejects window feature
        // requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getId(context, layout, "layout"));
        message = findViewById(ResourceUtils.getId(context, "cashier_dialog_message", "id"));
        positive = findViewById(ResourceUtils.getId(context, "cashier_dialog_positive", "id"));
        negative = findViewById(ResourceUtils.getId(context, "cashier_dialog_negative", "id"));
    }

    /**
     * This only forwards to setCancelable.
     */
    public void setCanable(boolean cancelable) {
        setCancelable(cancelable);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        bind(positive, text, listener, BUTTON_POSITIVE);
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        bind(negative, text, listener, BUTTON_NEGATIVE);
    }

    /**
     * Binding again replaces the click listener. A null listener still shows the button, but
     * clicks then do nothing.
     */
    private void bind(Button button, String text, final DialogInterface.OnClickListener listener, final int which) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(CustomDialog.this, which);
                }
            }
        });
    }
}
