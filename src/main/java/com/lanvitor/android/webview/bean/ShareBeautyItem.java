/*
 * Mutable bean for sharing one car's pictures and details. Every field is a String except imgs,
 * and each field has a plain getter and setter. ShareMultiImageItem reuses it unchanged.
 */
package com.lanvitor.android.webview.bean;

import java.util.List;

/**
 * 美图分享: 一辆车的图片和信息
 */
public class ShareBeautyItem {
    private String carId;
    /**
     * Typed as List<Object>, so elements can be of any type, and callers must check each one
     * before use.
     */
    private List<Object> imgs;
    private String brand;
    private String avatarUrl;
    private String carUrl;
    private String date;
    private String mile;
    private String series;
    /**
     * Price, mileage and date are kept as text and are not parsed here.
     */
    private String price;

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public List<Object> getImgs() {
        return imgs;
    }

    public void setImgs(List<Object> imgs) {
        this.imgs = imgs;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCarUrl() {
        return carUrl;
    }

    public void setCarUrl(String carUrl) {
        this.carUrl = carUrl;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMile() {
        return mile;
    }

    public void setMile(String mile) {
        this.mile = mile;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
