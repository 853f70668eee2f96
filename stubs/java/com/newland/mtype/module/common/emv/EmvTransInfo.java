package com.newland.mtype.module.common.emv;

/** Stand-in for the Newland ME-series card reader SDK (a device SDK that no registry serves): what an EMV run read from the IC card. */
public class EmvTransInfo {
    private final String cardNo;

    public EmvTransInfo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardNo() {
        return cardNo;
    }
}
