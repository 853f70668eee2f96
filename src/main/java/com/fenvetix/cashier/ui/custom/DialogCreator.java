/*
 * Static factories build CustomDialog instances. Message-only dialogs are not cancelable, while
 * the button dialogs turn cancel back on. Every listener passed in is wrapped by dismissing, so
 * the dialog is already closed when the caller's code runs.
 */
package com.fenvetix.cashier.ui.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 常用的对话框; 按下按钮先关闭对话框再交给调用方
 */
public class DialogCreator {
    public static Dialog createFullContentDialog(Context context, String leftBtn, String rightBtn, String message,
                                                 DialogInterface.OnClickListener left,
                                                 DialogInterface.OnClickListener right) {
        // createDialogWithMessage makes the dialog non-cancelable; the next line turns cancel back
        // on.
        CustomDialog dialog = createDialogWithMessage(context, message);
        dialog.setCanable(true);
        // Left maps to the negative button and right to the positive one, so the left listener
        // receives BUTTON_NEGATIVE and the right one BUTTON_POSITIVE.
        dialog.setNegativeButton(leftBtn, dismissing(left));
        dialog.setPositiveButton(rightBtn, dismissing(right));
        return dialog;
    }

    public static Dialog createConfirmDialog(Context context, String button, String message) {
        CustomDialog dialog = createDialogWithMessage(context, message);
        dialog.setCanable(true);
        // With a null listener, the button only closes the dialog.
        dialog.setPositiveButton(button, dismissing(null));
        return dialog;
    }

    /**
     * 只有一段消息, 不能取消 (如进度提示)
     */
    public static CustomDialog createDialogWithMessage(Context context, String message) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setCanable(false);
        dialog.setMessage(message);
        return dialog;
    }

    /**
     * The wrapper dismisses first, then calls the listener if one is given, passing the same
     * dialog and which value.
     */
    private static DialogInterface.OnClickListener dismissing(final DialogInterface.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            }
        };
    }
}
