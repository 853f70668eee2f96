package com.newland.mtype.conn;

/** Stand-in for the Newland ME-series card reader SDK (a device SDK that no registry serves): how to reach a reader. */
public interface DeviceConnParams {
}
