/*
 * Builds a location client that asks for address details with each fix; it is returned unstarted
 * and holds only this option.
 */
package com.lanvitor.android.sdk.auction.util;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {
    /**
     * 要城市地址的定位客户端
     */
    public static LocationClient getLocationClient(Context context) {
        // The application context keeps the client from holding on to an activity.
        LocationClient client = new LocationClient(context.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        client.setLocOption(option);
        return client;
    }
}
