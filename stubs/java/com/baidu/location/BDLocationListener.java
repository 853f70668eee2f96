package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener (a location service, not served).
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
