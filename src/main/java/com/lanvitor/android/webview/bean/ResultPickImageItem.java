/*
 * Wraps the picked image list in one field named images, with no getters.
 */
package com.lanvitor.android.webview.bean;

import java.util.List;

/**
 * 选图结果, 以 JSON 回复页面
 */
public class ResultPickImageItem {
    private List<String> images;

    public ResultPickImageItem(List<String> images) {
        this.images = images;
    }
}
