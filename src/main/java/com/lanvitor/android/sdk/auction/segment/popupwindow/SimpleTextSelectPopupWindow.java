/*
 * Shows a list of text options, each with a label and an optional summary, and reports taps to
 * listeners. windowFlag 1 gives a full-screen window on a transparent background whose outer
 * layout closes it when tapped. Any other value gives a white dropdown sized to its content.
 * notifyDataSetChanged rebuilds the item views from the option list and keeps the earlier
 * selection if an option with the same value is still there. onClick and selectPosition move the
 * highlight.
 */
package com.lanvitor.android.sdk.auction.segment.popupwindow;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvitor.android.sdk.auction.AuctionResources;
import com.lanvitor.android.sdk.auction.data.Option;
import com.lanvitor.android.sdk.auction.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class SimpleTextSelectPopupWindow extends PopupWindow implements View.OnClickListener{
  protected Context mContext;
  private List<Option> options;
  private ViewGroup container;
  private List<View> itemViews = new ArrayList<>();
  private OnItemSelectListener itemSelectListener;
  private OnSelectListener selectListener;
  private Option selectedOption;
  /**
   * The index of the last tapped option, found by label in onClick and passed to onItemSelected.
   */
  private int position;
  private int currentIndex = 0;

  public SimpleTextSelectPopupWindow(Context context, List<Option> options, int windowFlag) {
    super(context);
    this.mContext = context;
    this.options = options;
    initLayout(windowFlag);
    // The items are built immediately, so options must be non-null when the window is constructed.
    notifyDataSetChanged();
  }

  private void initLayout(int windowFlag) {
    if (windowFlag == 1) {//全屏
      setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
      setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
      setBackgroundDrawable(
          mContext.getResources().getDrawable(AuctionResources.DrawableIds.auction_bg_transparent));
      setFocusable(false);
      setTouchable(true);
      setOutsideTouchable(true);
      setAnimationStyle(AuctionResources.StyleIds.DropDownAnimationForPopupWindow);
      View root = createContentView();
      setContentView(root);
      container = (ViewGroup) root.findViewById(AuctionResources.Id.container);
      // In full-screen mode, a tap on the outer layout reaches onClick and closes the window. Taps
      // on items are handled by the items.
      root.findViewById(AuctionResources.Id.window_layout).setOnClickListener(this);
    } else {
      setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
      setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
      setBackgroundDrawable(
          mContext.getResources().getDrawable(AuctionResources.DrawableIds.white_1));
      setFocusable(false);
      setTouchable(true);
      setOutsideTouchable(true);
      View root = createContentView();
      setContentView(root);
      container = (ViewGroup) root.findViewById(AuctionResources.Id.container);
    }
  }

  /**
   * Rebuilds every item view from options. Call it after the list changes.
   */
  public void notifyDataSetChanged() {
    container.removeAllViews();
    itemViews.clear();
    // The earlier selection carries over by value. For example, if the option with value "b" was
    // selected and the new list still holds an option with value "b", that item is selected again.
    // Otherwise nothing is selected.
    Option old = selectedOption;
    selectedOption = null;
    for (Option option : options) {
      // Null values become empty strings, which the value comparison below depends on. This
      // changes the caller's Option objects.
      if (option.getValue() == null) {
        option.setValue("");
      }
      View itemView = createItemView();
      TextView label = (TextView) itemView.findViewById(AuctionResources.Id.tv_label);
      label.setText(option.getLabel());
      TextView summary = (TextView) itemView.findViewById(AuctionResources.Id.tv_summary);
      // The summary's visibility is set only when there is text, so an item without a summary
      // keeps the visibility given in the item layout.
      if (!TextUtils.isEmpty(option.getSummary())) {
        summary.setVisibility(View.VISIBLE);
        summary.setText(option.getSummary());
      }
      itemView.setOnClickListener(this);
      itemView.setTag(option);
      container.addView(itemView);
      itemViews.add(itemView);
      if (old != null && old.getValue().equals(option.getValue())) {
        selectedOption = option;
        itemView.setSelected(true);
        // Clearing old means that when values repeat, only the first matching option is selected
        // again.
        old = null;
      }
    }
  }

  protected View createItemView() {
    return LayoutInflater.from(mContext)
        .inflate(AuctionResources.Layout.item_simple_text_select_dropdown, container, false);
  }

  protected View createContentView() {
    return LayoutInflater.from(mContext).inflate(AuctionResources.Layout.view_simple_text_select_dropdown, null);
  }

  @Override public void onClick(View v) {
    if (CommonUtil.isFastDoubleClick(v)) {
      return;
    }
    if (v.getId() == AuctionResources.Id.window_layout) {
      dismiss();
    } else {
      for (View itemView : itemViews) {
        itemView.setSelected(false);
      }
      v.setSelected(true);
      // Each item carries its Option as a tag, set in notifyDataSetChanged.
      selectedOption = (Option) v.getTag();
      // The loop keeps the last index whose label matches. With labels [A, B, A], tapping the
      // first A sets position to 2.
      for (int i = 0; i < options.size(); i++) {
        if (selectedOption.getLabel().equals(options.get(i).getLabel())){
          position = i;
        }
      }
      // onSelect runs before onItemSelected, and the window stays open after a selection.
      if (this.selectListener != null) {
        this.selectListener.onSelect(selectedOption);
      }
      if (itemSelectListener != null) {
        itemSelectListener.onItemSelected(selectedOption, position);
      }
    }
  }

  public void setSelectListener(OnSelectListener listener) {
    selectListener = listener;
  }

  public interface OnSelectListener {
    void onSelect(Option option);
  }

  public interface OnItemSelectListener {
    void onItemSelected(Option option, int position);
  }

  /**
   * Moves the highlight and the selected option to position without calling any listener and
   * without changing the stored tap position. position must be a valid index into options.
   */
  public void selectPosition(int position) {
    for (View view : itemViews) {
      view.setSelected(false);
    }
    itemViews.get(position).setSelected(true);
    selectedOption = options.get(position);
  }
}
