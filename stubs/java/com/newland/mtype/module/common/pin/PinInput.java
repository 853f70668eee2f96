package com.newland.mtype.module.common.pin;

import com.newland.me.MESeriesDriver;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.event.DeviceEventListener;
import java.util.concurrent.TimeUnit;

/** Stand-in for the Newland ME-series card reader SDK (a device SDK that no registry serves): the PIN pad; it answers the PIN block and random number set on the stand-in reader, or times out when none is set. */
public class PinInput {
    /**
     * Answers at once and ignores the length limit and timeout; the SDK waits for keypad entry.
     */
    public void startPinInputWithNonBlock(int maxLength, Integer timeout, TimeUnit unit,
                                          DeviceEventListener<PinInputEvent> listener) {
        byte[] pin = MESeriesDriver.pinBlock;
        listener.onEvent(pin == null ? new PinInputEvent(new ProcessTimeoutException(), null, null, 0)
                : new PinInputEvent(null, MESeriesDriver.random, pin, MESeriesDriver.pinLength), null);
    }

    public void cancelPinInput() {
    }
}
