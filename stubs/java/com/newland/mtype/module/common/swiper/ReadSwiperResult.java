package com.newland.mtype.module.common.swiper;

/** Stand-in for the Newland ME-series card reader SDK (a device SDK that no registry serves): a magnetic stripe read. */
public class ReadSwiperResult {
    public String pan;
    public byte[] firstTrack;
    public byte[] secondThirdTrack;
    public int firstLength;
    public int secondLength;
    public int thirdLength;
    public byte[] ksn;
    public byte[] random;
    public String serviceCode;
    public String expiryDate;

    /**
     * Always SUCCESS in this stub; the SDK can return FAILED for a swipe it could not read.
     */
    public SwipRespCode getResultCode() {
        return SwipRespCode.SUCCESS;
    }

    public String getPan() {
        return pan;
    }

    public int getFistTrackLen() {
        return firstLength;
    }

    public int getSecondTrackLen() {
        return secondLength;
    }

    public int getThirdTrackLen() {
        return thirdLength;
    }

    public byte[] getFirstTrackData() {
        return firstTrack;
    }

    public byte[] getSecondThirdTrackData() {
        return secondThirdTrack;
    }

    public byte[] getKsn() {
        return ksn;
    }

    public byte[] getRandom() {
        return random;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getValidateDate() {
        return expiryDate;
    }
}
