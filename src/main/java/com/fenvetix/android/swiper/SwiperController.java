/*
 * Runs one card reader at a time for the whole app. initialization picks the backend: a
 * SwiperController2 for the audio-jack and Bluetooth types, or an opened Session for QV30E_USB,
 * which has no device object, so every method that goes through device() throws for it.
 * SwiperController2 calls back through the two interfaces this class implements; each callback
 * updates state where needed and passes the event to whichever of the three listeners is set,
 * skipping null ones. An optional headset-plug receiver adds physical insert and remove events and
 * a change flag that callers poll.
 */
package com.fenvetix.android.swiper;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.text.TextUtils;

import com.fenvetix.reader.Session;
import com.fenvetix.reader.protocol.ReaderCommand;
import com.fenvetix.swiper.device.SwiperController2;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 刷卡器控制器, 每种刷卡器一个后端: QV30E (音频口) 和 QV30E_BLUETOOTH (蓝牙) 由 SwiperController2 驱动新大陆读卡器,
 * QV30E_USB 是串口读卡器 (ReaderCommand, 经 Session 打开)。SwiperController2 的事件在建它的线程上到达 (EMV 事件在设备线程上),
 * 原样转给三个监听者。
 */
public class SwiperController implements SwiperController2.SwiperCallback, SwiperController2.EmvCallback {
    /**
     * Process-wide controller; replaced only after destory clears it.
     */
    private static SwiperController instance;

    private final Context context;
    private ISwiperEmvListener emvListener;
    private ISwiperStateListener stateListener;
    private ISwiperKeyboardListener keyboardListener;
    /**
     * Type of the last successful initialization; UNKNOWN before any, during one, and after one
     * that threw.
     */
    private SwiperType type = SwiperType.UNKNOWN;
    /**
     * Null for QV30E_USB, before initialization and after close; device() turns null into
     * IllegalStateException.
     */
    private SwiperController2 device;
    /**
     * Survives close and initialization; only deleteSwiper clears it.
     */
    private String[] connectParams;
    /**
     * Result of the last validateSwiperType; null when that found no reader.
     */
    private String validatedKsn;
    private SwiperControllerState state = SwiperControllerState.STATE_IDLE;
    private BroadcastReceiver plugReceiver;
    /**
     * Set by the headset receiver and cleared when detectDeviceChange reads it.
     */
    private boolean deviceChanged;

    private SwiperController(Context context) {
        // Application context, so the singleton and its registered receiver never hold an
        // Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized SwiperController getInstance(Context context) {
        // Only the first caller's context is used; later ones are ignored.
        if (instance == null) {
            instance = new SwiperController(context);
        }
        return instance;
    }

    public void setSwiperEmvListener(ISwiperEmvListener listener) {
        emvListener = listener;
    }

    public void setSwiperStateListener(ISwiperStateListener listener) {
        stateListener = listener;
    }

    public void setSwiperKeyboardListener(ISwiperKeyboardListener listener) {
        keyboardListener = listener;
    }

    /**
     * 释放刷卡器; 之后 getInstance 建新的控制器
     */
    public void destory() {
        // The headset receiver is unregistered before the instance is dropped, so it stops calling
        // into a detached controller.
        setDetectDeviceChange(false);
        close();
        synchronized (SwiperController.class) {
            // The singleton is cleared only if it is still this object, so an old controller
            // cannot erase a newer one.
            if (instance == this) {
                instance = null;
            }
        }
    }

    private void close() {
        if (device != null) {
            device.close();
            device = null;
        }
        // Relies on type still naming the previous backend, which is why initialization calls
        // close before it resets type.
        if (type == SwiperType.QV30E_USB) {
            Session.close();
        }
    }

    /**
     * 蓝牙刷卡器的连接参数 "btaddr:&lt;地址&gt;", 保留到下次 initialization
     */
    public void setConnectParams(String[] params) {
        connectParams = params;
        // A Bluetooth device that already exists gets the address at once; otherwise the params
        // are applied at the next initialization.
        if (device != null && type == SwiperType.QV30E_BLUETOOTH) {
            device.setBtAddress(params);
        }
    }

    public void initialization(SwiperType type) throws Exception {
        // Tears down the previous backend first; for example, switching from QV30E_USB to QV30E
        // closes the Session.
        close();
        // If a constructor or Session.open throws, type stays UNKNOWN and there is no device.
        this.type = SwiperType.UNKNOWN;
        switch (type) {
            case QV30E:
                device = new SwiperController2(context, this, this, SwiperController2.ConnectionType.AUDIO);
                break;
            case QV30E_BLUETOOTH:
                device = new SwiperController2(context, this, this, SwiperController2.ConnectionType.BLUETOOTH);
                if (connectParams != null) {
                    device.setBtAddress(connectParams);
                }
                break;
            case QV30E_USB:
                Session.open();
                break;
            default:
                // UNKNOWN also ends up here.
                throw new IllegalArgumentException("不支持的刷卡器类型 " + type);
        }
        this.type = type;
    }

    public SwiperType getSwiperType() {
        return type;
    }

    public Map<String, SwiperType> getSupportedSwiperMap() {
        Map<String, SwiperType> map = new HashMap<String, SwiperType>();
        // Builds a new map on each call, keyed by getId, for example "qv30e_bluetooth" maps to
        // QV30E_BLUETOOTH; UNKNOWN is left out.
        for (SwiperType supported : new SwiperType[] {SwiperType.QV30E, SwiperType.QV30E_BLUETOOTH, SwiperType.QV30E_USB}) {
            map.put(supported.getId(), supported);
        }
        return map;
    }

    private SwiperController2 device() {
        if (device == null) {
            throw new IllegalStateException("刷卡器未初始化: " + type);
        }
        return device;
    }

    /**
     * 连上刷卡器并读出它的 KSN (串口读卡器: 设备信息); 读到即为受支持的刷卡器
     */
    public boolean validateSwiperType() throws Exception {
        // Cleared first, so a failed or throwing attempt leaves no stale KSN behind.
        validatedKsn = null;
        if (type == SwiperType.QV30E_USB) {
            if (ReaderCommand.isDevicePresent(ReaderCommand.counter)) {
                validatedKsn = ReaderCommand.readDeviceInfo(ReaderCommand.counter);
            }
        } else {
            // Throws IllegalStateException when nothing is initialized.
            validatedKsn = device().getKsn();
        }
        // Null and empty both count as not validated.
        return !TextUtils.isEmpty(validatedKsn);
    }

    public String getKsnByValidateResult() {
        return validatedKsn;
    }

    public String getSwiperKsn() {
        return type == SwiperType.QV30E_USB ? ReaderCommand.readDeviceInfo(ReaderCommand.counter) : device().readKsn();
    }

    public boolean isDevicePresent() {
        switch (type) {
            case QV30E:
                return isPhysicalDevicePresent(SwiperBusType.AUDIO);
            case QV30E_BLUETOOTH:
                // Counts only when the device reports connected, not merely when the adapter is
                // on.
                return device != null && device.isConnected();
            case QV30E_USB:
                return isPhysicalDevicePresent(SwiperBusType.USB);
            default:
                return false;
        }
    }

    public boolean isSwiperTypeMatched() {
        return isDevicePresent();
    }

    public boolean isPhysicalDevicePresent(SwiperBusType busType) {
        switch (busType) {
            case AUDIO:
                return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn();
            case USB:
                return ReaderCommand.isDevicePresent(ReaderCommand.counter);
            default:
                // For BLUETOOTH this checks only that an adapter exists and is enabled, not that a
                // swiper is linked.
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                return adapter != null && adapter.isEnabled();
        }
    }

    public void startSwiper(String amount, ModuleType[] cardTypes) {
        // Reached for QV30E_USB or before initialization; onError also sets state to idle and
        // notifies both the state and EMV listeners.
        if (device == null) {
            onError("不支持的刷卡类型!");
            return;
        }
        // State is set before startReading, so a callback that arrives during the call is not
        // overwritten by it.
        state = SwiperControllerState.STATE_WAITING_FOR_CARD_SWIPE;
        device.startReading(amount, cardTypes);
    }

    public void startSwiper(String amount) {
        // The default reads both magnetic stripe and IC card.
        startSwiper(amount, new ModuleType[] {ModuleType.COMMON_SWIPER, ModuleType.COMMON_ICCARD});
    }

    public void startSwiper() {
        startSwiper(null);
    }

    public void setStartParameter(int id, Object value) {
        // Throws for QV30E_USB and before initialization.
        device().setTransParam(id, value);
    }

    public void startInputPIN() {
        device().startPinInputThread();
    }

    public void cancelPininput() {
        // The cancel methods do nothing when no device exists.
        if (device != null) {
            device.cancelPinInput();
        }
    }

    public void cancelCardRead() {
        if (device != null) {
            device.cancelCardRead();
        }
    }

    public void cancelEmv(boolean downgrade) {
        if (device != null) {
            device.cancelEmv(downgrade);
        }
    }

    public void stopSwiper() {
        // Goes back to idle even when there is no device.
        state = SwiperControllerState.STATE_IDLE;
        if (device != null) {
            device.stopAll();
        }
    }

    /**
     * 忘掉当前的刷卡器 (蓝牙地址) 并断开它
     */
    public void deleteSwiper() {
        // type keeps its old value, so device() throws until initialization runs again.
        connectParams = null;
        close();
    }

    public void resetScreen() {
        device().reset();
        // Called right after reset returns, on the caller's thread.
        if (emvListener != null) {
            emvListener.onResetScreenCompleted(this);
        }
    }

    public void doSecondIssuance(SecondIssuanceRequest request) {
        try {
            device().secondIssuance(request);
        } catch (Exception e) {
            // The IllegalStateException from device() also ends up here as an error event.
            onError(e.getMessage());
        }
    }

    public SwiperControllerState getSwiperState() {
        return state;
    }

    /**
     * 监听耳机孔的插拔: 音频刷卡器插入/拔出
     */
    public void setDetectDeviceChange(boolean detect) {
        // Registers only once; calling with true again does nothing.
        if (detect && plugReceiver == null) {
            plugReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // ACTION_HEADSET_PLUG is sticky, so registering replays the current state at
                    // once; skipping that replay keeps it from counting as a change.
                    if (isInitialStickyBroadcast()) {
                        return;
                    }
                    // Set before the listener check, so detectDeviceChange sees the change even
                    // when no listener is set.
                    deviceChanged = true;
                    // state 1 means plugged; 0 or a missing extra means unplugged.
                    boolean plugged = intent.getIntExtra("state", 0) == 1;
                    if (stateListener == null) {
                        return;
                    }
                    if (plugged) {
                        stateListener.onPhysicalDeviceInserted(SwiperController.this, SwiperBusType.AUDIO);
                    } else {
                        stateListener.onPhysicalDeviceRemoved(SwiperController.this, SwiperBusType.AUDIO);
                    }
                    // Only the audio swiper also gets the device plugged and unplugged events;
                    // other types get only the physical ones.
                    if (type == SwiperType.QV30E && plugged) {
                        onDevicePlugged();
                    } else if (type == SwiperType.QV30E) {
                        onDeviceUnplugged();
                    }
                }
            };
            context.registerReceiver(plugReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        } else if (!detect && plugReceiver != null) {
            context.unregisterReceiver(plugReceiver);
            plugReceiver = null;
        }
    }

    /**
     * 上次问过之后刷卡器是否插拔过
     */
    public boolean detectDeviceChange() {
        // Reads and clears the flag: a second call returns false until the next plug broadcast.
        boolean changed = deviceChanged;
        deviceChanged = false;
        return changed;
    }

    // ------SwiperController2.SwiperCallback------

    @Override
    public void onDevicePlugged() {
        if (stateListener != null) {
            stateListener.onDevicePlugged(this);
        }
    }

    @Override
    public void onDeviceConnected() {
        // 连上不单独通知: 随后的读卡、读 KSN 结果会到达
    }

    @Override
    public void onWaitingForDevice() {
    }

    @Override
    public void onNoDeviceDetected() {
        if (stateListener != null) {
            stateListener.onNoDeviceDetected(this);
        }
    }

    @Override
    public void onTimeout() {
        // A timeout or an interruption ends the read and returns to idle.
        state = SwiperControllerState.STATE_IDLE;
        if (stateListener != null) {
            stateListener.onTimeout(this);
        }
    }

    @Override
    public void onInterrupted() {
        state = SwiperControllerState.STATE_IDLE;
        if (stateListener != null) {
            stateListener.onInterrupted(this);
        }
    }

    @Override
    public void onDeviceUnplugged() {
        if (stateListener != null) {
            stateListener.onDeviceUnplugged(this);
        }
    }

    @Override
    public void onDeviceDisconnected() {
        // A disconnect is reported to the listener the same way as an unplug.
        onDeviceUnplugged();
    }

    @Override
    public void onError(String errorMessage) {
        state = SwiperControllerState.STATE_IDLE;
        if (stateListener != null) {
            // SwiperController2 gives no code here, so -1 is always passed.
            stateListener.onError(this, -1, errorMessage);
        }
        if (emvListener != null) {
            emvListener.onError(errorMessage);
        }
    }

    @Override
    public void onWaitingForCardSwipe() {
        if (stateListener != null) {
            stateListener.onWaitingForCardSwipe(this);
        }
    }

    @Override
    public void onWaitingForPinEnter() {
        if (keyboardListener != null) {
            keyboardListener.onWaitingForPinEnter(this);
        }
    }

    @Override
    public void onCardSwipeDetected() {
        if (stateListener != null) {
            stateListener.onCardSwipeDetected(this);
        }
    }

    @Override
    public void onDecodingStart() {
        // Decoding begins; a completed or failed decode returns to idle.
        state = SwiperControllerState.STATE_DECODING;
        if (stateListener != null) {
            stateListener.onDecodingStart(this);
        }
    }

    @Override
    public void onDecodeCompleted(String info, String ksn, String track, int track1Length, int track2Length,
                                  int track3Length, String encryptedData, String maskedPan, String expiryDate,
                                  String cardHolderName) {
        state = SwiperControllerState.STATE_IDLE;
        if (stateListener != null) {
            stateListener.onDecodeCompleted(this, info, ksn, track, track1Length, track2Length, track3Length,
                    encryptedData, maskedPan, expiryDate, cardHolderName);
        }
    }

    @Override
    public void onDecodeError(SwiperController2.DecodeError error) {
        state = SwiperControllerState.STATE_IDLE;
        if (stateListener != null) {
            // Mapped by constant name: error.name() must match a SwiperDecodeResult constant, or
            // valueOf throws IllegalArgumentException; null becomes DECODE_UNKNOWN_ERROR.
            stateListener.onDecodeError(this, error == null ? SwiperDecodeResult.DECODE_UNKNOWN_ERROR
                    : SwiperDecodeResult.valueOf(error.name()));
        }
    }

    @Override
    public void onPinInputCompleted(String encryptedPin, String randomNumber, int inputLength) {
        if (keyboardListener != null) {
            keyboardListener.onPinInputCompleted(this, encryptedPin, randomNumber, inputLength);
        }
    }

    // ------SwiperController2.EmvCallback------

    /**
     * 非接卡一次读完: 先请求联机, 再结束
     */
    @Override
    public void onQPBOCFinished(EmvTransInfo info) {
        // A contactless read finishes in one step, so both EMV events fire in order; with null
        // info the listener gets onRequestOnline(null) and then onEmvFinished(false, null).
        onRequestOnline(info);
        onEmvFinished(info != null, info);
    }

    @Override
    public void onRequestOnline(EmvTransInfo info) {
        if (emvListener != null) {
            emvListener.onRequestOnline(info);
        }
    }

    @Override
    public void onFallback(EmvTransInfo info) {
        if (emvListener != null) {
            emvListener.onFallback(info);
        }
    }

    @Override
    public void onEmvFinished(boolean success, EmvTransInfo info) {
        if (emvListener != null) {
            emvListener.onEmvFinished(success, info);
        }
    }
}
