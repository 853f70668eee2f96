package com.lanvitor.widgets.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A DimDialogHelper is used for showing a dialog to dim the activity.
 */
class DimDialogHelper {

  private Context mContext;
  private final Dialog dialog;
  private Handler mHandler;
  private PopupWindow mPopup;

  /**
   * Create a DimDialogHelper to show a Dialog to darken the activity.
   *
   * @param context The context for current DimDialogHelper
   * @param popup   The popup to bind on this DimDialogHelper
   */
  public DimDialogHelper(Context context, PopupWindow popup) {
    mContext = context;
    // Handler binds to the constructing thread's Looper, so build this helper on a thread that has
    // one.
    mHandler = new Handler();

    // Full-screen translucent dialog whose dim-behind flag darkens the activity. The popup is then
    // shown anchored to its window.
    Dialog dim = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
    WindowManager.LayoutParams lp = dim.getWindow().getAttributes();
    // 0.5 darkens everything behind the dialog by half.
    lp.dimAmount = 0.5f;
    dim.getWindow().setAttributes(lp);
    dim.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      dim.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
    dim.setContentView(new View(context));
    dim.setCanceledOnTouchOutside(true);
    dialog = dim;
    if (popup != null) {
      bindPopup(popup);
    }
  }

  /**
   * Bind a {@link PopupWindow} to this helper; the dim dialog is dismissed shortly after the popup.
   *
   * @param pop The popup to bind with current dialog helper
   */
  public void bindPopup(PopupWindow pop) {
    mPopup = pop;
    // Replaces any dismiss listener already on the popup.
    mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override public void onDismiss() {
        // The dim is removed 200 ms after the popup dismisses, not at once.
        mHandler.postDelayed(new Runnable() {
          @Override public void run() {
            dialog.dismiss();
          }
        }, 200);
      }
    });
  }

  /**
   * Show popup on given location
   *
   * @param gravity The gravity of position
   * @param x       The offset of x-coordinate
   * @param y       The offset of y-coordinate
   */
  public void showAtLocation(final int gravity, final int x, final int y) {
    // The popup is shown only once the dialog is showing, so its decor view can serve as the
    // anchor. bindPopup must have run first, or mPopup is null.
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override public void onShow(DialogInterface dialogInterface) {
        mPopup.showAtLocation(dialog.getWindow().getDecorView(), gravity, x, y);
      }
    });
    dialog.show();
  }
}
