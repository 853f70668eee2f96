package com.newland.mtype.module.common.security;

import com.newland.me.MESeriesDriver;
import com.newland.mtype.DeviceInfo;

/** Stand-in for the Newland ME-series card reader SDK (a device SDK that no registry serves): the security module; it answers the KSN set on the stand-in reader. */
public class SecurityModule {
    public DeviceInfo getDeviceInfo() {
        return new DeviceInfo(MESeriesDriver.ksn);
    }
}
