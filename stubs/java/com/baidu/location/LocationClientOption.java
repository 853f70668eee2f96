package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's request options (a location service, not served).
 */
public class LocationClientOption {
    boolean needAddress;

    /**
     * Only stored here; no fix carries an address either way.
     */
    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
