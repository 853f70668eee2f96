package com.cswiper.driver;

/**
 * Stand-in for the CSwiper audio-jack driver (a device SDK that no registry serves): only the listener type and decode
 * result that the Newland audio-port connection takes.
 */
public class CSwiperController {
    public enum DecodeResult {
        DECODE_SWIPE_FAIL, DECODE_CRC_ERROR, DECODE_COMM_ERROR, DECODE_UNKNOWN_ERROR
    }

    public interface CSwiperStateChangedListener {
        void onDecodeError(DecodeResult result);

        void onDevicePlugged();

        void onDeviceReady();

        void onDeviceUnplugged();

        void onError(int code, String message);

        void onInterrupted();

        void onNoDeviceDetected();

        void onReceivedData(byte[] data, int length);

        void onTimeout(int timeout);

        void onWaitingForDevice();
    }
}
