package com.newland.mtype.event;

/** Stand-in for the Newland ME-series card reader SDK (a device SDK that no registry serves): an event from the reader. */
public interface DeviceEvent {
}
