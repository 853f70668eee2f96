/*
 * Keeps one shared card-reader controller as a process-wide singleton, registers itself as that
 * controller's EMV, keyboard and state listener, and passes each callback on to at most one
 * device, PIN or EMV listener. On the way it records card data into one shared SwiperInfo: from
 * magnetic-stripe decodes, from PIN entry, and from chip online requests. Each start call clears
 * that SwiperInfo before a new read. The reader type is chosen at construction: first the given
 * type, then a type id stored in the default shared preferences, then USB. A successful
 * validateAndReadKsn caches the KSN and saves the current type as the new default. Most controller
 * calls are wrapped so exceptions are swallowed and a neutral value such as false, null, UNKNOWN
 * or an empty string is returned instead.
 */
package com.fenvetix.cashier.swiper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenvetix.android.swiper.ISwiperEmvListener;
import com.fenvetix.android.swiper.ISwiperKeyboardListener;
import com.fenvetix.android.swiper.ISwiperStateListener;
import com.fenvetix.android.swiper.SwiperBusType;
import com.fenvetix.android.swiper.SwiperController;
import com.fenvetix.android.swiper.SwiperControllerState;
import com.fenvetix.android.swiper.SwiperDecodeResult;
import com.fenvetix.android.swiper.SwiperType;
import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.devicestore.Device2;
import com.fenvetix.cashier.devicestore.DeviceType;
import com.fenvetix.cashier.util.StringUtils;
import com.fenvetix.cashier.pin.PinFormatter;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements all three controller listener interfaces, so the constructors can pass this one
 * instance to each listener setter.
 */
public class SwiperManager implements ISwiperEmvListener,
        ISwiperKeyboardListener, ISwiperStateListener {
    /**
     * Preference key under which saveDefaultSwiper stores a reader type id and loadDefaultSwiper
     * reads it back.
     */
    private static final String DEFAULT_SWIPER_KEY = "defaultSwiper";

    private SwiperController controller;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private static SwiperManager sInstance;
    private SwiperDeviceListener deviceListener;
    private static Context context;
    private List<SwiperType> supportedTypes = new ArrayList<SwiperType>();
    /**
     * Updated only when controller initialization does not throw, and saved as the default reader
     * by validateAndReadKsn.
     */
    private SwiperType currentType = SwiperType.UNKNOWN;
    private SwiperPinListener pinListener;

    /**
     * Per-transaction card data: cleared by the start methods, then filled by the decode,
     * PIN-input, online-request and EMV-finished callbacks.
     */
    private SwiperInfo transactionData = new SwiperInfo();

    /**
     * Cached KSN, set by validateAndReadKsn and reset to an empty string on unplug; readKsn
     * returns a fresh value without touching this field.
     */
    private String ksn="";

    public SwiperInfo getTransactionData() {
        return this.transactionData;
    }

    public void setTransactionData(SwiperInfo transactionData) {
        this.transactionData = transactionData;
    }

    private Device2 config;

    /**
     * Creates the Device2 lazily and, for an audio QV30E reader, overwrites its type and name on
     * every call. It returns null whenever the reported type is UNKNOWN, which includes the case
     * where getSwiperType caught an exception, even though a config object now exists.
     */
    public Device2 getConfig() {
        if (config == null) {
            config = new Device2();
        }

        if (getSwiperType() == SwiperType.QV30E) {
            this.config.setType(DeviceType.AUDIO);
            this.config.setName(AppConfig.AUDIO_DEVICE_NAME);
        }

        if (getSwiperType() == SwiperType.UNKNOWN) {
            return null;
        } else {
            return this.config;
        }
    }

    /**
     * The preferences and the controller must be set before initSwiper runs, and the listeners are
     * registered only after initialization.
     */
    private SwiperManager(Context ctx) {
        context = ctx;

        preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        preferencesEditor = preferences.edit();
        controller = SwiperController.getInstance(ctx);
        initSwiper(SwiperType.QV30E_USB);
        setDetectDeviceChange(true);
        controller.setSwiperEmvListener(this);
        controller.setSwiperStateListener(this);
        controller.setSwiperKeyboardListener(this);
    }

    /**
     * The preferences are read before initSwiper, because a null or UNKNOWN type makes initSwiper
     * fall back to loadDefaultSwiper.
     */
    private SwiperManager(Context ctx, SwiperType type) {
        context = ctx;

        preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        preferencesEditor = preferences.edit();
        controller = SwiperController.getInstance(ctx);
        initSwiper(type);
        setDetectDeviceChange(true);
        controller.setSwiperEmvListener(this);
        controller.setSwiperStateListener(this);
        controller.setSwiperKeyboardListener(this);
    }

    /**
     * Lazy and synchronized; once the instance exists, the context argument of later calls is
     * ignored.
     */
    public static synchronized SwiperManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SwiperManager(context);
        }
        return sInstance;
    }

    /**
     * The type is used only when the instance is first created; later calls return the existing
     * instance and leave its type unchanged.
     */
    public static synchronized SwiperManager getInstance(Context context,
            SwiperType type) {
        if (sInstance == null) {
            sInstance = new SwiperManager(context, type);
        }
        return sInstance;
    }

    /**
     * Returns null before the first getInstance and after destroyInstance; it never creates an
     * instance.
     */
    public static synchronized SwiperManager peekInstance() {
        return sInstance;
    }

    /**
     * Releases the controller, then drops the singleton, so the next getInstance builds a fresh
     * manager and fetches the controller again.
     */
    public static synchronized void destroyInstance() {
        if (sInstance != null && sInstance.controller != null) {
            sInstance.controller.destory();
        }
        sInstance = null;
    }

    /**
     * Passes one connect parameter built from the address, for example "btaddr:" followed by the
     * device address. The config is stored even when there is no controller.
     */
    public void setConfig(Device2 config) {
        if (controller != null) {
            controller.setConnectParams(new String[] { "btaddr:"
                    + config.getAddress() });
        }
        this.config = config;
    }

    /**
     * True only for the Bluetooth and USB QV30E types; the audio QV30E type and UNKNOWN give
     * false.
     */
    public boolean isBluetoothOrUsb() {
        SwiperType type = getSwiperType();
        return type == SwiperType.QV30E_BLUETOOTH
                || type == SwiperType.QV30E_USB;
    }

    /**
     * Also true for UNKNOWN and the audio type, not only for USB.
     */
    public boolean isNotBluetooth() {
        return getSwiperType() != SwiperType.QV30E_BLUETOOTH;
    }

    public List<SwiperType> getSupportedTypes() {
        return supportedTypes;
    }

    public SwiperController getController() {
        return controller;
    }

    public void setDeviceListener(SwiperDeviceListener deviceListener) {
        this.deviceListener = deviceListener;

    }

    public void setPinListener(SwiperPinListener pinListener) {
        this.pinListener = pinListener;
    }

    private SwiperEmvListener emvListener;

    public void setEmvListener(SwiperEmvListener emvListener) {
        this.emvListener = emvListener;
    }

    /**
     * Unlike setDeviceListener, which overwrites unconditionally, this keeps an already bound
     * listener when a different one is offered, and a null argument is ignored rather than
     * clearing the slot.
     */
    public void bindDeviceListener(SwiperDeviceListener listener) {
        if (listener == null)
        {
            return;
        }

        // only replaces the listener when none is set or it is the same one
        if (listener.equals(deviceListener) || deviceListener == null) {
            this.deviceListener = listener;
        }
    }

    public void cancelEmv(boolean flag) {
        controller.cancelEmv(flag);
    }

    /**
     * Clears the slot only when the caller passes the listener that is currently bound, so a
     * caller holding an older listener cannot remove a newer one.
     */
    public void removeDeviceListener(SwiperDeviceListener listener) {
        if (listener == null) {
            return;
        }

        if (listener.equals(deviceListener)) {
            this.deviceListener = null;
        }
    }

    public void removePinListener(SwiperPinListener pinListener) {
        if (pinListener == null) {
            return;
        }

        if (pinListener.equals(this.pinListener)) {
            this.pinListener = null;
        }
    }

    public void removeEmvListener(SwiperEmvListener listener) {
        if (listener == null) {
            return;
        }

        if (listener.equals(emvListener)) {
            this.emvListener = null;
        }
    }

    /**
     * Fallback example: if the stored id is missing or not in the controller's supported map,
     * loadDefaultSwiper gives UNKNOWN and USB is used. If initialization throws, the method
     * returns false and currentType keeps its previous value.
     */
    public boolean initSwiper(SwiperType type) {
        if (type == SwiperType.UNKNOWN || type == null) {
            // 未指定刷卡器类型时，获取默认刷卡器类型
            type = loadDefaultSwiper();
            if (type == SwiperType.UNKNOWN) {

                type = SwiperType.QV30E_USB;

            }
        }
        boolean isInitSwiper = false;
        try {
            controller.initialization(type);
            currentType = type;
            Log.e("SwiperController ", controller.getSwiperType().toString());
            isInitSwiper = true;
        } catch (Exception e) {

        }

        return isInitSwiper;
    }

    public boolean validateType() {
        boolean isValidate = false;
        try {
            isValidate = controller.validateSwiperType();
        } catch (Exception e) {
        }

        return isValidate;
    }

    /**
     * On success the KSN is uppercased, published to AppConfig.ksn and cached, and the current
     * type is saved as the default reader. Any exception yields false and leaves the saved default
     * alone.
     */
    public boolean validateAndReadKsn() {

        boolean isSupportedSwiper = false;
        try {
            isSupportedSwiper = controller.validateSwiperType();

            if (isSupportedSwiper) {
                ksn = controller.getKsnByValidateResult();
                if (ksn != null) {
                    ksn = ksn.toUpperCase();
                }
                AppConfig.ksn = ksn;

                saveDefaultSwiper(currentType);
            }
        } catch (Exception e) {

        }
        return isSupportedSwiper;
    }

    /**
     * A USB reader counts as ready whenever a controller exists. Every other type, including
     * UNKNOWN, also needs a non-empty KSN read fresh from the device.
     */
    public boolean isReady() {
        boolean ret = true;

        if (controller == null) {
            ret = false;
        } else {
            if (getSwiperType() != SwiperType.QV30E_USB) {
                String ksn = readKsn();

                if (ksn == null || ksn.length() == 0) {
                    ret = false;
                }
            }
        }

        return ret;
    }

    /**
     * Does nothing when no device is present, so it can be called even if no PIN entry is running.
     */
    public void cancelPinInput() {
        if (controller != null && controller.isDevicePresent()) {
            controller.cancelPininput();
        }
    }

    public void cancelCardRead() {
        if (controller != null && controller.isDevicePresent()) {
            controller.cancelCardRead();
        }
    }

    public boolean isTypeMatched() {

        return (controller != null && controller
                .isSwiperTypeMatched());

    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    /**
     * Clears the previous data and stops any running read before starting the magnetic-stripe
     * module only, with the given amount.
     */
    public void startSwipe(String amount) {

        transactionData.clear();//清空上次数据

        if (controller != null) {
            stopSwiper();
            controller.startSwiper(amount, new ModuleType[] {
                    ModuleType.COMMON_SWIPER, });
        }
    }

    /**
     * Also enables the IC card module, so inserting a chip card leads to the EMV callbacks below
     * instead of onDecodeCompleted.
     */
    public void startSwipeWithIcc(String amount) {
        transactionData.clear();
        if (controller != null) {
            stopSwiper();
            controller.startSwiper(amount, new ModuleType[] {
                    ModuleType.COMMON_SWIPER, ModuleType.COMMON_ICCARD, });
        }
    }

    /**
     * Unlike startSwipe, this neither stops a running read first nor passes an amount or module
     * list; a failure is swallowed silently.
     */
    public void startSwiping() {
        try {
            transactionData.clear();
            controller.startSwiper();
        } catch (Exception e) {
        }
    }

    public void startSwipeWith(String amount) {
        try {
            transactionData.clear();//清空上次数据
            controller.startSwiper(amount);
        } catch (Exception e) {
        }
    }

    public void startPinInput() {
        try {
            controller.startInputPIN();
        } catch (Exception e) {
        }
    }

    /**
     * Always sets start parameter id 1. The caller's value is used only for Bluetooth readers;
     * every other type, including UNKNOWN, is sent the string "1".
     */
    public void setSwiperParameter(String pinEntryTimeoutInSecond) {
        if (getSwiperType() == SwiperType.QV30E_BLUETOOTH) {
            setStartParameter(1,
                    pinEntryTimeoutInSecond);
        } else {
            setStartParameter(1, "1");
        }
    }

    public void setStartParameter(int id, Object obj) {
        try {
            controller.setStartParameter(id, obj);
        } catch (Exception e) {
        }
    }

    public void stopSwiper() {
        try {
            controller.stopSwiper();
        } catch (Exception e) {
        }
    }

    public void deleteSwiper() {
        if (controller != null) {
            controller.deleteSwiper();
        }
    }

    public boolean isDevicePresent() {
        return controller != null && controller.isDevicePresent();
    }

    public boolean isPhysicalDevicePresent(SwiperBusType busType) {
        return controller != null && controller.isPhysicalDevicePresent(busType);
    }

    /**
     * Returns null when the controller is missing or the call throws.
     */
    public SwiperControllerState getSwiperState() {
        SwiperControllerState state = null;
        try {
            state = controller.getSwiperState();
        } catch (Exception e) {

        }

        return state;
    }

    public void setDetectDeviceChange(boolean isDetectDeviceChange) {

        try {
            controller.setDetectDeviceChange(isDetectDeviceChange);
        } catch (Exception e) {

        }
    }

    public boolean isDeviceChangeDetected() {
        return controller != null
                && controller.detectDeviceChange();
    }

    /**
     * 读取刷卡器ksn
     *
     * @return 刷卡器ksn，读取失败时为空字符串
     */
    public String readKsn() {
        // The result may be null if the controller returns null, which isReady checks for. It is
        // not written to the ksn field.
        String ksn = "";

        try {

            ksn = controller.getSwiperKsn();

        } catch (Exception e) {
            ksn = "";

        }

        return ksn;
    }

    /**
     * commit writes synchronously, so the default is stored before this returns.
     */
    public void saveDefaultSwiper(SwiperType type) {
        preferencesEditor.putString(DEFAULT_SWIPER_KEY, type.getId());
        preferencesEditor.commit();
    }

    /**
     * A missing key reads as UNKNOWN's id. An id absent from the controller's supported map, or a
     * missing controller, also gives UNKNOWN.
     */
    public SwiperType loadDefaultSwiper() {
        String name = preferences.getString(DEFAULT_SWIPER_KEY,
                SwiperType.UNKNOWN.getId());

        SwiperType type = null;

        if (controller != null) {
            type = controller.getSupportedSwiperMap().get(name);
        }

        return type == null ? SwiperType.UNKNOWN : type;
    }

    /**
     * Falls back to UNKNOWN when the controller call throws, for example when there is no
     * controller.
     */
    public SwiperType getSwiperType() {
        SwiperType swiperType;
        try {
            swiperType = controller.getSwiperType();
        } catch (Exception e) {
            swiperType = SwiperType.UNKNOWN;
        }

        return swiperType;
    }

    public void resetScreen() {
        try {
            controller.resetScreen();
        } catch (Exception e) {
        }
    }

    /**
     * This and each device callback below are dropped silently when no device listener is bound.
     */
    @Override
    public void onDevicePlugged(SwiperController swiperController) {
        if (deviceListener != null) {
            deviceListener.onDevicePlugged();
        }
    }

    /**
     * Set to false on unplug and on the EMV connection-failure error; it becomes true only through
     * setConnected.
     */
    private boolean connected;

    public boolean getConnected() {
        return connected;
    }

    public void setConnected(boolean isConnected) {
        connected = isConnected;
    }

    @Override
    public void onDeviceUnplugged(SwiperController swiperController) {
        // After the KSN is cleared, onRequestOnline records an empty KSN until validateAndReadKsn
        // runs again.
        connected = false;
        if (!StringUtils.isEmpty(ksn)) {
            // 记录拔出刷卡器时的ksn
            AppConfig.lastUnpluggedKsn = ksn;
        }

        ksn = "";

        if (deviceListener != null) {
            deviceListener.onDeviceUnplugged();
        }
    }

    @Override
    public void onNoDeviceDetected(SwiperController swiperController) {
        if (deviceListener != null) {
            deviceListener.onNoDeviceDetected();
        }
    }

    @Override
    public void onWaitingForCardSwipe(SwiperController swiperController) {
        if (deviceListener != null) {
            deviceListener.onWaitingForCardSwipe();
        }
    }

    @Override
    public void onCardSwipeDetected(SwiperController swiperController) {
        if (deviceListener != null) {
            deviceListener.onCardSwipeDetected();
        }
    }

    @Override
    public void onDecodingStart(SwiperController swiperController) {
        if (deviceListener != null) {
            deviceListener.onDecodingStart();
        }
    }

    @Override
    public void onDecodeError(SwiperController swiperController,
            SwiperDecodeResult decodeResult) {
        if (deviceListener != null) {
            deviceListener.onDecodeError(decodeResult);
        }
    }

    @Override
    public void onError(SwiperController swiperController, int errorCode, String message) {

        if (deviceListener != null) {

            deviceListener.onError(errorCode, message);

        }
    }

    @Override
    public void onInterrupted(SwiperController swiperController) {
        if (deviceListener != null) {
            deviceListener.onInterrupted();
        }
    }

    @Override
    public void onTimeout(SwiperController swiperController) {
        if (deviceListener != null) {
            deviceListener.onTimeout();
        }
    }

    @Override
    public void onDecodeCompleted(SwiperController swiperController, String info,
            String swiperKsn, String trackData, int track1Length, int track2Length, int track3Length,
            String encryptedData, String maskedPan, String expiryDate, String cardHolderName) {

        // Entry mode "0" marks a magnetic-stripe read; onRequestOnline uses "1" for chip reads.
        transactionData.setCardType(SwiperInfo.CardType.MSC);
        transactionData.setEntryMode("0");
        transactionData.setKsn(swiperKsn);

        // 磁道数据可能以"@"分隔为两段
        String[] tracks = trackData.split("@");

        // Example: "T1@T2" gives track1 "T1" and track2 "T2", while "T2" alone gives an empty
        // track1. A trailing "@" as in "T1@" splits to one element, because split drops trailing
        // empty strings, so the whole string becomes track2.
        if (tracks.length == 1) {

            transactionData.setTrack2(trackData);
            transactionData.setTrack1("");
        } else {
            transactionData.setTrack1(tracks[0]);
            transactionData.setTrack2(tracks[1]);
        }
        // The encrypted data from the decode is stored in the PIN-block slot, and the masked PAN
        // has its "*" characters replaced by "X".
        transactionData.setPinBlock(encryptedData);
        transactionData.setCardNo(StringUtils.formatCardNo(maskedPan)
                .replace("*", "X"));

        if (deviceListener != null) {

            deviceListener.onDecodeCompleted(info, swiperKsn, trackData, track1Length, track2Length, track3Length,
                    encryptedData, maskedPan, expiryDate, cardHolderName);
        }
    }

    @Override
    public void onPhysicalDeviceInserted(SwiperController controller, SwiperBusType busType) {
        if (deviceListener != null) {
            deviceListener.onPhysicalDeviceInserted(busType);
        }
    }

    @Override
    public void onPhysicalDeviceRemoved(SwiperController controller, SwiperBusType busType) {
        if (deviceListener != null) {
            deviceListener.onPhysicalDeviceRemoved(busType);
        }
    }

    @Override
    public void onPinInputCompleted(SwiperController swiperController, String pinBlock,
            String pan, int result) {
        // A result of 0 leaves the formatted PAN empty; any other result formats the PAN with
        // formatter type 2 and uppercases it. The PIN block is stored in either case.
        if (result == 0) {
            transactionData.setFormattedPan("");
        } else {
            transactionData.setFormattedPan(PinFormatter.getInstance(2).format(pan)
                    .toUpperCase());
        }
        transactionData.setPinBlock(pinBlock);

        if (pinListener != null) {
            pinListener.onPinInputCompleted(swiperController, pinBlock, pan, result);
        }
    }

    @Override
    public void onWaitingForPinEnter(SwiperController swiperController) {
        if (pinListener != null) {
            pinListener.onWaitingForPinEnter(swiperController);
        }
    }

    /**
     * Hands the request to the controller; does nothing when there is no controller.
     */
    public void startSecondIssuance(SecondIssuanceRequest request) {
        if (controller != null) {
            controller.doSecondIssuance(request);
        }
    }

    // ------ISwiperEmvListener---------------start------
    @Override
    public void onResetScreenCompleted(SwiperController swiperController) {
    }

    /**
     * 多应用选择
     */
    @Override
    public void onRequestSelectApplication(EmvTransInfo emvTransInfo) {
        // This and the EMV callbacks that follow are dropped when no EMV listener is bound.
        if (emvListener != null) {
            emvListener.onRequestSelectApplication(emvTransInfo);
        }
    }

    /**
     * 金额确认
     */
    @Override
    public void onRequestTransferConfirm(EmvTransInfo emvTransInfo) {
        if (emvListener != null) {
            emvListener.onRequestTransferConfirm(emvTransInfo);
        }
    }

    /**
     * 发起主动pin输入
     */
    @Override
    public void onRequestPinEntry(EmvTransInfo emvTransInfo) {
        if (emvListener != null) {
            emvListener.onRequestPinEntry(emvTransInfo);
        }
    }

    /**
     * 对接交易应用,请求联网,进行联机交易
     */
    @Override
    public void onRequestOnline(EmvTransInfo emvTransInfo) {
        Log.e("onRequestOnline ", "SwiperManager");
        // Overwrites the transaction data with chip data before notifying the listener, so the
        // listener sees the filled record. The track2 and PIN block are blanked, and the KSN comes
        // from the cached field.
        transactionData.setEmvTransInfo(emvTransInfo);
        transactionData.setKsn(ksn);
        transactionData.setTrack2("");
        transactionData.setPinBlock("");
        transactionData.setCardNo(emvTransInfo.getCardNo());
        transactionData.setCardType(SwiperInfo.CardType.ICCard);
        transactionData.setEntryMode("1");
        if (emvListener != null) {
            emvListener.onRequestOnline(emvTransInfo);
        }
    }

    /**
     * 通知交易应用,EMV流程完毕
     */
    @Override
    public void onEmvFinished(boolean success, EmvTransInfo emvTransInfo) {
        // The outcome is stored before the listener is notified, so it can be read from
        // getTransactionData inside the callback.
        transactionData.setEmvTransInfo(emvTransInfo);
        transactionData.setEmvSuccess(success);
        if (emvListener != null) {
            emvListener.onEmvFinished(success, emvTransInfo);
        }
    }

    /**
     * 通知交易应用,EMV交易降级
     */
    @Override
    public void onFallback(EmvTransInfo emvTransInfo) {
        if (emvListener != null) {
            emvListener.onFallback(emvTransInfo);
        }
    }

    /**
     * 通知交易应用,交易失败
     */
    @Override
    public void onError(String message) {
        // The listener is notified first. Only the exact device-connection-failure message also
        // marks the reader as disconnected and stops the current read.
        if (emvListener != null) {
            emvListener.onError(message);
        }
        if ("设备连接失败!".equals(message)) {
            setConnected(false);
            stopSwiper();// 停止刷卡
        }
    }
    // ------ISwiperEmvListener---------------end------
}
