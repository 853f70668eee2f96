package com.newland.mtype.module.common.pin;

import com.newland.mtype.event.DeviceEvent;

/** Stand-in for the Newland ME-series card reader SDK (a device SDK that no registry serves): a PIN entry ended. */
public class PinInputEvent implements DeviceEvent {
    private final Exception exception;
    private final byte[] random;
    private final byte[] pin;
    private final int length;

    public PinInputEvent(Exception exception, byte[] random, byte[] pin, int length) {
        this.exception = exception;
        this.random = random;
        this.pin = pin;
        this.length = length;
    }

    /**
     * Always false in this stub; the SDK reports here a PIN entry the user cancelled.
     */
    public boolean isUserCanceled() {
        return false;
    }

    public boolean isSuccess() {
        return exception == null;
    }

    public boolean isFailed() {
        return exception != null;
    }

    public Exception getException() {
        return exception;
    }

    public byte[] getRandomNum() {
        return random;
    }

    public byte[] getEncrypPin() {
        return pin;
    }

    public int getInputLen() {
        return length;
    }
}
