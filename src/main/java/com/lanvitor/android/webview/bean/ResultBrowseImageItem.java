/*
 * Wraps the remaining picture list in a single field named pics, with no getters.
 */
package com.lanvitor.android.webview.bean;

import java.util.List;

/**
 * 浏览 (可删除) 后留下的图片, 以 JSON 回复页面
 */
public class ResultBrowseImageItem {
    private List<String> pics;

    public ResultBrowseImageItem(List<String> pics) {
        this.pics = pics;
    }
}
