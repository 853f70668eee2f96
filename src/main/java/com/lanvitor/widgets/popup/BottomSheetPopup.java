/*
 * Configures the popup to animate as a bottom sheet, showing it pinned to the screen's bottom
 * through the dim helper.
 */
package com.lanvitor.widgets.popup;

import android.content.Context;
import android.view.Gravity;

abstract class BottomSheetPopup extends BasePopup {
  protected BottomSheetPopup(Context context) {
    super(context);
  }

  @Override protected void setupWindow() {
    popupWindow.setAnimationStyle(PopupResources.AnimRes.dimpopwindow_segment_anim_bottom_sheet);
  }

  /**
   * Display the BottomSheetPopup on the bottom of screen
   */
  public void show() {
    // Content is attached here for subclasses whose view was unavailable during construction.
    attachContentView();
    helper.showAtLocation(Gravity.BOTTOM, 0, 0);
  }

  /**
   * Dismiss current popup
   */
  public void dismiss() {
    // Skips the call when the popup is not showing.
    if (popupWindow != null && popupWindow.isShowing()) {
      popupWindow.dismiss();
    }
  }
}
