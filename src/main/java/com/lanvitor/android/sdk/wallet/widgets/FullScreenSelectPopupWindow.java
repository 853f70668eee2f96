/*
 * Shows a full-screen, focusable popup whose middle panel hosts one PopupContent, with a title bar
 * above it and submit and cancel footers below it. The constructor sets the window's size,
 * background and animation, inflates the layout and wires the controls. The caller then calls
 * show(), which places the window and fires onShow, and dismiss() fires onHide before the window
 * closes. setContent can swap the content at any time, and every callback checks for null, so a
 * window with no content shows an empty panel.
 */
package com.lanvitor.android.sdk.wallet.widgets;

import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lanvitor.android.sdk.wallet.R;

/**
 * 全屏的选择弹窗
 */
public class FullScreenSelectPopupWindow extends PopupWindow implements View.OnClickListener {

    private final String TAG = "FullScreenSelectPopWindow";
    protected Context mContext;

    private TopBarView titleBar;

    private View submitFooter;
    private View cancelFooter;

    protected View anchorView;
    protected View contentView;

    /**
     * The hosted content may be null, and then the confirm, show and hide callbacks are skipped.
     */
    private PopupContent content;

    public FullScreenSelectPopupWindow(View anchor) {
        this(anchor, null, R.style.RLAnimation);
    }

    public FullScreenSelectPopupWindow(View anchor, PopupContent content, int animationStyle) {
        super(anchor.getContext());
        this.mContext = anchor.getContext();
        this.anchorView = anchor;
        this.content = content;
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        // R.color.white is a color resource, so getDrawable returns it as a solid-color drawable
        // that fills the window.
        setBackgroundDrawable(ActivityCompat.getDrawable(mContext, R.color.white));
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setAnimationStyle(animationStyle);

        contentView = LayoutInflater.from(mContext).inflate(R.layout.walletsdk_popwindow_full_screen_select, null);
        this.setContentView(contentView);
        initView();
    }

    private void initView() {
        titleBar = (TopBarView) contentView.findViewById(R.id.title_bar);
        titleBar.setOnTopBarButtonClickListener(new TopBarView.OnTopBarButtonClickListener() {
            @Override
            public void onLeftButtonClick() {
                dismiss();
            }

            // The right title button confirms and then always closes, while the submit footer
            // below confirms without closing.
            @Override
            public void onRightButtonClick() {
                if (content != null) {
                    content.onConfirm();
                }
                dismiss();
            }
        });
        submitFooter = contentView.findViewById(R.id.tv_submit_footer);
        cancelFooter = contentView.findViewById(R.id.tv_cancel_footer);
        submitFooter.setOnClickListener(this);
        cancelFooter.setOnClickListener(this);
        LinearLayout llPanel = (LinearLayout) contentView.findViewById(R.id.ll_panel);
        if (content != null) {
            llPanel.addView(content.getView());
        }
    }

    public void setContent(PopupContent content) {
        this.content = content;
        LinearLayout llPanel = (LinearLayout) contentView.findViewById(R.id.ll_panel);
        // Clearing first detaches the previous content's view, so the panel holds at most one
        // content view at a time.
        llPanel.removeAllViews();
        if (this.content != null) {
            llPanel.addView(this.content.getView());
        }
    }

    @Override
    public void dismiss() {
        // The content's hide hook runs before the window goes away, so it fires on every close
        // that goes through this method, including the title bar's left button and the cancel
        // footer.
        if (content != null) {
            content.onHide();
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        //确认
        if (id == R.id.tv_submit_footer) {
            if (content != null) {
                content.onConfirm();
            }
            //取消
        } else if (id == R.id.tv_cancel_footer) {
            FullScreenSelectPopupWindow.this.dismiss();
        }
    }

    public void show() {
        this.showAtLocation(anchorView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        // onShow fires only after the window has been placed on screen.
        if (content != null) {
            content.onShow();
        }
    }

    public void setTitle(int titleId) {
        titleBar.setTitleText(titleId);
    }
}
