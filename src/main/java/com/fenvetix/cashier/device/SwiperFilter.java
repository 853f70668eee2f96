/*
 * Decides whether a KSN skips SwiperVerifier, looking only at the current SwiperManager's type; it
 * returns false when peekInstance returns null.
 */
package com.fenvetix.cashier.device;

import com.fenvetix.android.swiper.SwiperType;
import com.fenvetix.cashier.swiper.SwiperManager;

/**
 * 免本地校验的刷卡器: 串口读卡器 (QV30E_USB) 以设备信息作 KSN, 没有可校验的 DUKPT 密钥序号
 */
public class SwiperFilter {
    public static boolean isExempt(String ksn) {
        SwiperManager swiper = SwiperManager.peekInstance();
        return swiper != null && swiper.getSwiperType() == SwiperType.QV30E_USB;
    }
}
