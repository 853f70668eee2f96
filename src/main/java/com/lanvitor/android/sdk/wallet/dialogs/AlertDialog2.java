/*
 * Builds a confirmation dialog from a fixed layout, looking up its title, message and two action
 * views once in the constructor. Callers chain setters that each return this, then show the
 * dialog. Every button setter funnels into button, which fills the text, click listener and
 * visibility; the many differently named setters are aliases that pick either the left or the
 * right view. Dismissal is reported through the dismiss listener field, which is read when the
 * dialog closes.
 */
package com.lanvitor.android.sdk.wallet.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.WalletResources;

/**
 * 标题、内容和一个或两个按钮的提示框: 左 (取消/否定) 与右 (确定/肯定); 只设一个按钮时只显示它
 */
public class AlertDialog2 extends BaseDialog {
    private final TextView titleView;
    private final TextView messageView;
    private final TextView leftButton;
    private final TextView rightButton;
    /**
     * Both listener fields may stay null; the dismiss hook checks for null before calling.
     */
    private ErrorDismissListener dismissListener;
    private ErrorPressListener pressListener;

    public interface ErrorDismissListener {
        void onDismiss();
    }

    public interface ErrorPressListener {
        void onPressed();
    }

    public AlertDialog2(Context context) {
        super(context, WalletResources.style.dialog);
        setContentView(WalletResources.Layout.walletsdk_dialog_alert);
        titleView = (TextView) findViewById(WalletResources.Id.tv_title);
        messageView = (TextView) findViewById(WalletResources.Id.tv_message);
        leftButton = (TextView) findViewById(WalletResources.id.tv_left_action);
        rightButton = (TextView) findViewById(WalletResources.id.tv_right_action);
        // Installed once here and reads the field at dismiss time, so setDismissListener works
        // whenever it is called before dismissal. A later call replaces the earlier listener.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    /**
     * Also makes the title view visible; no setter in this class hides it again.
     */
    public AlertDialog2 setTitleText(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * setMessageText and setContentText below are plain aliases of this method.
     */
    public AlertDialog2 setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    public AlertDialog2 setMessageText(String message) {
        return setMessage(message);
    }

    public AlertDialog2 setContentText(String message) {
        return setMessage(message);
    }

    /**
     * Resolves the string resource through the dialog's context, then delegates to setMessage.
     */
    public AlertDialog2 setMessageRes(int message) {
        return setMessage(getContext().getString(message));
    }

    /**
     * Every button setter uses this: it overwrites the text and listener and makes the view
     * visible. Setting the same side twice therefore keeps only the last pair, and a side that is
     * never set keeps whatever visibility the layout gives it.
     */
    private AlertDialog2 button(TextView button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 单按钮
     */
    public AlertDialog2 setButton(String text, View.OnClickListener listener) {
        return button(rightButton, text, listener);
    }

    /**
     * setConfirmButton, setPositiveButton, setRightButton and setRightButtonText all target the
     * same right view as setButton.
     */
    public AlertDialog2 setConfirmButton(String text, View.OnClickListener listener) {
        return button(rightButton, text, listener);
    }

    public AlertDialog2 setPositiveButton(String text, View.OnClickListener listener) {
        return button(rightButton, text, listener);
    }

    public AlertDialog2 setRightButton(String text, View.OnClickListener listener) {
        return button(rightButton, text, listener);
    }

    public AlertDialog2 setRightButton(int text, View.OnClickListener listener) {
        return button(rightButton, getContext().getString(text), listener);
    }

    public AlertDialog2 setRightButtonText(String text, View.OnClickListener listener) {
        return button(rightButton, text, listener);
    }

    /**
     * All negative and left setters target the left view; the int overloads resolve a string
     * resource first.
     */
    public AlertDialog2 setNegativeButton(String text, View.OnClickListener listener) {
        return button(leftButton, text, listener);
    }

    public AlertDialog2 setNegativeButton(int text, View.OnClickListener listener) {
        return button(leftButton, getContext().getString(text), listener);
    }

    public AlertDialog2 setLeftButton(String text, View.OnClickListener listener) {
        return button(leftButton, text, listener);
    }

    public AlertDialog2 setLeftButton(int text, View.OnClickListener listener) {
        return button(leftButton, getContext().getString(text), listener);
    }

    public AlertDialog2 setLeftButtonText(String text, View.OnClickListener listener) {
        return button(leftButton, text, listener);
    }

    /**
     * 右 (肯定) 按钮的文字颜色
     */
    public AlertDialog2 setButtonColor(int colorRes) {
        // Expects a color resource id, which ContextCompat.getColor converts. An already resolved
        // ARGB value would be looked up as if it were a resource id. The left button's color stays
        // unchanged.
        rightButton.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        return this;
    }

    public AlertDialog2 setDismissListener(ErrorDismissListener listener) {
        dismissListener = listener;
        return this;
    }

    /**
     * Alias of setDismissListener; both write the same field, and setErrorPressListener relates to
     * setPressListener the same way.
     */
    public AlertDialog2 setErrorDismissListener(ErrorDismissListener listener) {
        return setDismissListener(listener);
    }

    public AlertDialog2 setPressListener(ErrorPressListener listener) {
        pressListener = listener;
        return this;
    }

    public AlertDialog2 setErrorPressListener(ErrorPressListener listener) {
        return setPressListener(listener);
    }

    /**
     * Returns whatever was last passed to setPressListener or setErrorPressListener, or null.
     */
    public ErrorPressListener getPressedListener() {
        return pressListener;
    }
}
