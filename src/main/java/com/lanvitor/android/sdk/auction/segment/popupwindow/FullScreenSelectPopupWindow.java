/*
 * Shows a PopupContent in a focusable full-screen window with a title bar and a footer that holds
 * submit and cancel buttons. The title bar's right action submits and then dismisses. Its left
 * action and the cancel footer only dismiss. The submit footer only submits and leaves the window
 * open. show and dismiss pass onShow and onHide to the content. The content may be null, and then
 * only the title bar and footer are shown.
 */
package com.lanvitor.android.sdk.auction.segment.popupwindow;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lanvitor.android.sdk.auction.AuctionResources;
import com.lanvitor.android.sdk.auction.segment.TopBarView;

public class FullScreenSelectPopupWindow extends PopupWindow implements View.OnClickListener{
  protected Context mContext;
  protected View contentView;
  protected View anchorView;

  private PopupContent content;
  private TopBarView titleBar;
  private View cancelFooter;
  private View submitFooter;

  /**
   * The content is fixed here, since no setter exists. animationStyle is the style resource for
   * the window's enter and exit animations.
   */
  public FullScreenSelectPopupWindow(View anchorView, PopupContent content, int animationStyle) {
    super(anchorView.getContext());
    this.mContext = anchorView.getContext();
    this.anchorView = anchorView;
    this.content = content;
    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    setBackgroundDrawable(ContextCompat.getDrawable(mContext,
        AuctionResources.DrawableIds.white_1));
    // Unlike the dropdown windows, this one takes focus, so it can receive key input while open.
    setFocusable(true);
    setTouchable(true);
    setOutsideTouchable(true);
    setAnimationStyle(animationStyle);
    contentView = LayoutInflater.from(mContext)
        .inflate(AuctionResources.Layout.popup_full_screen_select, null);
    setContentView(contentView);
    initView();
  }

  /**
   * Uses the RLAnimation style as the default animation.
   */
  public FullScreenSelectPopupWindow(View anchorView, PopupContent content) {
    this(anchorView, content, AuctionResources.StyleIds.RLAnimation);
  }

  private void initView() {
    titleBar = (TopBarView) contentView.findViewById(AuctionResources.Id.title_bar);
    titleBar.setRightRunnable(new Runnable() {
      @Override public void run() {
        if (content != null) {
          content.onSubmit();
        }
        // Submitting always happens before dismiss, so the content handles onSubmit before it
        // receives onHide.
        dismiss();
      }
    });
    titleBar.setLeftRunnable(new Runnable() {
      @Override public void run() {
        dismiss();
      }
    });
    submitFooter = contentView.findViewById(AuctionResources.Id.tv_submit_footer);
    cancelFooter = contentView.findViewById(AuctionResources.Id.tv_cancel_footer);
    submitFooter.setOnClickListener(this);
    cancelFooter.setOnClickListener(this);
    LinearLayout ll_panel = (LinearLayout) contentView.findViewById(AuctionResources.Id.ll_panel);
    // The content's view is added to the panel only once, during construction.
    if (content != null)
      ll_panel.addView(content.getView());
  }

  public void setFootBarVisibility(int visibility) {
    contentView.findViewById(AuctionResources.Id.foot_bar).setVisibility(visibility);
  }

  /**
   * The content gets onHide before the window closes, which is the reverse of DropDownPopupWindow,
   * where the window closes first.
   */
  @Override public void dismiss() {
    if (content != null) {
      content.onHide();
    }
    super.dismiss();
  }

  @Override public void onClick(View view) {
    int id = view.getId();
    // The submit footer does not dismiss, unlike the title bar's right action.
    if (id == AuctionResources.Id.tv_submit_footer) {
      if (content != null) {
        content.onSubmit();
      }
    } else if (id == AuctionResources.Id.tv_cancel_footer) {
      dismiss();
    }
  }

  public void show() {
    // With TOP and CENTER_HORIZONTAL gravity and zero offsets, the window sits at the top of the
    // anchor's window, whatever the anchor's position on screen.
    showAtLocation(anchorView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    if (content != null)
      content.onShow();
  }

  public void setTitle(int resId) {
    titleBar.setTitleText(resId);
  }

  public void setRightButtonVisibility(int visibility) {
    titleBar.setRightButtonVisibility(visibility);
  }
}
