/*
 * Kinds of swiper connection that the device store saves and reads back.
 */
package com.fenvetix.cashier.devicestore;

public enum DeviceType {
        /**
         * 蓝牙设备
         */
        BLUETOOTH,
        /**
         * 耳机设备
         */
        AUDIO
    }
