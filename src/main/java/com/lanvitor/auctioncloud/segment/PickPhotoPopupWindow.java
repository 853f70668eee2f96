/*
 * Shows a bottom sheet with take photo, pick from album and cancel, sliding its top panel up from
 * below. Choosing either photo option first turns off the dismiss callback, then closes the
 * window, then runs the matching listener, so dismiss skips its dismissListener check for those
 * choices. Cancel, a tap above the panel, or an outside dismissal keep the callback on.
 * showWithAnimation turns the callback back on for every show.
 */
package com.lanvitor.auctioncloud.segment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

import com.lanvitor.cloud.yuntongpai.R;

public class PickPhotoPopupWindow extends PopupWindow implements View.OnClickListener {
    private View contentView;

    private View takePhotoView;
    private View pickPhotoView;
    private View cancelView;
    private View topView;

    private android.view.View.OnClickListener takePhotoListener;
    private android.view.View.OnClickListener pickPhotoListener;
    private android.view.View.OnClickListener dismissListener;

    /**
     * Cleared by the photo choices before they call dismiss and set again in showWithAnimation, so
     * it has to be reset on each show.
     */
    private boolean dismissCallbackEnabled = true;

    public PickPhotoPopupWindow(Context context) {
        super(context);
        // Inflated with a null root, so the layout's root layout params are dropped; the window
        // size comes from setWidth and setHeight below.
        contentView = ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.view_pick_photo_type_select, null);

        cancelView = contentView.findViewById(R.id.tv_cancel);
        takePhotoView = contentView.findViewById(R.id.tv_take_photo);
        pickPhotoView = contentView.findViewById(R.id.tv_pick_photo);
        topView = contentView.findViewById(R.id.ll_window_top);

        cancelView.setOnClickListener(this);
        takePhotoView.setOnClickListener(this);
        pickPhotoView.setOnClickListener(this);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable, with a background drawable set, lets the window
        // close on a back press or a touch outside it.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x80000000));
        // On finger up, a touch above topView's top edge counts as cancel; every touch is consumed
        // by returning true. For example, if topView's top is at 300, an ACTION_UP at y=120
        // cancels, while one at y=400 does nothing here.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int top = topView.getTop();  //获取顶部控件的顶部高度
                int y = (int) event.getY(); //获取点击时的Y
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        onClick(cancelView);
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void dismiss() {
        // super.dismiss runs first, so the window is already gone when dismissListener is called
        // with cancelView as its view.
        super.dismiss();
        if (dismissCallbackEnabled && dismissListener != null) {
            dismissListener.onClick(cancelView);
        }
    }

    public void showWithAnimation(View parent) {
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Slides topView from one full own height below up to its final spot over 200 ms; the
        // popup itself appears at once at the bottom.
        TranslateAnimation slide = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        slide.setDuration(200);
        topView.startAnimation(slide);
        dismissCallbackEnabled = true;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_take_photo) {
            // Disabled before dismiss so dismissListener is skipped; only the take-photo listener
            // runs, after the window has closed.
            dismissCallbackEnabled = false;
            dismiss();
            if (takePhotoListener != null) {
                takePhotoListener.onClick(v);
            }
        } else if (viewId == R.id.tv_pick_photo) {
            dismissCallbackEnabled = false;
            dismiss();
            if (pickPhotoListener != null) {
                pickPhotoListener.onClick(v);
            }
        } else if (viewId == R.id.tv_cancel) {
            // Cancel leaves the callback enabled, so dismiss notifies dismissListener if one is
            // set.
            dismiss();
        }
    }

    /**
     * 调用手机拍照的监听器
     */
    public void setTakePhotoListener(View.OnClickListener listener) {
        takePhotoListener = listener;
    }

    /**
     * 选择相册图片监听
     */
    public void setPickPhotoListener(View.OnClickListener listener) {
        pickPhotoListener = listener;
    }
}
