/*
 * Immutable set of image picker parameters: a maximum count, a start number and two type strings,
 * passed unchanged from the constructor to the getters.
 */
package com.lanvitor.android.webview.bean;

public class PickImageItem {
    private int maxCount;
    private int startNum;
    private String type;
    private String pickerType;

    public PickImageItem(int maxCount, int startNum, String type, String pickerType) {
        this.maxCount = maxCount;
        this.startNum = startNum;
        this.type = type;
        this.pickerType = pickerType;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int getStartNum() {
        return startNum;
    }

    public String getType() {
        return type;
    }

    public String getPickerType() {
        return pickerType;
    }
}
