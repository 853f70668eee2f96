package com.newland.mtypex.audioport;

import com.cswiper.driver.CSwiperController;
import com.newland.mtype.conn.DeviceConnParams;

/** Stand-in for the Newland ME-series card reader SDK (a device SDK that no registry serves): a reader on the audio port. */
public class AudioPortV100ConnParams implements DeviceConnParams {
    public AudioPortV100ConnParams(CSwiperController.CSwiperStateChangedListener listener) {
    }
}
