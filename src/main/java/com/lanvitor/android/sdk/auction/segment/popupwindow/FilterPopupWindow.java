/*
 * Presents a full-screen filter panel with two option grids and a clear button and a show-results
 * button. The constructor inflates the layout and routes both buttons to this window's onClick.
 * Clear resets each grid to its default option. Show-results passes the current option of each
 * grid to the listener set through setConfirmListener.
 */
package com.lanvitor.android.sdk.auction.segment.popupwindow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvitor.android.sdk.auction.AuctionResources;
import com.lanvitor.android.sdk.auction.data.Option;

public class FilterPopupWindow extends PopupWindow implements View.OnClickListener {

  private GridViewWithHeaderText ageGrid;
  private GridViewWithHeaderText emissionGrid;
  private TextView clearButton;
  private TextView checkButton;
  private FilterConfirmListener confirmListener;
  private View contentView;

  public FilterPopupWindow(Context context) {
    super(context);
    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    setBackgroundDrawable(context.getResources().getDrawable(AuctionResources.DrawableIds.white_1));
    setTouchable(true);
    setOutsideTouchable(true);
    setFocusable(false);
    contentView = View.inflate(context, AuctionResources.Layout.filter_age_pop_window, null);
    setContentView(contentView);
    initViews();
  }

  private void initViews() {
    // The buttons are looked up inside the filter sub-layout, while the grids are looked up from
    // the whole content view.
    View filterLayout = contentView.findViewById(AuctionResources.Id.layout_auction_filter);
    ageGrid = (GridViewWithHeaderText) contentView.findViewById(AuctionResources.Id.gv_use_age);
    emissionGrid = (GridViewWithHeaderText) contentView.findViewById(AuctionResources.Id.gv_emission);
    clearButton = (TextView) filterLayout.findViewById(AuctionResources.Id.tv_clear);
    checkButton = (TextView) filterLayout.findViewById(AuctionResources.Id.tv_check_result);
    clearButton.setOnClickListener(this);
    checkButton.setOnClickListener(this);
  }

  public void setConfirmListener(FilterConfirmListener confirmListener) {
    this.confirmListener = confirmListener;
  }

  @Override public void onClick(View view) {
    int id = view.getId();
    if (id == AuctionResources.Id.tv_clear) {// 清除
      // Each grid returns to its default option and redraws its cells, and no listener is told
      // about it.
      ageGrid.reset();
      emissionGrid.reset();
    } else if (id == AuctionResources.Id.tv_check_result) {//查看结果
      // setConfirmListener must have been called before this button is tapped, because the
      // listener is used here without a null check.
      confirmListener.onConfirm(ageGrid.getCurrentOption(), emissionGrid.getCurrentOption());
    }
  }

  /**
   * Receives the first grid's option, then the second grid's option, each being the grid's default
   * option unless a cell was tapped since the last reset.
   */
  public interface FilterConfirmListener {
    void onConfirm(Option useAgeOption, Option emissionOption);
  }
}
