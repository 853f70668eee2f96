/*
 * Holds the data of one card read and turns the reader's callbacks into a blocking call. readCard
 * and readPin each make a fresh Reader, register it on the current SwiperManager, start the
 * operation and wait on its latch. The first ending callback releases the wait with either null or
 * an error message. A message, or a wait longer than READ_TIMEOUT, is thrown as an Exception.
 * Because each call makes its own Reader, a callback from an earlier read cannot release a later
 * one.
 */
package com.fenvetix.cashier.swiper;

import com.fenvetix.android.swiper.SwiperBusType;
import com.fenvetix.android.swiper.SwiperController;
import com.fenvetix.android.swiper.SwiperDecodeResult;
import com.newland.mtype.module.common.emv.EmvTransInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 一次刷卡的数据: 卡类型, 输入方式 ("0" 磁条, "1" IC), KSN, 磁道, 密码块, 卡号, 密码块用的卡号字段, IC 卡的 EMV 结果。
 * initialize / readCard / readPin 在工作线程上经连好的 SwiperManager 读卡和密码, 读完才返回, 出错或超时抛出。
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

    /**
     * Resets every field to null or false, so a new read never shows card data left over from the
     * previous one.
     */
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

    /**
     * The getter and setter names differ: the card number is read with getCardNumber and written
     * with setCardNo.
     */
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

    /** 等刷卡或输密码的最长时间 (秒) */
    private static final int READ_TIMEOUT = 60;

    /**
     * Clears this object before handing it to the SwiperManager instance through
     * setTransactionData.
     */
    public void initialize() {
        clear();
        SwiperManager.peekInstance().setTransactionData(this);
    }

    public void readCard() throws Exception {
        readCard("");
    }

    /**
     * amount goes straight to startSwipe; the no-argument overload passes an empty string.
     */
    public void readCard(String amount) throws Exception {
        SwiperManager swiper = SwiperManager.peekInstance();
        Reader reader = new Reader();
        // The transaction data and the listener are both set before startSwipe, so an early event
        // of this read cannot arrive while no Reader is registered.
        swiper.setTransactionData(this);
        swiper.setDeviceListener(reader);
        // The same sixty seconds is given to the reader as a string and used by Reader.await, so
        // both waits have the same length.
        swiper.setSwiperParameter(String.valueOf(READ_TIMEOUT));
        swiper.startSwipe(amount);
        reader.await();
    }

    /**
     * Only the PIN listener is replaced here; the transaction data stays as initialize or readCard
     * last set it.
     */
    public void readPin() throws Exception {
        SwiperManager swiper = SwiperManager.peekInstance();
        Reader reader = new Reader();
        swiper.setPinListener(reader);
        swiper.startPinInput();
        reader.await();
    }

    /**
     * 等刷卡器的一个结果
     */
    private static class Reader implements SwiperDeviceListener, SwiperPinListener {
        /**
         * The count is one, so the first call to finish releases await. Later calls to finish
         * leave the latch at zero.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * null means the operation ended without error.
         */
        private String error;

        void await() throws Exception {
            // On timeout this throws at once. A callback that arrives afterwards changes only this
            // Reader, which is no longer in use.
            if (!done.await(READ_TIMEOUT, TimeUnit.SECONDS)) {
                throw new Exception("刷卡超时");
            }
            if (error != null) {
                throw new Exception(error);
            }
        }

        private void finish(String message) {
            // error is written before countDown. The latch's ordering guarantee makes the value
            // visible to the thread returning from await.
            error = message;
            done.countDown();
        }

        /**
         * Progress events such as plugging, waiting and decoding start leave the latch alone; only
         * ending events call finish.
         */
        public void onDevicePlugged() {
        }

        public void onDeviceUnplugged() {
            finish("刷卡器已断开");
        }

        public void onNoDeviceDetected() {
            finish("没有连接刷卡器");
        }

        public void onWaitingForCardSwipe() {
        }

        public void onCardSwipeDetected() {
        }

        public void onDecodingStart() {
        }

        /**
         * The details of the decode result are dropped, and the caller sees only a fixed message.
         */
        public void onDecodeError(SwiperDecodeResult result) {
            finish("读卡失败, 请重新刷卡");
        }

        public void onError(int errorCode, String message) {
            finish(message);
        }

        public void onInterrupted() {
            finish("刷卡已取消");
        }

        public void onTimeout() {
            finish("刷卡超时");
        }

        /**
         * A success ends the wait, but the Reader keeps none of the decoded values passed in.
         */
        public void onDecodeCompleted(String info, String ksn, String track, int track1Length, int track2Length,
                                      int track3Length, String encryptedData, String maskedPan, String expiryDate,
                                      String cardHolderName) {
            finish(null);
        }

        public void onPhysicalDeviceInserted(SwiperBusType busType) {
        }

        public void onPhysicalDeviceRemoved(SwiperBusType busType) {
        }

        /**
         * Ends the wait as a success whatever result holds; pinBlock and pan are not kept by the
         * Reader.
         */
        public void onPinInputCompleted(SwiperController controller, String pinBlock, String pan, int result) {
            finish(null);
        }

        public void onWaitingForPinEnter(SwiperController controller) {
        }
    }
}
