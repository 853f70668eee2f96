/*
 * Holds only a Builder that adds nothing to AlertDialog.Builder; the outer class has a private
 * constructor and is never instantiated.
 */
package com.lanvitor.widgets.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 确认/取消对话框
 */
public final class CommonDialog {
    private CommonDialog() {
    }

    /**
     * 与 {@link AlertDialog.Builder} 用法相同: setMessage, setPositiveButton, setNegativeButton, create
     */
    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
