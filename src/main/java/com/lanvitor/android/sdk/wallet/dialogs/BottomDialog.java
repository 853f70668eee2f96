/*
 * A dialog that inflates a fixed layout, closes when touched outside its content, and dismisses
 * itself when its confirm view is clicked; no result is reported back to the caller.
 */
package com.lanvitor.android.sdk.wallet.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lanvitor.android.sdk.wallet.WalletResources;

public class BottomDialog extends BaseDialog implements View.OnClickListener {

    private Context context;

    public BottomDialog(Context context, int theme) {
        super(context, theme);
        // The context must be stored before initView runs, because initView uses it to get the
        // layout inflater.
        this.context = context;
        initView();
    }

    private void initView() {
        setCanceledOnTouchOutside(true);
        View dialog = ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE))
                .inflate(WalletResources.layout.walletsdk_dialog_forget_paypwd_phone, null);
        dialog.findViewById(WalletResources.id.tv_confirm).setOnClickListener(this);
        setContentView(dialog);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == WalletResources.id.tv_confirm) {
            dismiss();
        }
    }

}
