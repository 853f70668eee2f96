/*
 * Callback for a chosen share item, given the item and its index in the share row.
 */
package com.lanvitor.android.webview.sheet.view;

import com.lanvitor.android.webview.bean.MenuItem;

/**
 * item的动作点击
 */
public interface ItemActionListener {
    void onActionSelected(MenuItem item, int position);
}
