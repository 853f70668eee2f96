/*
 * Describes one car's listing details; getCover returns the first entry of carImages, or an empty
 * string when the list is null or empty.
 */
package com.lanvitor.android.sdk.auction.data.vo;

import java.io.Serializable;
import java.util.List;

public final class CarVO implements Serializable {

    public int id;

    public String name;

    public String rankText;//评级文字

    public String transferToRetail;//是否转零售

    public String environment;//环保等级

    public String carTypeText;//车型

    public List<String> carImages;//图片，需要取第一张做封面

    public double mileage;//里程

    public String beginAt;//上牌时间

    public String cityName;//上牌地

    public String licenseNumber;//车牌号

    public String carType;

    public String getCover() {
        return carImages != null && carImages.size() > 0 ? carImages.get(0) : "";
    }
}
