package com.newland.mtype.module.common.emv;

import com.newland.me.MESeriesDriver;
import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

/** Stand-in for the Newland ME-series card reader SDK (a device SDK that no registry serves): the contactless module; it reads the card set on the stand-in reader. */
public class QPBOCModule {
    public EmvTransInfo startQPBOC(Integer tradeType, Integer tradeSubType, BigDecimal amount, Integer timeout,
                                   TimeUnit unit) {
        return new EmvTransInfo(MESeriesDriver.cardNo);
    }
}
