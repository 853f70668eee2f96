/*
 * Device and card-reading events that SwiperController forwards, mostly on the thread that built
 * SwiperController2. The controller sets its state before calling a method here: waiting, decoding
 * or idle. onError always gets errorCode -1. The two physical-device methods come only from the
 * headset-plug receiver.
 */
package com.fenvetix.android.swiper;

/**
 * 刷卡器设备与刷卡事件
 */
public interface ISwiperStateListener {
    void onDevicePlugged(SwiperController controller);

    void onDeviceUnplugged(SwiperController controller);

    void onNoDeviceDetected(SwiperController controller);

    void onWaitingForCardSwipe(SwiperController controller);

    void onCardSwipeDetected(SwiperController controller);

    void onDecodingStart(SwiperController controller);

    void onDecodeError(SwiperController controller, SwiperDecodeResult result);

    void onError(SwiperController controller, int errorCode, String message);

    void onInterrupted(SwiperController controller);

    void onTimeout(SwiperController controller);

    /**
     * 磁条卡解码完成: track 为 "一磁道@二三磁道" (十六进制)
     */
    void onDecodeCompleted(SwiperController controller, String info, String ksn, String track, int track1Length,
                           int track2Length, int track3Length, String encryptedData, String maskedPan, String expiryDate,
                           String cardHolderName);

    /**
     * Sent on every headset plug change while detection is on, whatever the swiper type; for
     * QV30E, onDevicePlugged or onDeviceUnplugged follows.
     */
    void onPhysicalDeviceInserted(SwiperController controller, SwiperBusType busType);

    void onPhysicalDeviceRemoved(SwiperController controller, SwiperBusType busType);
}
