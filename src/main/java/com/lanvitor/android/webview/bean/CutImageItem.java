/*
 * Immutable request for cropping one image, holding its address and the width and height passed
 * in.
 */
package com.lanvitor.android.webview.bean;

public class CutImageItem {
    private String imageUrl;
    private int width;
    private int height;

    public CutImageItem(String imageUrl, int width, int height) {
        this.imageUrl = imageUrl;
        this.width = width;
        this.height = height;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
