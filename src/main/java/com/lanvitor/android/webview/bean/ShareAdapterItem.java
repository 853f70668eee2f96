/*
 * Pairs the share entries with the action to run when one of them is tapped.
 */
package com.lanvitor.android.webview.bean;

import com.lanvitor.android.webview.sheet.view.ItemActionListener;

import java.util.List;

/**
 * 宿主给出的分享项 (底部弹层上排) 和点击后的动作
 */
public class ShareAdapterItem {
    private List<MenuItem> shareItemList;
    /**
     * Marked transient, so Java serialization and Gson both skip it; only the entry list would be
     * written.
     */
    private transient ItemActionListener listener;

    public ShareAdapterItem(List<MenuItem> shareItemList, ItemActionListener listener) {
        this.shareItemList = shareItemList;
        this.listener = listener;
    }

    public List<MenuItem> getShareItemList() {
        return shareItemList;
    }

    public ItemActionListener getListener() {
        return listener;
    }
}
