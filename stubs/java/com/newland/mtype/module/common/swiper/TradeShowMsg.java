package com.newland.mtype.module.common.swiper;

/** Stand-in for the Newland ME-series card reader SDK (a device SDK that no registry serves): a swiper constant. */
public enum TradeShowMsg {
    DEFAULT_MSG, FULLSCREEN_MSG
}
