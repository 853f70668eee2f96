package com.newland.mtype.module.common.emv;

import com.newland.me.MESeriesDriver;
import java.math.BigDecimal;

/** Stand-in for the Newland ME-series card reader SDK (a device SDK that no registry serves): runs EMV on the IC card set on the stand-in reader: it asks to go online, then finishes. */
public class EmvTransController {
    private final EmvControllerListener listener;

    EmvTransController(EmvControllerListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores trade type, amount and flag and calls back on the calling thread, unlike the SDK,
     * which runs the EMV steps with the card.
     */
    public void startEmv(Integer tradeType, Integer tradeSubType, BigDecimal amount, Boolean flag) {
        EmvTransInfo info = new EmvTransInfo(MESeriesDriver.cardNo);
        try {
            listener.onRequestOnline(this, info);
            listener.onEmvFinished(true, info);
        } catch (Exception e) {
            listener.onError(this, e);
        }
    }

    public void secondIssuance(SecondIssuanceRequest request) {
        try {
            listener.onEmvFinished(true, new EmvTransInfo(MESeriesDriver.cardNo));
        } catch (Exception e) {
            listener.onError(this, e);
        }
    }

    /**
     * Both cancel calls do nothing here, unlike the SDK, which stops a running EMV flow.
     */
    public void cancelEmv() {
    }

    public void cancelEmv(boolean downgrade) {
    }
}
