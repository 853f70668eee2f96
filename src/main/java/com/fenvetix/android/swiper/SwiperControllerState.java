/*
 * SwiperController sets this state: waiting when reading starts, decoding when decoding starts,
 * idle after any outcome.
 */
package com.fenvetix.android.swiper;

/**
 * 刷卡器控制器状态
 */
public enum SwiperControllerState {
    STATE_IDLE, STATE_WAITING_FOR_CARD_SWIPE, STATE_DECODING
}
