/*
 * Full-screen popup anchored to a view; its content is an OptionListView, passed in through
 * setContent.
 */
package com.lanvitor.android.sdk.wallet.widgets;

import android.view.View;

/**
 * 全屏的选项弹窗, 内容为 {@link OptionListView}
 */
public class OptionPopupWindow extends FullScreenSelectPopupWindow {

    public OptionPopupWindow(View anchor) {
        super(anchor);
    }

    public void setListView(OptionListView listView) {
        setContent(listView);
    }
}
