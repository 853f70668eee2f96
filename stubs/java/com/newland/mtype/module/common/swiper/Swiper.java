package com.newland.mtype.module.common.swiper;

import com.newland.me.MESeriesDriver;

/** Stand-in for the Newland ME-series card reader SDK (a device SDK that no registry serves): the magnetic stripe module. It reads the card number and tracks set on the stand-in reader as the reader gives them: the PAN masked (first 6 and last 4 digits, E between), tracks 2 and 3 as one block, expiry and service code from track 2. */
public class Swiper {
    public ReadSwiperResult readTrack(SwiperReadModel[] models, byte[] key) {
        ReadSwiperResult result = new ReadSwiperResult();
        String no = MESeriesDriver.cardNo;
        StringBuilder pan = new StringBuilder(no.substring(0, 6));
        for (int i = 10; i < no.length(); i++) {
            pan.append('E');
        }
        result.pan = pan.append(no.substring(no.length() - 4)).toString();
        String track1 = MESeriesDriver.track1;
        String track2 = MESeriesDriver.track2;
        String track3 = MESeriesDriver.track3 == null ? "" : MESeriesDriver.track3;
        result.firstTrack = track1 == null ? null : track1.getBytes();
        result.firstLength = track1 == null ? 0 : track1.length();
        result.secondThirdTrack = (track2 + track3).getBytes();
        result.secondLength = track2.length();
        result.thirdLength = track3.length();
        String data = track2.substring(track2.indexOf('=') + 1);
        result.expiryDate = data.substring(0, 4);
        result.serviceCode = data.substring(4, 7);
        result.ksn = hex(MESeriesDriver.ksn);
        result.random = MESeriesDriver.random;
        return result;
    }

    private static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
