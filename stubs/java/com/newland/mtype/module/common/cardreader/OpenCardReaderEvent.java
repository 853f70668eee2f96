package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEvent;

/** Stand-in for the Newland ME-series card reader SDK (a device SDK that no registry serves): a card was presented, or not. */
public class OpenCardReaderEvent implements DeviceEvent {
    private final Exception exception;
    private final ModuleType[] readers;

    public OpenCardReaderEvent(Exception exception, ModuleType[] readers) {
        this.exception = exception;
        this.readers = readers;
    }

    public Exception getException() {
        return exception;
    }

    public ModuleType[] getOpenedCardReaders() {
        return readers;
    }

    /**
     * Always false in this stub; the SDK reports here a read the user cancelled.
     */
    public boolean isUserCanceled() {
        return false;
    }

    public boolean isSuccess() {
        return exception == null;
    }
}
