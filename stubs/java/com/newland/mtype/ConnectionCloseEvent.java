package com.newland.mtype;

import com.newland.mtype.event.DeviceEvent;

/** Stand-in for the Newland ME-series card reader SDK (a device SDK that no registry serves): the connection closed. */
public class ConnectionCloseEvent implements DeviceEvent {
}
