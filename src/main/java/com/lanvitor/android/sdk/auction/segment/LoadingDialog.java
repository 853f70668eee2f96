/*
 * A full-screen translucent, title-less dialog showing the loading layout, with a chainable
 * setMessage and show and dismiss calls that never throw.
 */
package com.lanvitor.android.sdk.auction.segment;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * 正在处理的加载框
 */

public class LoadingDialog extends Dialog {

    private Context mContext;

    public LoadingDialog(Context context) {
        this(context, 0, 0);
    }

    public LoadingDialog(Context context, int theme, int topMargin) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mContext = context;
        initView();
    }

    private void initView() {
        setContentView(com.lanvitor.android.sdk.auction.AuctionResources.Layout.view_auction_loading_dialog);
    }

    /**
     * The content view is set in the constructor, so the message view can be found right away.
     */
    public LoadingDialog setMessage(String message) {
        ((TextView) findViewById(com.lanvitor.android.sdk.auction.AuctionResources.Id.tv_message)).setText(message);
        return this;
    }


    @Override
    public void show() {
        // Any Throwable from showing or dismissing is caught and dropped, so the caller never sees
        // a failure from these calls.
        try {
            super.show();
        } catch (Throwable e) {
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Throwable e) {
        }
    }
}
