/*
 * Reports share events to the SDK's StatsCallback service and tags share URLs with their channel;
 * each report is skipped without notice when no logger or no StatsCallback is registered.
 */
package com.lanvitor.sharelibrary.util;

import android.content.Context;

import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.stats.StatsCallback;
import com.lanvitor.sysmsglib.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ShareHelper {
    /**
     * With a url, the event key also goes into the params as typeId beside shareUrl; a null url
     * reports the key with null params.
     */
    public static void shareByType(Context context, String key, String shareURL) {
        if (shareURL != null) {
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("typeId", key);
            hashMap.put("shareUrl", shareURL);
            if (Sdk.getLogger() != null && Sdk.getLogger().getService(StatsCallback.class) != null) {
                Sdk.getLogger().getService(StatsCallback.class).report(context, key, hashMap);
            }
        } else {
            if (Sdk.getLogger() != null && Sdk.getLogger().getService(StatsCallback.class) != null) {
                Sdk.getLogger().getService(StatsCallback.class).report(context, key, null);
            }
        }
    }

    public static void shareWithParams(Context context, Map<String, String> params, String key) {
        if (Sdk.getLogger() != null && Sdk.getLogger().getService(StatsCallback.class) != null) {
            Sdk.getLogger().getService(StatsCallback.class).report(context, key, params);
        }
    }

    /**
     * 将分享渠道名字拼在url后面
     * @param channel 分享渠道
     */
    public static String appendShareChannel(String url, String channel) {
        // A url that StringUtils.isBlank reports blank is returned as given. Example: "a/b"
        // becomes "a/b?sharechannel=wx", "a/b?x=1" becomes "a/b?x=1&sharechannel=wx", and "a/b?"
        // becomes "a/b?sharechannel=wx" with no ampersand, because its first '?' is the last
        // character.
        if(!StringUtils.isBlank(url)) {
            if(!url.contains("?")) {
                url += "?";
            }
            if(url.indexOf("?") == url.length() -1){
                url += "sharechannel=" + channel;
            } else {
                url += "&sharechannel=" + channel;
            }
        }
        return url;
    }

}
