package com.newland.mtype.module.common.emv;

/** Stand-in for the Newland ME-series card reader SDK (a device SDK that no registry serves): an EMV parameter type. */
public class SecondIssuanceRequest {
}
