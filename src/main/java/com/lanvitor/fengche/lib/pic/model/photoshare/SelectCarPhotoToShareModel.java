/*
 * Serializable carrier for one car source's image URL, so it can travel inside an Intent extra
 * such as "car_model".
 */
package com.lanvitor.fengche.lib.pic.model.photoshare;

import java.io.Serializable;

/**
 * 要分享图片的车源: 车源图片地址 (带分享渠道参数)
 */
public class SelectCarPhotoToShareModel implements Serializable {
    private String carSourceImg;

    public String getCarSourceImg() {
        return carSourceImg;
    }

    public void setCarSourceImg(String carSourceImg) {
        this.carSourceImg = carSourceImg;
    }
}
