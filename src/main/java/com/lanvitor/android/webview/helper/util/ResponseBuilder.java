/*
 * Serializes result maps to JSON text for replies to the page through the single shared converter,
 * and sends geo search intents to whatever map app is installed.
 */
package com.lanvitor.android.webview.helper.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Map;

/**
 * 回复页面的 JSON, 以及打开地图
 */
public class ResponseBuilder {
    private static final ResponseBuilder INSTANCE = new ResponseBuilder();

    public static ResponseBuilder getInstance() {
        return INSTANCE;
    }

    public String build(Map<Object, Object> result) {
        return TowerUtil.getJsonConverter().toJson(result);
    }

    /**
     * 用地图应用搜索 keyword
     */
    public static void openMap(Context context, String keyword) {
        // The keyword is URL-encoded into a geo:0,0 query, so a keyword containing spaces is sent
        // with %20 in their place.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(keyword)));
        // NEW_TASK lets this start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            TowerUtil.log("no map app for " + keyword);
        }
    }
}
