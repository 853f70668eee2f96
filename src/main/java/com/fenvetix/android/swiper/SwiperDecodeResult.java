/*
 * The names must match SwiperController2.DecodeError, because onDecodeError maps by name.
 */
package com.fenvetix.android.swiper;

/**
 * 刷卡解码失败原因
 */
public enum SwiperDecodeResult {
    DECODE_SWIPE_FAIL, DECODE_CRC_ERROR, DECODE_COMM_ERROR, DECODE_UNKNOWN_ERROR
}
