/*
 * Mutable bean holding the text to share, null until set.
 */
package com.lanvitor.android.webview.bean;

public class ShareTextItem {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
