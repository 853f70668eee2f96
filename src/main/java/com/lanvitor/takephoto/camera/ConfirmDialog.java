/*
 * A Dialog built from a fixed layout whose four text views are found once in the constructor. The
 * chained setters fill them and return the dialog, so the calls can be strung together before
 * show().
 */
package com.lanvitor.takephoto.camera;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanvitor.takephoto.R;

/**
 * A title, a message and two buttons.
 */
public class ConfirmDialog extends Dialog {
    private final TextView tvTitle, tvMessage, tvLeft, tvRight;

    public ConfirmDialog(Context context) {
        super(context);
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        tvTitle = (TextView) findViewById(R.id.tv_confirm_title);
        tvMessage = (TextView) findViewById(R.id.tv_confirm_message);
        tvLeft = (TextView) findViewById(R.id.tv_confirm_left);
        tvRight = (TextView) findViewById(R.id.tv_confirm_right);
    }

    /**
     * Named setConfirmTitle so it does not clash with Dialog's own setTitle.
     */
    public ConfirmDialog setConfirmTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    public ConfirmDialog setMessage(String message) {
        tvMessage.setText(message);
        return this;
    }

    /**
     * Replaces any earlier listener; the button does not dismiss the dialog, so a listener that
     * should close it must call dismiss itself.
     */
    public ConfirmDialog setLeftButton(String text, View.OnClickListener listener) {
        tvLeft.setText(text);
        tvLeft.setOnClickListener(listener);
        return this;
    }

    public ConfirmDialog setRightButton(String text, View.OnClickListener listener) {
        tvRight.setText(text);
        tvRight.setOnClickListener(listener);
        return this;
    }
}
