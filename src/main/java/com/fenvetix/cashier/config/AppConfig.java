package com.fenvetix.cashier.config;

import android.content.Context;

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
    public static final Map<String, String> params = new HashMap<String, String>();
    public static final Settings settings = new Settings();

    public static class Keys {
        public static final String KSN = "ksn";
    }

    public static class Settings {
        /** 设备库文件名的前缀 */
        public String databasePrefix = "fenvetix";
    }
}
