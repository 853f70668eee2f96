/*
 * Provides a base popup window. The constructor sets full width, content height and a white
 * background drawable. The window is touchable and not focusable, and touches outside it dismiss
 * it.
 */
package com.lanvitor.android.sdk.auction.segment.popupwindow;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lanvitor.android.sdk.auction.AuctionResources;

public abstract class BasePopupWindow extends PopupWindow {

    /**
     * Set once from the constructor argument so subclasses can reach resources and inflate views.
     */
    protected Context mContext;
    public BasePopupWindow(Context context) {
        super(context);
        mContext = context;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(ContextCompat.getDrawable(mContext,
            AuctionResources.DrawableIds.white_1));
        setFocusable(false);
        setTouchable(true);
        setOutsideTouchable(true);

    }

}
