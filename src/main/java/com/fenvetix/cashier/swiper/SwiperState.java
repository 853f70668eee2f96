/*
 * The constants are lower case, so a name lookup with valueOf must match that spelling.
 */
package com.fenvetix.cashier.swiper;

/**
 * 服务器上刷卡器的状态: 可用, 未开通, 已被其他账户绑定, 不可用, 手机卡与绑定信息不符
 */
public enum SwiperState {
    enable, disable, conflict, unusable, imsiError
}
