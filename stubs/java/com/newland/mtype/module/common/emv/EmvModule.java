package com.newland.mtype.module.common.emv;

/** Stand-in for the Newland ME-series card reader SDK (a device SDK that no registry serves): the EMV module. */
public class EmvModule {
    /**
     * The AID and CA key calls keep nothing in this stub, unlike the SDK, which loads them into
     * the reader.
     */
    public void addAID(AIDConfig config) {
    }

    public void deleteAID(byte[] aid) {
    }

    public void clearAllAID() {
    }

    public void addCAPublicKey(byte[] rid, CAPublicKey key) {
    }

    public void deleteCAPublicKey(byte[] rid, int index) {
    }

    public void clearAllCAPublicKey(byte[] rid) {
    }

    public EmvTransController getEmvTransController(EmvControllerListener listener) {
        return new EmvTransController(listener);
    }
}
