/*
 * Reports a tap on a list row, giving its view and adapter position.
 */
package com.lanvitor.android.webview.sheet.view;

import android.view.View;

/**
 * 列表项点击
 */
public interface ItemClickListener {
    void onItemClick(View itemView, int position);
}
