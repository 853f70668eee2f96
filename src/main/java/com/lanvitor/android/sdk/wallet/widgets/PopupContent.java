/*
 * Callbacks that let a popup host a view and tell it of show, hide and confirm.
 */
package com.lanvitor.android.sdk.wallet.widgets;

import android.view.View;

public interface PopupContent {
    void onShow();
    void onHide();
    View getView();
    void onConfirm();
}
