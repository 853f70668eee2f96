package com.newland.mtype.module.common.manage;

/** Stand-in for the Newland ME-series card reader SDK (a device SDK that no registry serves): the device manager module. */
public class DeviceManager {
    /**
     * Does nothing here, unlike the SDK, which resets the reader.
     */
    public void reset() {
    }
}
