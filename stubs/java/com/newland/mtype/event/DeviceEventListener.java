package com.newland.mtype.event;

import android.os.Handler;

/** Stand-in for the Newland ME-series card reader SDK (a device SDK that no registry serves): hears a reader event. */
public interface DeviceEventListener<T extends DeviceEvent> {
    void onEvent(T event, Handler handler);

    Handler getUIHandler();
}
