/*
 * Shared session state for the cashier, held in static fields. clear ends a login but keeps the
 * device facts: appContext, ksn, lastUnpluggedKsn, swiperState, settings and screenDensity.
 */
package com.fenvetix.cashier.config;

import android.content.Context;

import com.fenvetix.cashier.model.MerchantInfo;
import com.fenvetix.cashier.swiper.SwiperState;

import java.util.HashMap;
import java.util.Map;

/**
 * 收银台的全局会话状态
 */
public class AppConfig {
    public static final String AUDIO_DEVICE_NAME = "音频刷卡器";

    public static Context appContext;
    /** 收银台会话 (支付入口收到的 secret); 有它即已登录 */
    public static String secret;
    public static String loginName;
    /** 校验过的刷卡器 KSN */
    public static String ksn;
    public static String lastUnpluggedKsn;
    public static SwiperState swiperState;
    /**
     * Values for the session; clear empties the map in place, and the map object itself never
     * changes.
     */
    public static final Map<String, String> params = new HashMap<String, String>();
    public static final Settings settings = new Settings();
    /** 会话的商户 (收银台服务器据 secret 答出): 商户信息, 商户号与终端号, 结算账户, 登录手机号 */
    public static MerchantInfo merchantInfo;
    public static MerchantInfo merchant;
    public static MerchantInfo settleAccount;
    public static MerchantInfo userInfo;
    public static String merchantName;
    public static ScreenDensity screenDensity = ScreenDensity.OTHER;

    public static class Keys {
        public static final String KSN = "ksn";
    }

    public static class Settings {
        /** 设备库文件名的前缀 */
        public String databasePrefix = "fenvetix";
    }

    public enum ScreenDensity {
        MDPI, HDPI, XHDPI, OTHER
    }

    /**
     * 结束会话
     */
    public static void clear() {
        // ApiClient then sends an empty secret and this counts as logged out.
        secret = null;
        loginName = null;
        merchantInfo = merchant = settleAccount = userInfo = null;
        merchantName = null;
        params.clear();
    }
}
