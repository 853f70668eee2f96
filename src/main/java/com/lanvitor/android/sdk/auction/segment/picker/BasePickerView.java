/*
 * Base for popup picker panels that are LinearLayouts and act as their own PopupContent view. The
 * shared click listener keeps at most one option view selected. When the popup calls onSubmit, the
 * call is routed to the subclass's submitSelection, and its boolean result is dropped.
 */
package com.lanvitor.android.sdk.auction.segment.picker;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvitor.android.sdk.auction.segment.popupwindow.PopupContent;

/**
 * 选择器基类, 在这里规定所有的view必须是LinearLayout的子类
 */
public abstract class BasePickerView extends LinearLayout implements PopupContent {

    private View selectedView;

    /**
     * Deselects the previously chosen view before marking the tapped one, so only one selection
     * remains; because of the cast it may only be attached to TextViews.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            clearSelection();
            selectedView = v;
            v.setSelected(true);
            onOptionSelected((TextView) v);
        }
    };

    public BasePickerView(Context context) {
        super(context);
    }

    protected void clearSelection() {
        if (selectedView != null) {
            selectedView.setSelected(false);
            selectedView = null;
        }
    }

    @Override
    public void onSubmit() {
        submitSelection();
    }

    /**
     * 确认选中项
     */
    public abstract boolean submitSelection();

    @Override
    public View getView() {
        return this;
    }

    public abstract void onOptionSelected(TextView view);

    protected abstract void commit();

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {

    }

}
