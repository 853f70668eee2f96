/*
 * Callbacks for PIN entry on the reader: first a prompt to enter, then the finished PIN block with
 * its card number and a result code.
 */
package com.fenvetix.cashier.swiper;

import com.fenvetix.android.swiper.SwiperController;

/**
 * 刷卡器密码输入事件 (SwiperManager 转来)
 */
public interface SwiperPinListener {
    void onPinInputCompleted(SwiperController controller, String pinBlock, String pan, int result);

    void onWaitingForPinEnter(SwiperController controller);
}
