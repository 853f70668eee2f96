/*
 * Callbacks for reader plug state and swipe progress. onDecodeCompleted carries the decoded card
 * data, and the other methods report a state change or one of several ways a swipe can end without
 * data.
 */
package com.fenvetix.cashier.swiper;

import com.fenvetix.android.swiper.SwiperBusType;
import com.fenvetix.android.swiper.SwiperDecodeResult;

/**
 * 刷卡器设备与刷卡事件 (SwiperManager 转来)
 */
public interface SwiperDeviceListener {
    void onDevicePlugged();

    void onDeviceUnplugged();

    void onNoDeviceDetected();

    void onWaitingForCardSwipe();

    void onCardSwipeDetected();

    void onDecodingStart();

    void onDecodeError(SwiperDecodeResult result);

    void onError(int errorCode, String message);

    void onInterrupted();

    void onTimeout();

    void onDecodeCompleted(String info, String ksn, String track, int track1Length, int track2Length, int track3Length,
                           String encryptedData, String maskedPan, String expiryDate, String cardHolderName);

    void onPhysicalDeviceInserted(SwiperBusType busType);

    void onPhysicalDeviceRemoved(SwiperBusType busType);
}
