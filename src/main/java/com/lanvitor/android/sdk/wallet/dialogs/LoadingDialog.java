/*
 * A translucent loading dialog that fades its root view in when shown and fades it out before
 * closing. The content is set in the constructor, so the chained setters can be called before
 * show(). dismiss() does not close the dialog at once: the real close is postponed until the 300
 * ms fade-out has ended.
 */
package com.lanvitor.android.sdk.wallet.dialogs;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.WalletResources;

public class LoadingDialog extends BaseDialog {
    private View rootView;

    /**
     * The fade-in uses a decelerating curve, so the view appears quickly at first and settles at
     * full opacity.
     */
    private static Animation createFadeIn(long duration, long startOffset) {
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(duration);
        fadeIn.setStartOffset(startOffset);
        return fadeIn;
    }

    /**
     * The fade-out uses an accelerating curve, so the view starts fading slowly and vanishes fast
     * at the end.
     */
    private static Animation createFadeOut(long duration, long startOffset) {
        Animation animationFadeOut = new AlphaAnimation(1.0f, 0.0f);
        animationFadeOut.setInterpolator(new AccelerateInterpolator());
        animationFadeOut.setStartOffset(startOffset);
        animationFadeOut.setDuration(duration);
        return animationFadeOut;
    }

    public LoadingDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        initView();
    }

    private void initView() {
        setContentView(WalletResources.layout.walletsdk_view_loading_dialog);
        rootView = findViewById(WalletResources.id.root);
    }

    public LoadingDialog setMessage(String message) {
        ((TextView) findViewById(WalletResources.id.tv_message)).setText(message);
        return this;
    }

    /**
     * 在文字上方显示图标 (如失败图标)
     */
    public LoadingDialog setIconRes(int drawable) {
        ImageView icon = (ImageView) findViewById(WalletResources.id.iv_icon);
        icon.setImageResource(drawable);
        icon.setVisibility(View.VISIBLE);
        return this;
    }

    @Override
    public void show() {
        super.show();
        // The animation runs on the root view rather than on the window, so only the content fades
        // in.
        Animation animation = createFadeIn(300, 0);
        rootView.startAnimation(animation);
    }

    /**
     * The close is delayed. The dialog stays on screen for the 300 ms fade-out, and the base
     * dismiss runs only when the animation ends. A second dismiss() during that time starts a
     * fresh fade-out animation.
     */
    @Override
    public void dismiss() {
        Animation animation = createFadeOut(300, 0);
        rootView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The base class's dismiss() must be called here. Calling this class's dismiss()
                // again would start another fade-out.
                LoadingDialog.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

}
