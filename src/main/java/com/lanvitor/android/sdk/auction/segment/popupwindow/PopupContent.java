/*
 * A view hosted by the popup windows, with callbacks for submit, show and hide.
 */
package com.lanvitor.android.sdk.auction.segment.popupwindow;

import android.view.View;

public interface PopupContent {
    View getView();

    void onSubmit();

    void onShow();

    void onHide();
}
