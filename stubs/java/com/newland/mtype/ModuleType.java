package com.newland.mtype;

/** Stand-in for the Newland ME-series card reader SDK (a device SDK that no registry serves): the reader's modules. */
public enum ModuleType {
    COMMON_SECURITY, COMMON_CARDREADER, COMMON_PININPUT, COMMON_NCCARD, COMMON_EMV, COMMON_SWIPER, COMMON_ICCARD,
    COMMON_DEVICEMANAGER
}
