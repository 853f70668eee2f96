package com.newland.mtype;

import android.content.Context;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;

/** Stand-in for the Newland ME-series card reader SDK (a device SDK that no registry serves): connects a reader. */
public interface DeviceDriver {
    Device connect(Context context, DeviceConnParams params, DeviceEventListener<ConnectionCloseEvent> closeListener)
            throws Exception;
}
