/*
 * Holds one process-wide set of picker settings behind a lazily created singleton: the photo
 * limit, a picture index, color strings, the camera-permission tip text, a car-guide flag and two
 * callback objects. Callers fetch it with getInstence and read or change values through plain
 * getters and setters; setMaxPhotoNum is the only setter that checks its argument.
 */
package com.lanvitor.takephoto;

import com.lanvitor.takephoto.imagepicker.imp.ImagePresenter;

/**
 * 配置
 *
 */
public class ConfigManager {

    private ConfigManager() {
    }

    /**
     * volatile makes the double-checked locking in getInstence publish a fully built object to
     * other threads.
     */
    private volatile static ConfigManager instance;

    /**
     * The unlocked first check skips the lock once the instance exists; the second check inside
     * the lock stops two threads that both saw null from creating two objects.
     */
    public static ConfigManager getInstence() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    private int maxPhotoNum = 30;
    private int picIndex = 0;
    public String color = "#e63939";
    private String headBgColor = "#ffffff";
    private OperaterCompleteInf operaterCompleteInf;
    private ImagePresenter imagePresenter;
    private String alertTipString = "请开放相机权限: 手机设置-隐私-相机 \n-示例应用(打开)";
    private boolean isShowCarGuide = true;



    public int getMaxPhotoNum() {
        return maxPhotoNum;
    }

    public void setMaxPhotoNum(int maxPhotoNum) {
        if (maxPhotoNum <= 0) {
            // Rejects zero and negative limits with a RuntimeException, leaving the old value in
            // place.
            throw new RuntimeException(" maxPhotoNum 必须 >0");
        }
        this.maxPhotoNum = maxPhotoNum;
    }

    public boolean isShowCarGuide() {
        return isShowCarGuide;
    }

    public void setShowCarGuide(boolean showCarGuide) {
        isShowCarGuide = showCarGuide;
    }

    public String getHeadBgColor() {
        return headBgColor;
    }

    public void setHeadBgColor(String headBgColor) {
        this.headBgColor = headBgColor;
    }

    public OperaterCompleteInf getOperaterCompleteInf() {
        return operaterCompleteInf;
    }

    public void setOperaterCompleteInf(OperaterCompleteInf operaterCompleteInf) {
        this.operaterCompleteInf = operaterCompleteInf;
    }

    public String getColor() {
        return color;
    }

    public ConfigManager setColor(String color) {
        this.color = color;
        // Returns the singleton for chaining, which is this object, since the private constructor
        // is called only from getInstence.
        return instance;
    }

    public int getPicIndex() {
        return picIndex;
    }

    public void setPicIndex(int picIndex) {
        this.picIndex = picIndex;
    }

    public ImagePresenter getImagePresenter() {
        return imagePresenter;
    }

    public void setImagePresenter(ImagePresenter imagePresenter) {
        this.imagePresenter = imagePresenter;
    }

    public String getAlertTipString() {
        return alertTipString;
    }

    public void setAlertTipString(String alertTipString) {
        this.alertTipString = alertTipString;
    }
}
