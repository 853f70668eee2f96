/*
 * PIN keypad events; SwiperController passes the encrypted PIN, a random number and the entered
 * length, in that order, as pinBlock, pan and result.
 */
package com.fenvetix.android.swiper;

/**
 * 刷卡器密码键盘事件
 */
public interface ISwiperKeyboardListener {
    /**
     * 密码输入完毕: 加密的密码块, 加密用的随机数, 输入的位数
     */
    void onPinInputCompleted(SwiperController controller, String pinBlock, String pan, int result);

    void onWaitingForPinEnter(SwiperController controller);
}
