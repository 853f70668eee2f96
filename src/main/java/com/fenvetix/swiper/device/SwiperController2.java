/*
 * Connects an Android app to a card-reading terminal over Bluetooth or an audio port and turns the
 * terminal's events into SwiperCallback and EmvCallback calls. Public methods connect on demand
 * through connectDevice, which acts only from the disconnected state, and then use the device's
 * security, card-reader, PIN-input, EMV and contactless modules. Card reading, PIN entry and
 * second issuance each run on their own thread and report back by posting prebuilt Runnables to a
 * Handler made in the constructor. Shared fields such as errorMessage, swipeData and decodeError
 * are written just before the matching Runnable is posted. Transaction settings are stored with
 * setTransParam before startReading, and the read uses them and clears them.
 */
package com.fenvetix.swiper.device;

import android.content.Context;
import android.os.Handler;

import com.cswiper.driver.CSwiperController;
import com.newland.me.MESeriesDriver;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceDriver;
import com.newland.mtype.ModuleType;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.QPBOCModule;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.manage.DeviceManager;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.security.SecurityModule;
import com.newland.mtype.module.common.swiper.ReadSwiperResult;
import com.newland.mtype.module.common.swiper.SwipRespCode;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.module.common.swiper.TradeShowMsg;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.audioport.AudioPortV100ConnParams;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance holds at most one live device connection, kept in device, and one set of worker
 * threads, which stopAll interrupts and forgets together.
 */
public final class SwiperController2 {
	/**
	 * default timeout seconds<br/>
	 * 默认操作超时时间(单位:秒)
	 */
	private final static Integer DEFAULT_TIMEOUT_SECONDS = 60;
	/**
	 * the key of the trade message shown on the swiper screen
	 */
	private final static Integer KEY_MSG_FIRST = 1;
	/**
	 * the key of the trade message shown on the swiper screen
	 */
	private final static Integer KEY_MSG_SECOND = 2;
	/**
	 * the key of the full screen message shown on the swiper screen
	 */
	private final static Integer KEY_FULLSCREEN_MSG = 3;
	/**
	 * the key of transaction type on EMV
	 */
	private final static Integer KEY_TRADE_TYPE = 4;
	/**
	 * the key of transaction sub-type on EMV
	 */
	private final static Integer KEY_TRADE_SUBTYPE = 5;
	/**
	 * the key of the emv flag
	 */
	private final static Integer KEY_EMV_FLAG = 6;

	/** regex pattern of bluetooth address */
	private final static Pattern BT_ADDR_PATTERN = Pattern
			.compile("btaddr:([A-Za-z0-9\\-\\:])");
	/**
	 * flag passed when starting emv
	 */
	private Boolean emvFlag;
	/**
	 * transaction type for ic card
	 */
	private Integer tradeType;
	/**
	 * transaction subtype for ic card
	 */
	private Integer tradeSubType;
	/**
	 * card service code
	 */
	private String serviceCode;
	/**
	 * card expiry date
	 */
	private String expiryDate;
	/**
	 * EMV transaction controller
	 */
	private EmvTransController emvController;

	/**
	 * log implement<br/>
	 * 日志组件
	 */
	private DeviceLogger logger = DeviceLoggerFactory
			.getLogger(SwiperController2.class);
	/**
	 * bluetooth address<br/>
	 * 蓝牙地址
	 */
	private String btAddress = null;
	/**
	 * device driver<br/>
	 * 设备驱动
	 */
	private DeviceDriver deviceDriver = new MESeriesDriver();
	/**
	 * device<br/>
	 * 设备
	 */
	private Device device;
	/**
	 * connection state<br/>
	 * 链接状态
	 */
	private ConnectionState connState = ConnectionState.STATE_DISCONNECTED;
	/**
	 * Read by errorTask when it runs, not when it is posted, so a second write before the handler
	 * runs changes the text that onError receives.
	 */
	private String errorMessage;
	/**
	 * Chooses the connection parameters in connectDevice; the first two constructors fix it to
	 * BLUETOOTH, and the four-argument one takes it from the caller.
	 */
	private ConnectionType connectionType;
	/**
	 * parameters of transaction
	 */
	private Map<Integer, Object> transParams = new HashMap<Integer, Object>();
	/**
	 * save the reader state
	 */
	private ReaderState readerState = ReaderState.STATE_IDLE;
	/**
	 * decoded data of swiper<br/>
	 * 刷卡解析后的数据
	 */
	private SwipeData swipeData;
	/**
	 * emv activated at current
	 */
	private Boolean emvActive = false;
	/**
	 * swipe card thread
	 */
	private Thread swipeThread;
	/**
	 * pin input thread
	 */
	private Thread pinThread;
	/**
	 * second issuance thread
	 */
	private Thread secondIssuanceThread;
	/**
	 * Passed to deviceDriver.connect on each new connection.
	 */
	private Context context;
	/**
	 * May be null; every UI task checks it before calling, so a null callback silently drops
	 * notifications.
	 */
	private SwiperCallback callback;
	/**
	 * May be null; the IC-card listener and the contactless branch check it before forwarding
	 * results.
	 */
	private EmvCallback emvCallback;
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that builds this object, and every callback runs on that thread.
	 */
	private Handler handler;
	/**
	 * Set just before decodeErrorTask is posted; CSwiperEventAdapter.onDecodeError posts the task
	 * without setting it, so it then carries the last stored value.
	 */
	private DecodeError decodeError;
	/**
	 * device plugged with UI task
	 */
	private Runnable devicePluggedTask = new Runnable() {
		@Override
		public void run() {
			if (callback != null) {
				callback.onDevicePlugged();
			}
		}
	};
	/**
	 * device connected with UI task
	 */
	private Runnable deviceConnectedTask = new Runnable() {
		@Override
		public void run() {
			if (callback != null) {
				callback.onDeviceConnected();
			}
		}
	};
	/**
	 * waiting for device plug with UI task
	 */
	private Runnable waitingDeviceTask = new Runnable() {
		@Override
		public void run() {
			if (callback != null) {
				callback.onWaitingForDevice();
			}
		}
	};
	/**
	 * device unplugged with UI task
	 */
	private Runnable deviceUnpluggedTask = new Runnable() {
		@Override
		public void run() {
			if (callback != null) {
				callback.onDeviceUnplugged();
			}
		}
	};
	/**
	 * waiting for swipe with UI task
	 */
	private Runnable waitingCardSwipeTask = new Runnable() {
		@Override
		public void run() {
			if (callback != null) {
				callback.onWaitingForCardSwipe();
			}
		}
	};
	/**
	 * waiting for PIN input with UI task
	 */
	private Runnable waitingPinTask = new Runnable() {
		@Override
		public void run() {
			if (callback != null) {
				callback.onWaitingForPinEnter();
			}
		}
	};
	/**
	 * error occurred with UI task
	 */
	private Runnable errorTask = new Runnable() {
		@Override
		public void run() {
			if (callback != null) {
				callback.onError(errorMessage);
			}
		}
	};
	/**
	 * transaction interrupted with UI task
	 */
	private Runnable interruptedTask = new Runnable() {
		@Override
		public void run() {
			if (callback != null) {
				callback.onInterrupted();
			}
		}
	};
	/**
	 * transaction timeout with UI task
	 */
	private Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			if (callback != null) {
				callback.onTimeout();
			}
		}
	};
	/**
	 * decode completed with UI task
	 */
	private Runnable decodeCompletedTask = new Runnable() {
		@Override
		public void run() {
			if (callback != null) {
				// The track argument joins the first-track hex and the second/third-track hex with
				// "@", so a swipe with no first track yields "@" followed by the second/third hex;
				// info and cardHolderName are always passed as empty strings.
				callback.onDecodeCompleted("",
						swipeData.getKsn(),
						swipeData.getFirstTrackData() + "@" + swipeData.getSecondThirdTrackData(),
						swipeData.getFirstTrackLength(),
						swipeData.getSecondTrackLength(),
						swipeData.getThirdTrackLength(),
						swipeData.getRandomNumber(),
						swipeData.getMaskedPan(),
						swipeData.getValidateDate(),
						"");
				// Service code and expiry date are kept only between a successful swipe and this
				// delivery; they are cleared only when a callback is present.
				serviceCode = null;
				expiryDate = null;
			}
		}
	};
	/**
	 * pin input completed with UI task
	 */
	private Runnable waitingPinResultTask = new Runnable() {
		@Override
		public void run() {
			if (callback != null) {
				// swipeData here is the object made by the PIN listener, which replaces any
				// earlier swipe result, so track fields from a previous read are not available
				// after PIN entry.
				callback.onPinInputCompleted(swipeData.getEncryptedPin(),
						swipeData.getRandomNumber(), swipeData.getPinLength());
			}
		}
	};
	/**
	 * decode error with UI task
	 */
	private Runnable decodeErrorTask = new Runnable() {
		@Override
		public void run() {
			if (callback != null) {
				callback.onDecodeError(decodeError);
			}
		}
	};
	/**
	 * decoding start with UI task
	 */
	private Runnable decodingStartTask = new Runnable() {
		@Override
		public void run() {
			if (callback != null) {
				callback.onDecodingStart();
			}
		}
	};
	/**
	 * card swipe detected with UI task
	 */
	private Runnable cardSwipeTask = new Runnable() {
		@Override
		public void run() {
			if (callback != null) {
				callback.onCardSwipeDetected();
			}
		}
	};
	/**
	 * no device detected with UI task
	 */
	private Runnable noDeviceTask = new Runnable() {
		@Override
		public void run() {
			if (callback != null) {
				callback.onNoDeviceDetected();
			}
		}
	};
	/**
	 * device disconnected with UI task
	 */
	private Runnable disconnectedTask = new Runnable() {
		@Override
		public void run() {
			if (callback != null) {
				callback.onDeviceDisconnected();
			}
		}
	};

	/**
	 * Accepts exactly one parameter that contains the "btaddr:" pattern; substring(7) drops the
	 * first seven characters, the length of "btaddr:", so "btaddr:00:11:22:33:44:55" stores
	 * "00:11:22:33:44:55". A wrong array length or format throws here, unlike setBtAddress, which
	 * returns false on a bad format.
	 */
	public SwiperController2(Context activty, String[] params,
			SwiperCallback callback, EmvCallback emvCallback) throws Exception {
		if (params.length != 1) {
			throw new IllegalArgumentException("params length should be 1!");
		}
		Matcher m = BT_ADDR_PATTERN.matcher(params[0]);
		if (!m.find()) {
			throw new IllegalArgumentException("illegal format:" + params[0]);
		} else {
			btAddress = params[0].substring(7);
		}
		context = activty;
		this.callback = callback;
		this.emvCallback = emvCallback;
		handler = new Handler();
		swipeData = null;
		connectionType = ConnectionType.BLUETOOTH;
		transParams.clear();
	}

	/**
	 * Leaves btAddress null, so setBtAddress must be called before the first operation that
	 * connects, or connectDevice reports an error.
	 */
	public SwiperController2(Context activty, SwiperCallback callback,
			EmvCallback emvCallback) throws Exception {
		context = activty;
		this.callback = callback;
		this.emvCallback = emvCallback;
		handler = new Handler();
		swipeData = null;
		connectionType = ConnectionType.BLUETOOTH;
		transParams.clear();
	}

	/**
	 * The caller picks AUDIO or BLUETOOTH; BLUETOOTH still needs setBtAddress before connecting.
	 */
	public SwiperController2(Context activty, SwiperCallback callback,
			EmvCallback emvCallback, ConnectionType type) throws Exception {
		context = activty;
		this.callback = callback;
		this.emvCallback = emvCallback;
		connectionType = type;
		handler = new Handler();
		swipeData = null;
		transParams.clear();
	}

	/**
	 * return the KSN of the device
	 */
	public String getKsn() {
		ensureConnected();
		if (device == null) {
			return null;
		}
		SecurityModule securityModule = (SecurityModule) device
				.getStandardModule(ModuleType.COMMON_SECURITY);
		return securityModule.getDeviceInfo().getKsn();
	}

	/**
	 * Reflects connState only; a dropped link flips it through the close listener that
	 * connectDevice installs, which calls disconnectDevice.
	 */
	public boolean isConnected() {
		return ConnectionState.STATE_CONNECTED == connState;
	}

	/**
	 * cancel card reading request
	 */
	public void cancelCardRead() {
		ensureConnected();
		if (device == null) {
			return;
		}
		CardReader cardReaderModule = (CardReader) device
				.getStandardModule(ModuleType.COMMON_CARDREADER);
		cardReaderModule.cancelCardRead();
	}

	/**
	 * cancel pin input request
	 */
	public void cancelPinInput() {
		ensureConnected();
		if (device == null) {
			return;
		}
		PinInput pinModule = (PinInput) device
				.getStandardModule(ModuleType.COMMON_PININPUT);
		pinModule.cancelPinInput();
	}

	/**
	 * reset device state
	 */
	public void reset() {
		ensureConnected();
		stopAll();
	}

	/**
	 * After ensureConnected the connection is normally up, so the connectDevice call inside
	 * getEmvModule only logs the state message and returns.
	 */
	public void addAid(AIDConfig config) throws Exception {
		ensureConnected();
		getEmvModule().addAID(config);
	}

	/**
	 * Works on the emvController left by an earlier IC-card read; the request is made on a
	 * separate thread, and stopAll interrupts it.
	 */
	public void secondIssuance(SecondIssuanceRequest request) throws Exception {
		secondIssuanceThread = new SecondIssuanceThread(request);
		secondIssuanceThread.start();
	}

	/**
	 * The worker connects and then runs the whole read in openCardReader; a connect failure posts
	 * an error and ends the thread before the reader opens. Most failures inside openCardReader
	 * are turned into callbacks there, and anything that still escapes is reported as an error
	 * carrying the exception message.
	 */
	public void startReading(final String inputAmount,
			final ModuleType[] cardReaderTypes) {
		// notice read card thread
		swipeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					connectDevice();
				} catch (Exception ex) {
					ex.printStackTrace();
					errorMessage = "设备连接失败!";
					handler.post(errorTask);
					return;
				}
				try {
					openCardReader(inputAmount, cardReaderTypes);
				} catch (Exception ex) {
					if (ex instanceof InterruptedException) {
						handler.post(interruptedTask);
					} else {
						errorMessage = "读卡失败 " + ex.getMessage();
						handler.post(errorTask);
					}
				}
			}
		});
		swipeThread.start();
	}

	/**
	 * Tears down through disconnectDevice, which also interrupts any running worker thread.
	 */
	public void close() {
		disconnectDevice();
	}

	/**
	 * Always throws; silent mode is not available through this class.
	 */
	public void setSilentMode(boolean status) {
		throw new UnsupportedOperationException(
				"not support this application yet!");
	}

	public void clearAllCaPublicKeys(byte[] aid) throws Exception {
		ensureConnected();
		getEmvModule().clearAllCAPublicKey(aid);
	}

	public void deleteCaPublicKey(byte[] aid, int index) throws Exception {
		ensureConnected();
		getEmvModule().deleteCAPublicKey(aid, index);
	}

	public void addCaPublicKey(byte[] aid, CAPublicKey key) throws Exception {
		ensureConnected();
		getEmvModule().addCAPublicKey(aid, key);
	}

	/**
	 * Checks the value's type only for the known keys: message keys 1 to 3 need a String, trade
	 * type keys 4 and 5 an Integer, and key 6 a Boolean. For example, setTransParam(4, "1")
	 * returns false and stores nothing, while setTransParam(4, 1) stores it. Other keys are stored
	 * unchecked. Stored values remain until openCardReader clears the map.
	 */
	public boolean setTransParam(int type, Object param) {
		if ((type == KEY_MSG_FIRST || type == KEY_MSG_SECOND || type == KEY_FULLSCREEN_MSG)) {
			if (!(param instanceof String)) {
				return false;
			}
		}
		if ((type == KEY_TRADE_TYPE || type == KEY_TRADE_SUBTYPE)) {
			if (!(param instanceof Integer)) {
				return false;
			}
		}
		if ((type == KEY_EMV_FLAG)) {
			if (!(param instanceof Boolean)) {
				return false;
			}
		}
		transParams.put(type, param);
		return true;
	}

	/**
	 * Throws on a wrong array length but only logs and returns false on a bad format, leaving the
	 * old address in place; the same seven-character prefix strip as the constructor applies.
	 */
	public boolean setBtAddress(String[] addr) {
		if (addr.length != 1) {
			throw new IllegalArgumentException("params length should be 1!");
		}
		Matcher m = BT_ADDR_PATTERN.matcher(addr[0]);
		if (!m.find()) {
			logger.error("illegal format:" + addr[0]);
			return false;
		}
		btAddress = addr[0].substring(7);
		return true;
	}

	/**
	 * emvController exists only after an IC-card read has started; when it is missing, or the
	 * cancel throws, the problem goes out through errorTask instead of being thrown to the caller.
	 */
	public void cancelEmv(boolean isDowngrade) {
		ensureConnected();
		if (emvController == null) {
			errorMessage = "EmvTransController is null!";
			handler.post(errorTask);
		} else {
			try {
				emvController.cancelEmv(isDowngrade);
			} catch (Exception e) {
				errorMessage = "cancelEmv failed!" + e.getMessage();
				handler.post(errorTask);
			}
		}
	}

	public void deleteAid(byte[] aid) throws Exception {
		ensureConnected();
		getEmvModule().deleteAID(aid);
	}

	/**
	 * Always throws.
	 */
	public boolean isSupported() {
		throw new UnsupportedOperationException(
				"not support this application yet!");
	}

	public void clearAllAid() throws Exception {
		ensureConnected();
		getEmvModule().clearAllAID();
	}

	/********************* inner implements ********************/

	private QPBOCModule getQpbocModule() {
		try {
			connectDevice();
		} catch (Exception e1) {
			e1.printStackTrace();
			errorMessage = "设备连接失败!";
			handler.post(errorTask);
			return null;
		}
		return (QPBOCModule) device.getStandardModule(ModuleType.COMMON_NCCARD);
	}

	/**
	 * Despite the throws clause, a connect failure is caught here and turns into a null return
	 * after an error is posted.
	 */
	private EmvModule getEmvModule() throws Exception {
		try {
			connectDevice();
		} catch (Exception e1) {
			e1.printStackTrace();
			errorMessage = "设备连接失败!";
			handler.post(errorTask);
			return null;
		}
		return (EmvModule) device.getStandardModule(ModuleType.COMMON_EMV);
	}

	/**
	 * A connect failure is reported only through errorTask and is not thrown, so callers that use
	 * device check it first.
	 */
	private void ensureConnected() {
		try {
			connectDevice();
		} catch (Exception e1) {
			e1.printStackTrace();
			errorMessage = "设备连接失败!";
			handler.post(errorTask);
		}
	}

	/**
	 * Connection and PIN entry both run on the new thread; the thread reference is kept so stopAll
	 * can interrupt it.
	 */
	public void startPinInputThread() {
		pinThread = new PinInputThread();
		pinThread.start();
	}

	/**
	 * The non-blocking start returns at once, and the outcome arrives later through the listener
	 * below, which reports through the Handler. The waiting notice is posted before the module is
	 * fetched.
	 */
	private void startPinInput() {
		handler.post(waitingPinTask);
		PinInput pinInput = (PinInput) device
				.getStandardModule(ModuleType.COMMON_PININPUT);
		try {
			pinInput.startPinInputWithNonBlock(12, DEFAULT_TIMEOUT_SECONDS,
					TimeUnit.SECONDS, new DeviceEventListener<PinInputEvent>() {
						@Override
						public Handler getUIHandler() {
							return null;
						}

						@Override
						public void onEvent(PinInputEvent inputEvent,
								Handler handler) {
							try {
								// A user cancel during an IC-card flow also cancels the EMV
								// transaction, because emvActive is set only in the IC-card branch
								// of openCardReader.
								if (inputEvent.isUserCanceled()) {
									if (emvActive) {
										emvController.cancelEmv();
									}
									SwiperController2.this.handler
											.post(interruptedTask);
								} else if (inputEvent.isSuccess()) {
									// A fresh SwipeData replaces any earlier one and holds only
									// the random number, encrypted PIN and PIN length.
									swipeData = new SwipeData();
									byte[] randomNum = inputEvent
											.getRandomNum();
									byte[] encrypPin = inputEvent
											.getEncrypPin();
									swipeData.setRandomNumber(ISOUtils.hexString(randomNum));
									swipeData.setEncryptedPin(ISOUtils.hexString(encrypPin));
									swipeData.setPinLength(inputEvent.getInputLen());
									SwiperController2.this.handler
											.post(waitingPinResultTask);
								} else if (inputEvent.getException() != null) {
									if (inputEvent.getException() instanceof ProcessTimeoutException) {
										SwiperController2.this.handler
												.post(timeoutTask);
									} else {
										errorMessage = "密码输入失败!";
										SwiperController2.this.handler
												.post(errorTask);
									}
								} else if (inputEvent.isFailed()) {
									errorMessage = "密码输入失败!";
									SwiperController2.this.handler.post(errorTask);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			// Covers failures in starting the input itself, as opposed to failures that arrive
			// later in the event.
			if (e instanceof ProcessTimeoutException) {
				handler.post(timeoutTask);
			} else {
				errorMessage = "密码输入失败!";
				handler.post(errorTask);
			}
		}
	}

	/**
	 * Runs on the swipe thread and blocks until the reader reports which card interface was used.
	 * It then either decodes magnetic tracks, starts an EMV flow for a contact chip, or runs a
	 * contactless transaction, and reports each outcome through the posted tasks. It requires
	 * device to be connected, which startReading ensures beforehand.
	 */
	private void openCardReader(String inputAmount,
									ModuleType[] cardReaderTypes) {
		emvActive = false;
		BigDecimal amt = null;
		// A null or blank amount is passed to the device as a null amount instead of being
		// rejected.
		if (inputAmount == null || inputAmount.trim().equals("")) {
			amt = null;
		} else {
			// 金额数值校验
			Pattern amtPattern = Pattern
					.compile("^([1-9]\\d*|0)(\\.\\d{1,2})?$");
			Matcher matcher = amtPattern.matcher(inputAmount);
			if (!matcher.matches()) {
				errorMessage = "金额输入有误!";
				handler.post(errorTask);
				return;
			}
			amt = new BigDecimal(inputAmount.trim());
		}
		CardReader cardReader = (CardReader) device
				.getStandardModule(ModuleType.COMMON_CARDREADER);
		if (cardReader == null) {
			errorMessage = "开启读卡器失败!";
			handler.post(errorTask);
			return;
		}
		readerState = ReaderState.STATE_RECORDING;
		handler.post(waitingCardSwipeTask);
		TradeShowMsg msgType = null;
		String msgSecond = null;
		String msgFourth = null;
		SyncEventListener<OpenCardReaderEvent> eventListener = new SyncEventListener<OpenCardReaderEvent>();

		// Without any transaction settings nothing is opened: the error is posted, and the reader
		// remains unopened.
		if (transParams.isEmpty()) {
			errorMessage = "交易信息未设置!";
			handler.post(errorTask);
		} else {
			// Keys 1 and 2 both feed msgSecond with the default display type, and key 3 feeds the
			// full-screen text. When several message keys are set, the one visited last decides
			// msgType, and HashMap guarantees no order. The codes "1", "2" and "3" become fixed
			// labels for collection, void and balance inquiry.
			Iterator<Integer> keyIt = transParams.keySet().iterator();
			while (keyIt.hasNext()) {
				Integer currKey = keyIt.next();
				if (currKey == KEY_MSG_FIRST || currKey == KEY_MSG_SECOND) {
					String msg = (String) transParams.get(currKey);
					if (msg.equals("1")) {
						msg = "收款";
					} else if (msg.equals("2")) {
						msg = "交易撤销";
					} else if (msg.equals("3")) {
						msg = "余额查询";
					}
					msgSecond = msg;
					msgType = TradeShowMsg.DEFAULT_MSG;
				} else if (currKey == KEY_FULLSCREEN_MSG) {
					msgFourth = (String) transParams.get(currKey);
					msgType = TradeShowMsg.FULLSCREEN_MSG;
				}
			}
			// Trade type, subtype and EMV flag are copied out before the map is cleared; a missing
			// key becomes null, which later blocks the IC-card and contactless branches.
			tradeType = (Integer) transParams.get(KEY_TRADE_TYPE);
			tradeSubType = (Integer) transParams.get(KEY_TRADE_SUBTYPE);
			emvFlag = (Boolean) transParams.get(KEY_EMV_FLAG);
			// Clearing means every startReading call needs its settings set again.
			transParams.clear();
			try {
				cardReader.openCardReader(cardReaderTypes,
						DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS, msgType,
						msgSecond, amt, msgFourth, eventListener);
				// Blocks this thread until the listener receives the event. An interrupt from
				// stopAll throws InterruptedException here, which cancels the read and posts
				// interruptedTask.
				eventListener.awaitEvent();
			} catch (Exception e) {
				cardReader.cancelCardRead();
				if (e instanceof ProcessTimeoutException) {
					handler.post(timeoutTask);
				} else if (e instanceof InterruptedException) {
					handler.post(interruptedTask);
				} else {
					errorMessage = "打开读卡器失败!";
					handler.post(errorTask);
				}
				return;
			}
			// A null event is reported as a failure to open the reader.
			OpenCardReaderEvent event = eventListener.event;
			if (event == null) {
				errorMessage = "打开读卡器失败!";
				handler.post(errorTask);
			} else {
				// A timeout carried inside the event is reported the same way as one thrown by
				// openCardReader.
				if (event.getException() != null
						&& event.getException() instanceof ProcessTimeoutException) {
					handler.post(timeoutTask);
					return;
				}
				final ModuleType[] openCardReaders = event.getOpenedCardReaders();
				// A user cancel, or an event that lists no opened reader, counts as an
				// interruption rather than an error.
				if (event.isUserCanceled()
						|| openCardReaders == null
						|| openCardReaders.length <= 0) {
					handler.post(interruptedTask);
				} else {
					if (!event.isSuccess()) {
						errorMessage = "打开读卡器失败!";
						handler.post(errorTask);
					} else {
						handler.post(cardSwipeTask);
						// Only the first opened reader is handled, so when several are reported
						// the others are ignored.
						switch (openCardReaders[0]) {
						case COMMON_SWIPER:// 磁条卡读取
							Swiper swiper = (Swiper) device
									.getStandardModule(ModuleType.COMMON_SWIPER);
							ReadSwiperResult swipeResult = null;
							try {
								swipeResult = swiper
										.readTrack(
												new SwiperReadModel[] {
														SwiperReadModel.READ_FIRST_TRACK,
														SwiperReadModel.READ_SECOND_TRACK,
														SwiperReadModel.READ_THIRD_TRACK },
												new byte[] { (byte) 0x00,
														(byte) 0x00,
														(byte) 0x00,
														(byte) 0xFF,
														(byte) 0xFF,
														(byte) 0xFF,
														(byte) 0xFF,
														(byte) 0xFF,
														(byte) 0x00,
														(byte) 0x00 });

							} catch (Exception e) {
								if (e instanceof ProcessTimeoutException) {
									handler.post(timeoutTask);
									return;
								} else {
									errorMessage = "读取磁条卡信息失败!";
									handler.post(errorTask);
								}
								return;
							}
							readerState = ReaderState.STATE_DECODING;
							handler.post(decodingStartTask);
							// A decoded swipe must pass four checks, any of which ends with
							// DECODE_SWIPE_FAIL. First, the PAN with E and F turned into 0 must be
							// all digits: "6222EE1234F" becomes "62220012340" and passes.
							if (swipeResult.getResultCode() == SwipRespCode.SUCCESS) {
								String pan = swipeResult.getPan();
								pan = pan.replace("E", "0");
								pan = pan.replace("F", "0");
								Pattern pattern = Pattern.compile("[0-9]*");
								if (!pattern.matcher(pan).matches()) {
									decodeError = DecodeError.DECODE_SWIPE_FAIL;
									handler.post(decodeErrorTask);
									return;
								}

								// Second-track length must lie in 19..37 inclusive, so 18 or 38
								// fails.
								if (swipeResult.getSecondTrackLen() < 19
										|| swipeResult.getSecondTrackLen() > 37) {
									decodeError = DecodeError.DECODE_SWIPE_FAIL;
									handler.post(decodeErrorTask);
									return;
								}
								// The combined second/third track data must be at least 16 bytes
								// long.
								if (swipeResult.getSecondThirdTrackData().length < 16) {
									decodeError = DecodeError.DECODE_SWIPE_FAIL;
									handler.post(decodeErrorTask);
									return;
								}
								if (!pattern.matcher(
										swipeResult.getServiceCode()).matches()
										|| !pattern.matcher(
												swipeResult.getExpiryDate())
												.matches()) {
									decodeError = DecodeError.DECODE_SWIPE_FAIL;
									handler.post(decodeErrorTask);
									return;
								}

								// The byte fields are stored as hex strings; a missing KSN stays
								// null, and a missing first track becomes an empty string so the
								// "@" join in decodeCompletedTask still works.
								swipeData = new SwipeData();
								swipeData
										.setKsn(swipeResult.getKsn() == null ? null
												: ISOUtils.hexString(swipeResult
														.getKsn()));
								swipeData.setSecondThirdTrackData(ISOUtils.hexString(swipeResult
										.getSecondThirdTrackData()));
								if (swipeResult.getFirstTrackData() != null) {
									swipeData.setFirstTrackData(ISOUtils.hexString(swipeResult
											.getFirstTrackData()));
								} else {
									swipeData.setFirstTrackData("");
								}
								swipeData.setFirstTrackLength(swipeResult.getFistTrackLen());
								swipeData.setSecondTrackLength(swipeResult.getSecondTrackLen());
								swipeData.setThirdTrackLength(swipeResult.getThirdTrackLen());
								swipeData.setRandomNumber(ISOUtils.hexString(swipeResult
										.getRandom()));
								// The masked PAN turns each E into "*" and drops each F, so
								// "6222EE1234F" becomes "6222**1234".
								String maskedPan = swipeResult.getPan();
								maskedPan = maskedPan != null ? maskedPan.replace("E", "*")
										.replace("F", "") : null;
								swipeData.setMaskedPan(maskedPan);
								swipeData.setValidateDate(swipeResult.getValidateDate());

								serviceCode = swipeResult.getServiceCode();
								expiryDate = swipeResult.getExpiryDate();

								handler.post(decodeCompletedTask);
								break;
							} else {
								decodeError = DecodeError.DECODE_SWIPE_FAIL;
								handler.post(decodeErrorTask);
								break;
							}
						// Setting emvActive lets a PIN cancel also cancel this EMV flow; the
						// controller is stored so cancelEmv and secondIssuance can reach it later.
						case COMMON_ICCARD:// IC卡读取
							emvActive = true;
							EmvModule emvModule = (EmvModule) device
									.getStandardModule(ModuleType.COMMON_EMV);
							emvController = emvModule
									.getEmvTransController(new EmvControllerListener() {

										public void onRequestSelectApplication(
												EmvTransController controller,
												EmvTransInfo emvTransInfo)
												throws Exception {
										}

										public void onRequestTransferConfirm(
												EmvTransController controller,
												EmvTransInfo emvTransInfo)
												throws Exception {
										}

										public void onRequestPinEntry(
												EmvTransController controller,
												EmvTransInfo emvTransInfo)
												throws Exception {
										}

										// Online and fallback requests, and the final result, are
										// forwarded to emvCallback on whatever thread the EMV
										// module calls from, not through the Handler.
										public void onRequestOnline(
												EmvTransController emvTransController,
												EmvTransInfo emvTransInfo)
												throws Exception {
											if (emvCallback != null) {
												emvCallback
														.onRequestOnline(emvTransInfo);
											}
										}

										public void onFallback(
												EmvTransInfo emvTransInfo)
												throws Exception {
											if (emvCallback != null) {
												emvCallback
														.onFallback(emvTransInfo);
											}
										}

										// A null exception is ignored; otherwise its message goes
										// to onError through errorTask.
										public void onError(
												EmvTransController controller,
												Exception e) {
											if (e != null) {
												errorMessage = e.getMessage();
												handler.post(errorTask);
											}
										}

										public void onEmvFinished(
												boolean success,
												EmvTransInfo emvTransInfo)
												throws Exception {
											if (emvCallback != null) {
												emvCallback.onEmvFinished(success,
														emvTransInfo);
											}
										}
									});
							// All three settings taken from transParams must be present; otherwise
							// an error is posted and startEmv is not called, although the
							// controller has already been created and stored.
							if (tradeType == null || tradeSubType == null
									|| emvFlag == null) {
								errorMessage = "ic卡交易请先设置交易类型!";
								handler.post(errorTask);
							} else {
								emvController.startEmv(tradeType, tradeSubType,
										amt, emvFlag);
							}
							break;
						// startQPBOC blocks for up to the default timeout and returns the
						// transaction info directly, which is then passed to onQPBOCFinished on
						// this worker thread. The connection is already up, so getQpbocModule's
						// connect call just logs and returns.
						case COMMON_NCCARD:// 非接触卡读取
							if (tradeType == null || tradeSubType == null
									|| emvFlag == null) {
								errorMessage = "ic卡交易请先设置交易类型!";
								handler.post(errorTask);
							} else {
								EmvTransInfo emvTransInfo = getQpbocModule()
										.startQPBOC(tradeType, tradeSubType,
												amt, DEFAULT_TIMEOUT_SECONDS,
												TimeUnit.SECONDS);

								if (emvCallback != null) {
									emvCallback.onQPBOCFinished(emvTransInfo);
								}
							}
							break;
						// Any other opened reader type is reported as unsupported.
						default:
							errorMessage = "不支持的刷卡类型!";
							handler.post(errorTask);
						}
					}
				}
			}
		}
	}

	/**
	 * Called by close and by the connection-close listener. It always ends with device null and
	 * the state DISCONNECTED, even when stopAll or destroy throws, because both resets sit in
	 * finally blocks.
	 */
	private void disconnectDevice() {
		synchronized (connState) {
			try {
				stopAll();
			} catch (Exception e) {
				logger.info("stopCSwiper failed", e);
			} finally {
				try {
					if (device != null && device.isAlive()) {
						device.destroy();
					}
					device = null;
				} catch (Exception e) {
					logger.info("failed to destroy bt device!", e);
				} finally {
					device = null;
					connState = ConnectionState.STATE_DISCONNECTED;
				}
			}
		}
	}

	/**
	 * Connects only from the DISCONNECTED state; in any other state it logs and returns, so public
	 * methods can call it before each use. On success it stores the device, sets CONNECTED and
	 * posts onDeviceConnected. On failure it resets the state to DISCONNECTED and rethrows the
	 * original Exception or Error.
	 */
	private void connectDevice() throws Exception {
		synchronized (connState) {
			if (ConnectionState.STATE_DISCONNECTED == connState) {
				try {
					DeviceConnParams params = null;
					switch (connectionType) {
					// The audio connection routes its plug, unplug and error events through
					// CSwiperEventAdapter.
					case AUDIO:
						params = new AudioPortV100ConnParams(
								new CSwiperEventAdapter());
						break;
					case BLUETOOTH:
						// A missing address is reported through errorTask.
						if (btAddress == null) {
							errorMessage = "请先设置蓝牙地址";
							handler.post(errorTask);
						}
						params = new BlueToothV100ConnParams(btAddress);
						((BlueToothV100ConnParams) params).setUsingInsecure(true);
						break;
					default:
						throw new RuntimeException("错误的连接方式");
					}
					device = deviceDriver.connect(context, params,
							new DeviceEventListener<ConnectionCloseEvent>() {
								@Override
								public Handler getUIHandler() {
									return null;
								}

								// 连接蓝牙断开后事件
								@Override
								public void onEvent(ConnectionCloseEvent event,
										Handler handler) {
									onConnectionClosed(event, handler);
								}

								public void onConnectionClosed(
										ConnectionCloseEvent connectionCloseEvent,
										Handler handler) {
									// When the link closes, the UI is told first, and then the
									// same teardown as close runs, which resets the state so the
									// next call can reconnect.
									SwiperController2.this.handler
											.post(disconnectedTask);
									disconnectDevice();// 断开连接
								}
							});
					logger.debug("connect to bt device success!" + btAddress);
					// The state turns CONNECTED only after connect has returned a device.
					connState = ConnectionState.STATE_CONNECTED;
					// 通知连接成功
					try {
						handler.post(deviceConnectedTask);
					} catch (Exception e2) {
						logger.error("notify onDeviceConnected event failed!",
								e2);
					}
				} catch (Throwable e) {
					logger.error("connect to bt device failed!", e);
					connState = ConnectionState.STATE_DISCONNECTED;
					if (Exception.class.isInstance(e)) {
						throw (Exception) e;
					} else if (Error.class.isInstance(e)) {
						throw (Error) e;
					}
				}
			} else {
				logger.info("illegal bt state to connect!" + connState);
			}
		}
	}

	/**
	 * One-shot latch that turns the card reader's asynchronous event into a blocking wait. Because
	 * awaitEvent checks eventReceived under the lock, an event that arrives before the wait begins
	 * is not lost. Each instance is meant for a single event.
	 */
	private class SyncEventListener<T extends DeviceEvent> implements
			DeviceEventListener<T> {
		private final Object lock = new Object();
		private boolean eventReceived = false;
		private T event;

		void awaitEvent() throws InterruptedException {
			synchronized (lock) {
				if (!eventReceived) {
					lock.wait();
				}
			}
		}

		@Override
		public Handler getUIHandler() {
			return null;
		}

		@Override
		public void onEvent(T received, Handler handler) {
			// The event is stored before the lock is taken and before eventReceived is set, so the
			// waiting thread reads it after awaitEvent returns.
			event = received;
			synchronized (lock) {
				eventReceived = true;
				lock.notify();
			}
		}
	}

	/**
	 * State listener for the audio connection that maps each event to the matching UI task.
	 * onError ignores its code and message and posts whatever errorMessage currently holds;
	 * onDeviceReady and onReceivedData do nothing.
	 */
	private class CSwiperEventAdapter implements CSwiperController.CSwiperStateChangedListener {
		@Override
		public void onDecodeError(CSwiperController.DecodeResult result) {
			handler.post(decodeErrorTask);
		}

		@Override
		public void onDevicePlugged() {
			handler.post(devicePluggedTask);
		}

		@Override
		public void onDeviceReady() {
		}

		@Override
		public void onDeviceUnplugged() {
			handler.post(deviceUnpluggedTask);
		}

		@Override
		public void onError(int code, String message) {
			handler.post(errorTask);
		}

		@Override
		public void onInterrupted() {
			handler.post(interruptedTask);
		}

		@Override
		public void onNoDeviceDetected() {
			handler.post(noDeviceTask);
		}

		@Override
		public void onReceivedData(byte[] data, int length) {
		}

		@Override
		public void onTimeout(int timeout) {
			handler.post(timeoutTask);
		}

		@Override
		public void onWaitingForDevice() {
			handler.post(waitingDeviceTask);
		}

	}

	/**
	 * reader state enum<br/>
	 * IC卡读取状态
	 */
	public static enum ReaderState {
		/**
		 * idle state<br/>
		 * 空闲状态
		 */
		STATE_IDLE(1),
		/**
		 * waiting for device<br/>
		 * 等待设备
		 */
		STATE_WAITING_FOR_DEVICE(2),
		/**
		 * records reading<br/>
		 * 读卡记录中
		 */
		STATE_RECORDING(3),
		/**
		 * decoding<br/>
		 * 解码中
		 */
		STATE_DECODING(4);

		/**
		 * Set per constant but never read in this class.
		 */
		private int stateCode;

		ReaderState(int stateCode) {
			this.stateCode = stateCode;
		}
	}

	/**
	 * Passed to onDecodeError; openCardReader sets DECODE_SWIPE_FAIL for every swipe check it
	 * rejects.
	 */
	public static enum DecodeError {
		/**
		 * swipe fail<br/>
		 * 读取数据错误
		 */
		DECODE_SWIPE_FAIL(1),
		/**
		 * crc error<br/>
		 * crc校验错误
		 */
		DECODE_CRC_ERROR(2),
		/**
		 * communicate error<br/>
		 * 通信错误
		 */
		DECODE_COMM_ERROR(3),
		/**
		 * unknown error<br/>
		 * 未知错误
		 */
		DECODE_UNKNOWN_ERROR(4);

		private int errorCode;

		DecodeError(int errorCode) {
			this.errorCode = errorCode;
		}
	}

	/**
	 * The current value of connState is also the monitor for connectDevice and disconnectDevice;
	 * since enum constants are single instances, threads that see the same state lock the same
	 * object.
	 */
	public static enum ConnectionState {
		/**
		 * connected state<br/>
		 * 连接成功
		 */
		STATE_CONNECTED,
		/**
		 * disconnected state<br/>
		 * 连接断开
		 */
		STATE_DISCONNECTED;
	}

	/**
	 * Picked at construction time and read in connectDevice to build the connection parameters.
	 */
	public static enum ConnectionType {
		/**
		 * bluetooth device<br/>
		 * 蓝牙设备
		 */
		BLUETOOTH,
		/**
		 * audio device<br/>
		 * 音频设备
		 */
		AUDIO;
	}

	/**
	 * onQPBOCFinished is called on the swipe thread after a contactless read; the other methods
	 * are called from the EMV controller listener. None of them go through the Handler.
	 */
	public static interface EmvCallback {
		void onQPBOCFinished(EmvTransInfo emvTransInfo);

		void onRequestOnline(EmvTransInfo emvTransInfo) throws Exception;

		void onFallback(EmvTransInfo info) throws Exception;

		void onEmvFinished(boolean success, EmvTransInfo emvTransInfo)
				throws Exception;
	}

	/**
	 * Every method here is invoked by a task posted to the Handler, so it runs on the thread that
	 * built the controller.
	 */
	public static interface SwiperCallback {
		/**
		 * connect plugged<br/>
		 * 连接一插上
		 */
		public void onDevicePlugged();

		/**
		 * connected to device<br/>
		 * 连接成功
		 */
		public void onDeviceConnected();

		/**
		 * waiting for device plug in<br/>
		 * 等待设备插入
		 */
		public void onWaitingForDevice();

		/**
		 * no device detected<br/>
		 * 未检测到设备
		 */
		public void onNoDeviceDetected();

		/**
		 * timeout<br/>
		 * 操作超时
		 */
		public void onTimeout();

		/**
		 * transaction interrupted<br/>
		 * 操作被中断
		 */
		public void onInterrupted();

		/**
		 * device unplugged<br/>
		 * 设备已拔出
		 */
		public void onDeviceUnplugged();

		/**
		 * device disconnected<br/>
		 * 链接断开
		 */
		public void onDeviceDisconnected();

		/**
		 * error occurred<br/>
		 * 错误发生
		 */
		public void onError(String errorMessage);

		/**
		 * waiting for card swipe<br/>
		 * 等待刷卡
		 */
		public void onWaitingForCardSwipe();

		/**
		 * waiting for pin enter<br/>
		 * 请求密码输入
		 */
		public void onWaitingForPinEnter();

		/**
		 * card swiped<br/>
		 * 刷卡事件已检测到
		 */
		public void onCardSwipeDetected();

		/**
		 * decoding started<br/>
		 * 开始解码
		 */
		public void onDecodingStart();

		/**
		 * decode completed<br/>
		 * 解码完成
		 */
		public void onDecodeCompleted(String info, String ksn, String track, int track1Length,
									  int track2Length, int track3Length, String encryptedData,
									  String maskedPan, String expiryDate,
									  String cardHolderName);

		/**
		 * decode error<br/>
		 * 解码错误
		 */
		public void onDecodeError(DecodeError error);

		/**
		 * pin input completed<br/>
		 * 密码输入完毕
		 */
		public void onPinInputCompleted(String encryptedPin,
				String randomNumber, int inputLength);
	}

	/**
	 * interrupt all requests
	 */
	public void stopAll() {
		if (swipeThread != null) {
			swipeThread.interrupt();
			swipeThread = null;
		}
		if (pinThread != null) {
			pinThread.interrupt();
			pinThread = null;
		}
		if (secondIssuanceThread != null) {
			secondIssuanceThread.interrupt();
			secondIssuanceThread = null;
		}
		readerState = ReaderState.STATE_IDLE;
		emvActive = false;
		// 重置
		if (device != null && device.isAlive()) {
			try {
				((DeviceManager) device
						.getStandardModule(ModuleType.COMMON_DEVICEMANAGER))
						.reset();
			} catch (Exception e) {
				logger.debug("reset command is unuseful!");
			}
		}
	}

	/**
	 * read KSN of the current device
	 */
	public String readKsn() {
		return getKsn();
	}

	/**
	 * Because startPinInput returns once the non-blocking input has started, this thread ends
	 * early, and the result comes through the PIN listener. Any exception, including a connect
	 * failure, posts the same generic PIN error.
	 */
	private class PinInputThread extends Thread {
		@Override
		public void run() {
			try {
				connectDevice();
				startPinInput();
			} catch (Exception e) {
				errorMessage = "pin输入失败!";
				handler.post(errorTask);
			}
		}
	}

	/**
	 * Holds the request until run; the issuance itself goes through the emvController stored by
	 * the most recent IC-card read.
	 */
	private class SecondIssuanceThread extends Thread {
		private SecondIssuanceRequest request;

		public SecondIssuanceThread(SecondIssuanceRequest request) {
			this.request = request;
		}

		@Override
		public void run() {
			if (emvController == null) {
				errorMessage = "EmvTransController is null!";
				handler.post(errorTask);
			}
			// Connection and issuance failures both end in errorTask with the exception message
			// appended.
			try {
				connectDevice();
				emvController.secondIssuance(request);
			} catch (Exception e) {
				errorMessage = "pboc second issuance failed!" + e.getMessage();
				handler.post(errorTask);
			}
		}
	}
}
