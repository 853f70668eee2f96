/*
 * Shows a full-screen popup that lays the given filter tags out in a grid with a fixed number of
 * columns and reports the tag the user picks. The constructor marks the first tag as selected,
 * then initView inflates the content and populateTags builds the rows; each tag's text view
 * carries its FilterTag as the view tag and has this window as its touch listener. Touches drive
 * selection: pressing a different tag moves the highlight, and lifting reports that tag through
 * OnTagSelectedListener and dismisses the popup. equalizeTextSizes gives every tag the smallest
 * text size among them, once shortly after the grid is built and again on each show.
 */
package com.lanvitor.sysmsglib.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvitor.sysmsglib.AppResources;
import com.lanvitor.sysmsglib.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选弹窗窗口
 */

public class FilterPopupWindow extends PopupWindow implements View.OnClickListener, View.OnTouchListener {

    private LinearLayout tagContainer;//标签容器
    private Activity activity;//Activity ，使用showAsDropDown

    private List<FilterTag> tags;//标签

    /**
     * Must be positive, since populateTags takes the tag count modulo this value.
     */
    private final int columns;//每行标签一行几个

    /**
     * Each tag's text view, in the order of tags; used to clear the old highlight and to equalize
     * text sizes.
     */
    private List<View> tagViews = new ArrayList<>();

    //选中了的标签
    private FilterTag selectedTag = null;

    public FilterPopupWindow(Activity activity, List<FilterTag> tags, int columns) {
        this.activity = activity;
        this.tags = tags;
        this.columns = columns;
        // With an empty list nothing starts out selected.
        if (tags != null && tags.size() > 0) {
            selectedTag = tags.get(0);
        }
        initView();
    }

    protected void initView() {
        View view = LayoutInflater.from(activity).inflate(AppResources.Layout.msgsdk_layout_filter_window, null);

        this.setContentView(view);

        tagContainer = (LinearLayout) view.findViewById(AppResources.IdRes.ll_tags);
        // Clicks on the view with id window_layout close the popup (see onClick).
        view.findViewById(AppResources.IdRes.window_layout).setOnClickListener(this);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        this.setBackgroundDrawable(activity.getResources().getDrawable(AppResources.ColorRes.msgsdk_bg_transparent));
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        this.setAnimationStyle(AppResources.Style.msgsdk_DropDownAnimationForPopupWindow);

        populateTags();
    }

    protected void populateTags() {
        // Zero height with weight 1 gives each row an equal share of a vertical container, and
        // zero width with weight 1 gives each cell an equal share of its row; both params objects
        // are shared by every view added.
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        rowParams.weight = 1;

        LinearLayout.LayoutParams colParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        colParams.weight = 1;

        LinearLayout currRowView = null;
        int totalCount = tags.size();
        // Rounds the cell count up to a full grid: 5 tags in 3 columns gives 5 % 3 = 2, so 5 + (3
        // - 2) = 6 cells, the last of which is an empty filler.
        int finalTotalCount = totalCount % columns == 0 ? totalCount : totalCount + (columns - totalCount % columns);
        for (int i = 0; i < finalTotalCount; i++) {
            if (currRowView == null) {
                currRowView = new LinearLayout(activity);
                currRowView.setOrientation(LinearLayout.HORIZONTAL);

                tagContainer.addView(currRowView, rowParams);
            }

            if (i < tags.size()) {
                FilterTagView tagView = new FilterTagView(activity, tags.get(i));
                currRowView.addView(tagView.getView(), colParams);
                // The FilterTag stored as the view's tag is what onTouch reads to learn which tag
                // was touched.
                tagView.getTagTextView().setTag(tags.get(i));
                tagView.getTagTextView().setOnTouchListener(this);
                tagView.getTagTextView().postInvalidate();
                tagViews.add(tagView.getTagTextView());
            } else {
                LinearLayout emptyCol = new LinearLayout(activity);
                currRowView.addView(emptyCol, colParams);
            }

            // The last column index closes the row, so the next cell opens a new one.
            if (i % columns == columns - 1) {
                currRowView = null;
            }
        }

        // Matches the constructor's choice of tags.get(0) as selectedTag.
        if (tagViews.size() > 0) {
            tagViews.get(0).setSelected(true);
        }

        // The Handler binds to the calling thread's looper and runs the equalization 100 ms later,
        // after the new views have had time to be measured and laid out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                equalizeTextSizes();
            }
        }, 100);


    }


    @Override
    public void showAsDropDown(View anchor) {
        // Below API 24 the popup is anchored under the view; from API 24 on it is placed at x 0
        // and y equal to the status bar height plus the anchor's height. Text sizes are then
        // equalized again.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            super.showAsDropDown(anchor);
        } else {
            super.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, ScreenUtils.getStatusBarHeight(activity) + anchor.getHeight());
        }
        equalizeTextSizes();
    }

    //调整标签，统一
    public void equalizeTextSizes() {
        // minSize ends up as the smallest tag text size, which every tag then gets. With no tags,
        // nothing is changed.
        float minSize = 9999;
        for (View tagView : tagViews) {
            float ts = ((TextView) tagView).getTextSize();
            if (ts < minSize) {
                minSize = ts;
            }
        }

        for (View tagView : tagViews) {
            ((TextView) tagView).setTextSize(TypedValue.COMPLEX_UNIT_PX, minSize);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the window_layout view closes the popup here; tag cells are handled in onTouch.
        if (v.getId() == AppResources.IdRes.window_layout) {
            this.dismiss();
        }
    }

    public void setSelectListener(OnTagSelectedListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * tag被选中了监听
     *
     * @param label 标签
     * @param value 标签值
     */

    public interface OnTagSelectedListener {
        public void onTagSelected(String label, String value);
    }

    private OnTagSelectedListener selectListener;

    /**
     * Tags are identified by label alone: selection compares labels with equals, so label must be
     * non-null, and two tags with the same label count as one.
     */
    public static class FilterTag {
        public String label;
        public String value;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean needConsume = false;

        // Touches on the currently selected tag skip this block and return false, so they are not
        // consumed and change nothing; touches on any other tag are consumed.
        FilterTag tag = (FilterTag) v.getTag();
        if (tag == null || selectedTag == null || !tag.label.equals(selectedTag.label)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setSelected(true);

                // Clears the highlight on the previously selected tag's view, stopping at the
                // first one whose label matches.
                for (View tagView : tagViews) {
                    FilterTag currTag = (FilterTag) tagView.getTag();
                    if (currTag != null && selectedTag != null && currTag.label.equals(selectedTag.label)) {
                        tagView.setSelected(false);
                        break;
                    }
                }
            } else if (MotionEvent.ACTION_UP == event.getAction()) {
                // On release the touched tag becomes the selection, the listener (if set) gets its
                // label and value, and the popup closes.
                v.setSelected(true);

                FilterTag currTag = (FilterTag) v.getTag();
                if (currTag != null && selectListener != null) {
                    selectListener.onTagSelected(currTag.label, currTag.value);
                }
                selectedTag = currTag;

                dismiss();
            }

            needConsume = true;
        }
        return needConsume;
    }
}
