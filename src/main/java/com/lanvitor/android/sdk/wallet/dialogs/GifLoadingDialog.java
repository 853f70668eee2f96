/*
 * A translucent full-screen loading dialog that shows a message and a GIF view, and spins that
 * view with a rotation animation while the dialog is showing. The setters return this so they can
 * be chained before show(). dismiss() notifies an optional listener before the dialog actually
 * closes.
 */
package com.lanvitor.android.sdk.wallet.dialogs;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.WalletResources;

import pl.droidsonroids.gif.GifImageView;

public class GifLoadingDialog extends BaseDialog {

    private GifImageView gifView;
    private DismissListener dismissListener;
    private Context mContext;

    public GifLoadingDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mContext = context;
        initView();
    }

    private void initView() {
        // The content view is set here in the constructor, so the message setters can find
        // tv_message right away.
        setContentView(WalletResources.layout.walletsdk_view_pay_loading);
        gifView = (GifImageView) findViewById(WalletResources.id.gif_iv);
    }

    public GifLoadingDialog setMessage(String message) {
        ((TextView) findViewById(WalletResources.id.tv_message)).setText(message);
        return this;
    }

    public GifLoadingDialog setMessageResource(int resId) {
        ((TextView) findViewById(WalletResources.id.tv_message)).setText(resId);
        return this;
    }

    /**
     * The current rotation is stopped before the GIF view's background is replaced. The rotation
     * starts again the next time show() is called.
     */
    public GifLoadingDialog setGifBackground(int resId) {
        gifView.clearAnimation();
        GifImageView gifBg = (GifImageView) findViewById(WalletResources.id.gif_iv);
        gifBg.setBackgroundResource(resId);
        return this;
    }

    @Override
    public void show() {
        // The rotation is started only after super.show(), so it begins once the dialog is shown.
        // It restarts on every call to show().
        super.show();

        Animation rotateAni = AnimationUtils.loadAnimation(mContext.getApplicationContext(), WalletResources.anim
                .rotate_around_center);
        gifView.startAnimation(rotateAni);
    }

    @Override
    public void dismiss() {
        // The listener runs before the dialog closes, so it can still reach the dialog while it is
        // on screen.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        super.dismiss();
    }

    public interface DismissListener{
        void onDismiss();
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }
}
