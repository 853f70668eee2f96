/*
 * Inflates one tag cell and puts the tag's label in its text view; FilterPopupWindow adds
 * getView() to a grid row and handles touches on getTagTextView().
 */
package com.lanvitor.sysmsglib.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanvitor.sysmsglib.AppResources;

/**
 * 标签
 */

public class FilterTagView {

    private Context mContext;
    private View view;
    private TextView tagTextView;
    private FilterPopupWindow.FilterTag filterTag;

    public FilterTagView(Context mContext, FilterPopupWindow.FilterTag filterTag) {
        this.mContext = mContext;
        this.filterTag = filterTag;
        initView();
    }

    private void initView() {
        view = LayoutInflater.from(mContext).inflate(AppResources.Layout.msgsdk_item_tag_filter, null);
        tagTextView = (TextView) view.findViewById(AppResources.IdRes.tv_tag);
        // The label is read once here, so later assignments to filterTag.label do not reach the
        // view.
        tagTextView.setText(filterTag.label);
    }

    public View getView() {
        return view;
    }

    public TextView getTagTextView() {
        return tagTextView;
    }

}
