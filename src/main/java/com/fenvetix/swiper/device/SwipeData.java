/*
 * Plain mutable holder with no checks. Each field stays null or 0 until its setter runs, and one
 * object may carry only the swipe fields or only the PIN fields, so code that reads it should test
 * the fields it needs.
 */
package com.fenvetix.swiper.device;

/**
 * One read of the reader: the magnetic stripe data of a swipe, or the encrypted PIN of a PIN entry. Tracks, KSN and
 * random number are hex strings.
 */
public class SwipeData {
    private String ksn;
    /**
     * The second and third tracks share this one string, while their lengths are kept as two
     * separate numbers.
     */
    private String secondThirdTrackData;
    private String firstTrackData;
    private String randomNumber;
    private String encryptedPin;
    private String maskedPan;
    private String validateDate;
    /**
     * The lengths are stored apart from the hex strings and are not derived from them, so the
     * matching setters must be kept in step.
     */
    private int firstTrackLength;
    private int secondTrackLength;
    private int thirdTrackLength;
    private int pinLength;

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public String getSecondThirdTrackData() {
        return secondThirdTrackData;
    }

    public void setSecondThirdTrackData(String secondThirdTrackData) {
        this.secondThirdTrackData = secondThirdTrackData;
    }

    public String getFirstTrackData() {
        return firstTrackData;
    }

    public void setFirstTrackData(String firstTrackData) {
        this.firstTrackData = firstTrackData;
    }

    public String getRandomNumber() {
        return randomNumber;
    }

    public void setRandomNumber(String randomNumber) {
        this.randomNumber = randomNumber;
    }

    public String getEncryptedPin() {
        return encryptedPin;
    }

    public void setEncryptedPin(String encryptedPin) {
        this.encryptedPin = encryptedPin;
    }

    public String getMaskedPan() {
        return maskedPan;
    }

    public void setMaskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
    }

    public String getValidateDate() {
        return validateDate;
    }

    public void setValidateDate(String validateDate) {
        this.validateDate = validateDate;
    }

    public int getFirstTrackLength() {
        return firstTrackLength;
    }

    public void setFirstTrackLength(int firstTrackLength) {
        this.firstTrackLength = firstTrackLength;
    }

    public int getSecondTrackLength() {
        return secondTrackLength;
    }

    public void setSecondTrackLength(int secondTrackLength) {
        this.secondTrackLength = secondTrackLength;
    }

    public int getThirdTrackLength() {
        return thirdTrackLength;
    }

    public void setThirdTrackLength(int thirdTrackLength) {
        this.thirdTrackLength = thirdTrackLength;
    }

    public int getPinLength() {
        return pinLength;
    }

    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
    }
}
