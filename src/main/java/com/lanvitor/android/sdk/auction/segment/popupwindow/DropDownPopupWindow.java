/*
 * Shows a replaceable PopupContent below an anchor view. The constructor inflates a fixed dropdown
 * layout once, and setContent places the content's view in that layout's frame. showAsDropDown and
 * dismiss pass show and hide events to the current content after the window itself changes.
 */
package com.lanvitor.android.sdk.auction.segment.popupwindow;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.lanvitor.android.sdk.auction.AuctionResources;

public class DropDownPopupWindow extends BasePopupWindow {
    private PopupContent content;
    private View contentView;
    private FrameLayout contentContainer;

    public DropDownPopupWindow(Context context) {
        super(context);
        contentView = View.inflate(context, AuctionResources.Layout.popup_dropdown_select, null);
        contentContainer = (FrameLayout) contentView.findViewById(AuctionResources.Id.content);
        setContentView(contentView);
    }

    public void setContent(PopupContent content) {
        this.content = content;
        // Clearing the frame first keeps only one content view in it when the content is replaced.
        contentContainer.removeAllViews();
        contentContainer.addView(content.getView());
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The content is null until setContent has been called, so closing works without content.
        if (content != null)
            content.onHide();
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        if (content != null)
            content.onShow();
    }
}
