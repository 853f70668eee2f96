/*
 * Carries a latitude and longitude pair as doubles for the location reply, with no getters.
 */
package com.lanvitor.android.webview.bean;

/**
 * 定位结果, 以 JSON 回复页面
 */
public class ResultGPSItem {
    private double latitude;
    private double longitude;

    public ResultGPSItem(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
