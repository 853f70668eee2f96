/*
 * Each id is the key used by getSupportedSwiperMap; UNKNOWN is the controller's type before, or
 * after a failed, initialization.
 */
package com.fenvetix.android.swiper;

/**
 * 刷卡器类型: QV30E 音频口, QV30E_BLUETOOTH 蓝牙, QV30E_USB 串口读卡器
 */
public enum SwiperType {
    QV30E("qv30e"), QV30E_BLUETOOTH("qv30e_bluetooth"), QV30E_USB("qv30e_usb"), UNKNOWN("unknown");

    private final String id;

    SwiperType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
