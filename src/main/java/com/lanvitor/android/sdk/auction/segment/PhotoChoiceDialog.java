/*
 * Shows a bottom-anchored, full-width dialog with camera, gallery and cancel buttons, and passes
 * the first two choices to a ChoiceListener. The constructor applies the dialog theme and stores
 * the listener. onCreate then sets up the window and wires the buttons through initView, so the
 * buttons respond only once the dialog has been created. Camera and gallery taps leave the dialog
 * open, so the listener decides whether to dismiss it; only cancel closes it here.
 */
package com.lanvitor.android.sdk.auction.segment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanvitor.android.sdk.auction.AuctionResources;

/**
 * 照片选择弹层，可实现拍照和选择图库图片
 */
public class PhotoChoiceDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private ChoiceListener listener;

    public PhotoChoiceDialog(Context context, ChoiceListener listener) {
        super(context, AuctionResources.StyleIds.dialog);
        this.mContext = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // requestFeature must run before setContentView, because Android rejects feature requests
        // once content has been added.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(AuctionResources.Layout.dialog_select_photo);
        View decorView = window.getDecorView();
        // Clearing the decor padding, together with the MATCH_PARENT width below, lets the panel
        // reach both screen edges instead of being inset by that padding.
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.windowAnimations = AuctionResources.StyleIds.dialogStyle;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
        initView();
    }

    private void initView() {
        findViewById(AuctionResources.Id.btn_camera).setOnClickListener(this);
        findViewById(AuctionResources.Id.btn_gallery).setOnClickListener(this);
        findViewById(AuctionResources.Id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A null listener is tolerated: camera and gallery taps then do nothing.
        if (id == AuctionResources.Id.btn_camera) {
            if (listener != null) {
                listener.onCameraClick();
            }
        } else if (id == AuctionResources.Id.btn_gallery) {
            if (listener != null) {
                listener.onGalleryClick();
            }
        } else if (id == AuctionResources.Id.btn_cancel) {
            dismiss();
        }
    }

    public interface ChoiceListener {
        public void onCameraClick();

        public void onGalleryClick();
    }

}
