/*
 * isPhysicalDevicePresent tests BLUETOOTH only by whether the adapter is enabled.
 */
package com.fenvetix.android.swiper;

/**
 * 刷卡器的物理连接方式
 */
public enum SwiperBusType {
    AUDIO, BLUETOOTH, USB
}
