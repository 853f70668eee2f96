/*
 * Wraps the cropped image address in a single field, with no getters.
 */
package com.lanvitor.android.webview.bean;

/**
 * 裁剪后的图片地址, 以 JSON 回复页面
 */
public class ResultCutImageItem {
    private String imageUrl;

    public ResultCutImageItem(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
