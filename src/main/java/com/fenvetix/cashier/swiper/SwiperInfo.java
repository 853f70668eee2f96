package com.fenvetix.cashier.swiper;

import com.newland.mtype.module.common.emv.EmvTransInfo;

/**
 * 一次刷卡的数据: 卡类型, 输入方式 ("0" 磁条, "1" IC), KSN, 磁道, 密码块, 卡号, 密码块用的卡号字段, IC 卡的 EMV 结果
 */
public class SwiperInfo {
    public enum CardType {
        MSC, ICCard
    }

    private CardType cardType;
    private String entryMode;
    private String ksn;
    private String track1;
    private String track2;
    private String pinBlock;
    private String cardNo;
    private String formattedPan;
    private EmvTransInfo emvTransInfo;
    private boolean emvSuccess;

    public void clear() {
        cardType = null;
        entryMode = ksn = track1 = track2 = pinBlock = cardNo = formattedPan = null;
        emvTransInfo = null;
        emvSuccess = false;
    }

    public CardType getCardType() {
        return cardType;
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    public String getEntryMode() {
        return entryMode;
    }

    public void setEntryMode(String entryMode) {
        this.entryMode = entryMode;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public String getTrack1() {
        return track1;
    }

    public void setTrack1(String track1) {
        this.track1 = track1;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getPinBlock() {
        return pinBlock;
    }

    public void setPinBlock(String pinBlock) {
        this.pinBlock = pinBlock;
    }

    public String getCardNumber() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getFormattedPan() {
        return formattedPan;
    }

    public void setFormattedPan(String formattedPan) {
        this.formattedPan = formattedPan;
    }

    public EmvTransInfo getEmvTransInfo() {
        return emvTransInfo;
    }

    public void setEmvTransInfo(EmvTransInfo emvTransInfo) {
        this.emvTransInfo = emvTransInfo;
    }

    public boolean isEmvSuccess() {
        return emvSuccess;
    }

    public void setEmvSuccess(boolean emvSuccess) {
        this.emvSuccess = emvSuccess;
    }
}
