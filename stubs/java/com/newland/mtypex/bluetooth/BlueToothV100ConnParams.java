package com.newland.mtypex.bluetooth;

import com.newland.mtype.conn.DeviceConnParams;

/** Stand-in for the Newland ME-series card reader SDK (a device SDK that no registry serves): a reader over Bluetooth. */
public class BlueToothV100ConnParams implements DeviceConnParams {
    private final String address;

    public BlueToothV100ConnParams(String address) {
        this.address = address;
    }

    /**
     * Ignored here; the SDK uses it to choose an insecure Bluetooth link.
     */
    public void setUsingInsecure(boolean insecure) {
    }

    public String getAddress() {
        return address;
    }
}
