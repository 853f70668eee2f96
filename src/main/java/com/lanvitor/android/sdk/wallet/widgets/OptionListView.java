/*
 * Adapts OptionSelectWithSearchView to option lists: enableGrouping turns on its side bar, and the
 * load task is registered as the callback that runs when the list is empty.
 */
package com.lanvitor.android.sdk.wallet.widgets;

import android.content.Context;

/**
 * 弹窗里的选项列表 (省、市、支行): 可按首字母分组, 首次显示时列表为空则运行加载任务
 */
public class OptionListView extends OptionSelectWithSearchView {

    public OptionListView(Context context) {
        super(context);
    }

    /**
     * 只支持单选: 选中一项即报告
     */
    public void setMultiSelect(boolean multiSelect) {
    }

    public void enableGrouping() {
        setSideBarVisible(true);
    }

    public void setLoadTask(Runnable loadTask) {
        setEmptyCallback(loadTask);
    }
}
