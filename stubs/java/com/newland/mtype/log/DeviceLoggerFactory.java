package com.newland.mtype.log;

/** Stand-in for the Newland ME-series card reader SDK (a device SDK that no registry serves): its log. */
public class DeviceLoggerFactory {
    public static DeviceLogger getLogger(Class<?> type) {
        return new DeviceLogger(type.getSimpleName());
    }
}
