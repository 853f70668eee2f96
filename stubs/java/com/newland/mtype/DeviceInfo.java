package com.newland.mtype;

/** Stand-in for the Newland ME-series card reader SDK (a device SDK that no registry serves): the reader's identity. */
public class DeviceInfo {
    private final String ksn;

    public DeviceInfo(String ksn) {
        this.ksn = ksn;
    }

    public String getKsn() {
        return ksn;
    }
}
