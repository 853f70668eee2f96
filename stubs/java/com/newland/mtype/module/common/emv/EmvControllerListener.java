package com.newland.mtype.module.common.emv;

/** Stand-in for the Newland ME-series card reader SDK (a device SDK that no registry serves): hears an EMV run. */
public interface EmvControllerListener {
    void onRequestSelectApplication(EmvTransController controller, EmvTransInfo info) throws Exception;

    void onRequestTransferConfirm(EmvTransController controller, EmvTransInfo info) throws Exception;

    void onRequestPinEntry(EmvTransController controller, EmvTransInfo info) throws Exception;

    void onRequestOnline(EmvTransController controller, EmvTransInfo info) throws Exception;

    void onFallback(EmvTransInfo info) throws Exception;

    void onError(EmvTransController controller, Exception e);

    void onEmvFinished(boolean success, EmvTransInfo info) throws Exception;
}
