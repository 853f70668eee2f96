// Stand-in for UMeng Social SDK 6.0.x (com.umeng.socialize), a share service that no registry serves: holds the
// WeChat app keys that the host sets.
package com.umeng.socialize;

public class PlatformConfig {
    static String weixinAppId;
    static String weixinAppSecret;

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
        weixinAppSecret = appSecret;
    }
}
