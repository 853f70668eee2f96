package com.newland.mtype.module.common.cardreader;

import com.newland.me.MESeriesDriver;
import com.newland.mtype.ModuleType;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.swiper.TradeShowMsg;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Stand-in for the Newland ME-series card reader SDK (a device SDK that no registry serves): the card reader module. The card set on the stand-in reader is presented when one of the opened readers takes it; with none, the read times out. */
public class CardReader {
    /**
     * Answers at once on the calling thread and ignores the timeout, prompt and amount; the SDK
     * waits up to the timeout for a card.
     */
    public void openCardReader(ModuleType[] types, Integer timeout, TimeUnit unit, TradeShowMsg msgType, String msg,
                               BigDecimal amount, String fullScreenMsg, DeviceEventListener<OpenCardReaderEvent> listener) {
        ModuleType card = MESeriesDriver.card;
        if (card != null && Arrays.asList(types).contains(card)) {
            listener.onEvent(new OpenCardReaderEvent(null, new ModuleType[] {card}), null);
        } else {
            listener.onEvent(new OpenCardReaderEvent(new ProcessTimeoutException(), null), null);
        }
    }

    /**
     * Empty here, so nothing is stopped; in the SDK it ends a read in progress.
     */
    public void cancelCardRead() {
    }
}
