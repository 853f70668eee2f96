package com.lanvitor.widgets.popup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

public class CustomPopup extends BottomSheetPopup {
  private View mView;

  /**
   * During super(), mView is still null, so createContentView returns null and the view is
   * attached at show time instead.
   */
  protected CustomPopup(Context context) {
    super(context);
  }

  @Override protected View createContentView() {
    return mView;
  }

  private void setView(View view) {
    mView = view;
  }

  /**
   * Builder type used to create custom dim popup window
   */
  public static class Builder {
    private View view;
    private Context context;
    private int res;

    public Builder(@NonNull Context context) {
      this.context = context;
    }

    /**
     * Assign the customView of current popup
     *
     * @param view Attach the view to current popup
     */
    public Builder setView(View view) {
      this.view = view;
      return this;
    }

    /**
     * Build the custom popup based on current configuration
     */
    public CustomPopup build() {
      CustomPopup popup = new CustomPopup(context);
      // A non-zero layout resource takes precedence over a view passed to setView. It is inflated
      // against the container for layout params but not attached.
      if (res != 0) {
        view = LayoutInflater.from(context).inflate(res, popup.getContainer(), false);
      }
      popup.setView(view);
      return popup;
    }
  }
}
