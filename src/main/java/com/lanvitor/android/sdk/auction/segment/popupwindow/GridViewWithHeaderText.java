/*
 * A custom layout that shows a header label above a grid of options and keeps track of one
 * selected option. The constructor inflates its own layout and then reads two XML attributes. One
 * is the header text, and the other is an option key whose option list comes from
 * AuctionFilterUtil. An inner adapter draws each option as a text cell, tracks the selected option
 * and its cell, and returns to a default option on reset.
 */
package com.lanvitor.android.sdk.auction.segment.popupwindow;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvitor.android.sdk.auction.AuctionResources;
import com.lanvitor.android.sdk.auction.data.Option;
import com.lanvitor.android.sdk.auction.util.AuctionFilterUtil;

import java.util.ArrayList;
import java.util.List;

public class GridViewWithHeaderText extends LinearLayout {

  private TextView headerText;
  private GridView gridView;
  private Context mContext;
  private OptionAdapter adapter;

  public GridViewWithHeaderText(Context context) {
    this(context, null);
  }

  public GridViewWithHeaderText(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public GridViewWithHeaderText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.mContext = context;
    LayoutInflater.from(mContext).inflate(AuctionResources.Layout.view_grid_with_text_header, this, true);
    headerText = (TextView) findViewById(AuctionResources.Id.tv_grid_header);
    gridView = (GridView) findViewById(AuctionResources.Id.gv_filter_item);
    TypedArray typedArray =
        context.obtainStyledAttributes(attrs, AuctionResources.StyleableIds.GridViewWithHeaderText);
    loadAttributes(typedArray);
    // The TypedArray is recycled right after reading, so loadAttributes must not keep a reference
    // to it.
    typedArray.recycle();
  }

  private void loadAttributes(TypedArray typedArray) {
    String headerTextString = typedArray.getString(AuctionResources.StyleableIds.GridViewWithHeaderText_header_text);
    headerText.setText(headerTextString);
    // The option key is null when the attribute is missing, and it is passed to getOptions
    // unchanged.
    String optionKey = typedArray.getString(AuctionResources.StyleableIds.GridViewWithHeaderText_option_key);

    List<Option> options = AuctionFilterUtil.init(mContext).getOptions(optionKey);
    adapter = new OptionAdapter(mContext, options);
    gridView.setAdapter(adapter);
  }

  /**
   * Returns the default option until the user taps a different cell, and again after reset.
   */
  public Option getCurrentOption() {
    return adapter.getSelectedOption();
  }

  public void reset() {
    adapter.reset();
  }

  /**
   * Tracks the selection twice: as an Option, for callers, and as the cell view that shows it, so
   * a tap can turn off the old cell directly without redrawing the grid.
   */
  private class OptionAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * A label-only fallback with an empty value. It is always the first selection, and it is the
     * only item when the list is null.
     */
    private final Option defaultOption = new Option("不限", "");
    private List<Option> items;
    private Option selectedOption;
    private View selectedView;

    public OptionAdapter(Context context, List<Option> items) {
      this.mContext = context;
      if (items == null) {
        this.items = new ArrayList<>();
        this.items.add(defaultOption);
      } else {
        this.items = items;
      }
      // When a list is supplied, the default is selected by label, so a list entry appears
      // selected only if it has the default's label.
      selectedOption = defaultOption;
    }

    @Override public int getCount() {
      return items.size();
    }

    public Option getOptionAt(int position) {
      // A position past the end gives null instead of throwing.
      return position >= items.size() ? null : items.get(position);
    }

    @Override public Object getItem(int position) {
      return getOptionAt(position);
    }

    @Override public long getItemId(int position) {
      return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      TextView textView;
      if (convertView == null) {
        convertView = View.inflate(mContext, AuctionResources.Layout.item_filter_grid_view, null);
        textView = (TextView) convertView.findViewById(AuctionResources.Id.tv_auction_filter);
        convertView.setTag(textView);
      } else {
        textView = (TextView) convertView.getTag();
      }
      final Option option = getOptionAt(position);
      textView.setText(option.getLabel());
      // Highlighting compares labels, not instances, so every option whose label equals the
      // selected label is drawn as selected.
      textView.setSelected(option.getLabel().equals(selectedOption.getLabel()));
      // After creation or reset, the first cell bound becomes the tracked view, so a later tap has
      // a previous cell to turn off.
      if (selectedView == null) {
        selectedView = textView;
      }
      textView.setOnClickListener(new OnClickListener() {
        @Override public void onClick(View view) {
          // A tap on the cell that is already tracked changes nothing.
          if (view != selectedView) {
            selectedOption = option;
            selectedView.setSelected(false);
            selectedView = view;
            view.setSelected(true);
          }
        }
      });
      return convertView;
    }

    public Option getSelectedOption() {
      return selectedOption;
    }

    public void reset() {
      selectedOption = defaultOption;
      // Clearing the tracked view lets the next binding pick a new one. notifyDataSetChanged
      // rebinds the cells, so the highlight moves back to the default label.
      selectedView = null;
      notifyDataSetChanged();
    }
  }
}
