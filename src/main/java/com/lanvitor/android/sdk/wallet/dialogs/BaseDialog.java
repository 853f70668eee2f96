/*
 * A plain Dialog subclass that only forwards the theme resource to the platform constructor; the
 * wallet dialogs extend it.
 */
package com.lanvitor.android.sdk.wallet.dialogs;

import android.app.Dialog;
import android.content.Context;

/**
 * 钱包对话框的基类
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
