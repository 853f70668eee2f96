/*
 * Robolectric tests that drive the cashier's swiper connection, card reading, PIN entry, device
 * management, business screens and reminder alarms. A shared backend records requests and answers
 * from maps the tests fill, and MESeriesDriver's static fields script what the card reader
 * reports. setUp resets the backend data, drained requests, app config, singletons and driver
 * script before each test. Listeners are dynamic proxies that log each call into calls, and await
 * polls while running the main looper's pending work. Assertions check those logged calls, the
 * recorded requests, dialogs, started activities, notifications and scheduled alarms.
 */
package com.fenvetix.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.android.swiper.SwiperType;
import com.fenvetix.cashier.alarm.AlarmReceiver;
import com.fenvetix.cashier.alarm.AlarmServerceManager;
import com.fenvetix.cashier.alarm.CategoryAlarmStore;
import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.datadefine.CategoryAlarm;
import com.fenvetix.cashier.devicepairing.DeviceConnector;
import com.fenvetix.cashier.devicestore.Device2;
import com.fenvetix.cashier.devicestore.DeviceDatabase;
import com.fenvetix.cashier.devicestore.DeviceType;
import com.fenvetix.cashier.swiper.SwiperDeviceListener;
import com.fenvetix.cashier.swiper.SwiperEmvListener;
import com.fenvetix.cashier.swiper.SwiperInfo;
import com.fenvetix.cashier.swiper.SwiperManager;
import com.fenvetix.cashier.swiper.SwiperPinListener;
import com.fenvetix.cashier.ui.core.BusinessListener;
import com.fenvetix.cashier.ui.core.FenvetixPayment;
import com.fenvetix.cashier.ui.phone.common.DeviceManagementActivity;
import com.fenvetix.cashier.ui.phone.common.OpenSwiperActivity;
import com.lanvitor.cloud.yuntongpai.R;
import com.newland.me.MESeriesDriver;
import com.newland.mtype.ModuleType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import backend.CashierEndpoints;
import backend.StandInBackend;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class CashierDeviceTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final String KSN = "FFFF9876543210E00001";
    private static final String CARD = "6222021234567890123";
    /**
     * The second track below starts with CARD and "=", and the swipe test checks lengths and
     * masked digits derived from these two tracks.
     */
    private static final String TRACK1 = "B6222021234567890123^ZHANG/SAN^2512201";
    private static final String TRACK2 = CARD + "=25122010000012300";
    /**
     * Static so one server serves every test; only its data is reset between tests.
     */
    private static StandInBackend backend;
    /**
     * Copy-on-write lets heard iterate while a listener call arrives on another thread.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Started lazily on the first test and then reused.
        if (backend == null) {
            backend = new StandInBackend();
            CashierEndpoints.install(backend);
            backend.start();
        }
        CashierEndpoints.swipers(backend).clear();
        CashierEndpoints.reset(backend);
        // Drains requests still queued from an earlier test, so the first takeRequest in a test
        // sees that test's own first request.
        while (backend.takeRequest() != null) {
            // drop what an earlier test left
        }
        // The Bluetooth connect and scan permissions must be granted before any scan or connection
        // in the tests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        AppConfig.appContext = RuntimeEnvironment.getApplication();
        AppConfig.secret = "session";
        // Cleared so the connect test can see the KSN set by a successful connection.
        AppConfig.ksn = null;
        // Singletons survive between tests, so the device store and swiper manager are reset here
        // and again in tearDown.
        DeviceDatabase.getInstance().release();
        SwiperManager.destroyInstance();
        MESeriesDriver.reachable.clear();
        MESeriesDriver.connects.clear();
        MESeriesDriver.ksn = KSN;
        MESeriesDriver.cardNo = CARD;
        MESeriesDriver.track1 = TRACK1;
        MESeriesDriver.track2 = TRACK2;
        // No random number or PIN block by default; only the tests that read a PIN set them.
        MESeriesDriver.random = null;
        MESeriesDriver.pinBlock = null;
        BluetoothAdapter.getDefaultAdapter().enable();
        // A plain host activity that connectors and the session start screens from.
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        SwiperManager.destroyInstance();
    }

    /** A listener of the given type that logs each call as "name[args]". */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        // Object methods are answered here: equals by identity, and everything else with the
        // identity hash.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : System.identityHashCode(proxy);
            }
            // Logs like "onConnectionState[SIGN_UP_SUCCESS_BLUETOOTH]"; a no-argument method logs
            // its name followed by "null", because Arrays.toString(null) gives "null".
            calls.add(method.getName() + Arrays.toString(args));
            // The null return suits the void listener methods these proxies stand for.
            return null;
        });
    }

    /**
     * A prefix match, so "onEmvFinished[true" matches any such call whose first argument is true.
     */
    private boolean heard(String call) {
        for (String c : calls) {
            if (c.startsWith(call)) {
                return true;
            }
        }
        return false;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 seconds; idling each round runs callbacks posted
        // to the main thread.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never became true.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Replaces the bonded set, so bond() with no addresses leaves nothing bonded; each address is
     * also made reachable by the driver.
     */
    private static void bond(String... addresses) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        java.util.Set<BluetoothDevice> bonded = new java.util.HashSet<>();
        for (String address : addresses) {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            shadowOf(device).setName("ME30");
            bonded.add(device);
            MESeriesDriver.reachable.add(address);
        }
        shadowOf(adapter).setBondedDevices(bonded);
    }

    /**
     * Each call builds a new connector whose listener logs into calls.
     */
    private DeviceConnector connect() {
        DeviceConnector connector = new DeviceConnector(activity);
        connector.setListener(recorder(DeviceConnector.ConnectionListener.class));
        connector.connect();
        return connector;
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.cashier_dialog_message)).getText().toString();
    }

    /**
     * Sets up the Bluetooth swiper directly, bypassing the connector's scan and server validation.
     */
    private SwiperManager bluetoothSwiper() {
        MESeriesDriver.reachable.add(ADDRESS);
        SwiperManager swiper = SwiperManager.getInstance(activity);
        swiper.initSwiper(SwiperType.QV30E_BLUETOOTH);
        swiper.setConfig(new Device2("ME30", ADDRESS, DeviceType.BLUETOOTH));
        return swiper;
    }

    @Test
    public void connectScansPicksValidatesAndRemembersTheSwiperForTheNextConnect() throws Exception {
        // The backend knows this KSN with state "1" and login "merchant01", which the connection
        // is expected to adopt.
        bond(ADDRESS);
        CashierEndpoints.swiper(backend, KSN, "1", "merchant01");
        connect();
        // Five simulated seconds let the scan finish and show the list of found devices.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Dialog list = ShadowDialog.getLatestDialog();
        ListView devices = list.findViewById(R.id.cashier_dialog_list);
        assertEquals("ME30", devices.getItemAtPosition(0));
        devices.performItemClick(null, 0, 0);
        await(() -> heard("onConnectionState[SIGN_UP_SUCCESS_BLUETOOTH]"));

        // The first request after connecting is the swiper-state query posted as a form to the
        // gateway, carrying the KSN and app version.
        RecordedRequest request = backend.takeRequest();
        String form = request.getBody().readUtf8();
        assertEquals("/gateway", request.getPath());
        assertTrue(form, form.startsWith("service=querySwiperState&ksn=" + KSN + "&version=31&versionName=2.1.0"));
        assertEquals(KSN, AppConfig.ksn);
        assertEquals("merchant01", AppConfig.loginName);
        // A successful first connection saves the chosen swiper as the default device.
        assertEquals(ADDRESS, DeviceDatabase.getInstance().getDefaultDevice().getAddress());

        // a new session finds the saved swiper without asking
        SwiperManager.destroyInstance();
        MESeriesDriver.connects.clear();
        calls.clear();
        // With a default device saved, the second connect links to it directly: no search finishes
        // and the driver connects to exactly that one address.
        connect();
        await(() -> heard("onConnectionState[SIGN_UP_SUCCESS_BLUETOOTH]"));
        assertFalse(heard("onConnectionState[FINISH_SEARCHING]"));
        assertEquals(Collections.singletonList(ADDRESS), MESeriesDriver.connects);
    }

    @Test
    public void aSwipeReachesTheDeviceListenerAndAnIcCardRunsEmv() throws Exception {
        SwiperManager swiper = bluetoothSwiper();
        swiper.setDeviceListener(recorder(SwiperDeviceListener.class));
        swiper.setEmvListener(recorder(SwiperEmvListener.class));
        MESeriesDriver.card = ModuleType.COMMON_SWIPER;
        // Sent to the swiper before each swipe, here and in the IC-card step.
        swiper.setSwiperParameter("60");
        swiper.startSwipe("12.00");
        await(() -> heard("onDecodeCompleted"));
        String hexTrack2 = hex(TRACK2);
        // 38 and 37 are the character counts of TRACK1 and TRACK2, the tracks arrive hex-encoded
        // and joined by "@", the card shows as its first 6 digits, 9 stars and last 4, and "2512"
        // is the first four digits after "=" in the second track.
        assertTrue(calls.toString(), heard("onDecodeCompleted[, " + KSN + ", " + hex(TRACK1) + "@" + hexTrack2
                + ", 38, 37, 0, , 622202*********0123, 2512, ]"));
        SwiperInfo info = swiper.getTransactionData();
        // The stored card number uses the same 6-9-4 layout but masks with X.
        assertEquals("622202XXXXXXXXX0123", info.getCardNumber());
        assertEquals(hex(TRACK1), info.getTrack1());
        assertEquals(hexTrack2, info.getTrack2());
        assertEquals(KSN, info.getKsn());
        assertEquals(SwiperInfo.CardType.MSC, info.getCardType());

        // an IC card needs the trade type, subtype and EMV flag, then goes online and finishes
        MESeriesDriver.card = ModuleType.COMMON_ICCARD;
        swiper.setSwiperParameter("60");
        swiper.startSwipeWithIcc("12.00");
        // Without the start parameters set, the IC-card start reports an error instead of reading.
        await(() -> heard("onError[ic卡交易请先设置交易类型!]"));
        // Parameters 4, 5 and 6 are the trade type, its subtype and the EMV flag the error asks
        // for.
        swiper.setStartParameter(4, 0);
        swiper.setStartParameter(5, 0);
        swiper.setStartParameter(6, true);
        swiper.startSwipeWithIcc("12.00");
        await(() -> heard("onEmvFinished[true"));
        assertTrue(heard("onRequestOnline"));
        info = swiper.getTransactionData();
        // For an IC card the full, unmasked card number is stored.
        assertEquals(CARD, info.getCardNumber());
        assertEquals(SwiperInfo.CardType.ICCard, info.getCardType());
        assertEquals("1", info.getEntryMode());
        assertTrue(info.isEmvSuccess());
    }

    @Test
    public void aSwipeFailingTheCardChecksOrACancelWithoutAReaderGivesOnlyTheError() throws Exception {
        SwiperManager swiper = bluetoothSwiper();
        swiper.setDeviceListener(recorder(SwiperDeviceListener.class));
        MESeriesDriver.card = ModuleType.COMMON_SWIPER;
        // The card-number part before "=" has only 8 digits, so the card check must fail.
        MESeriesDriver.track2 = "62220212=25122010"; // a second track shorter than 19
        swiper.setSwiperParameter("60");
        swiper.startSwipe("12.00");
        await(() -> heard("onDecodeError[DECODE_SWIPE_FAIL]"));
        // The extra wait gives a late success callback time to arrive, so its absence below means
        // something.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(calls.toString(), heard("onDecodeCompleted"));
        assertEquals(null, swiper.getTransactionData().getTrack2());

        // earphones in the headset jack: no reader answers, and a cancel reports it
        ((android.media.AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        swiper.initSwiper(SwiperType.QV30E);
        swiper.cancelCardRead();
        swiper.cancelPinInput();
        // The cancels must report the connection failure with code -1.
        await(() -> heard("onError[-1, 设备连接失败!]"));
    }

    private static String hex(String ascii) {
        StringBuilder hex = new StringBuilder();
        // Uppercase hex of the default-charset bytes, two digits each: "B6" becomes "4236".
        for (byte b : ascii.getBytes()) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    @Test
    public void aPinEntryGivesThePinBlockThenTheRandomNumber() throws Exception {
        MESeriesDriver.pinBlock = new byte[] {0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC, (byte) 0xDE, (byte) 0xF0};
        MESeriesDriver.random = new byte[] {1, 2, 3, 4, 5, 6, 7, 8};
        MESeriesDriver.pinLength = 6;
        SwiperManager swiper = bluetoothSwiper();
        swiper.setPinListener(recorder(SwiperPinListener.class));
        swiper.startPinInput();
        await(() -> heard("onPinInputCompleted"));
        // The last call must end with the PIN block and random number as hex, then the PIN length.
        assertTrue(calls.toString(), calls.get(calls.size() - 1).endsWith(", 123456789ABCDEF0, 0102030405060708, 6]"));
        assertEquals("123456789ABCDEF0", swiper.getTransactionData().getPinBlock());
        // The formatted PAN is checked as the swiper produces it for this card and script.
        assertEquals("0000203040506070", swiper.getTransactionData().getFormattedPan());
    }

    @Test
    public void aSwiperNotOpenedOpensOpenSwiperActivityWhichOpensItOnTheServer() throws Exception {
        bond(ADDRESS);
        // Saved and made default so the connector skips the scan and goes straight to validation.
        DeviceDatabase.getInstance().saveDevice(new Device2("ME30", ADDRESS, DeviceType.BLUETOOTH));
        DeviceDatabase.getInstance().setDefaultDevice(ADDRESS);
        DeviceConnector connector = connect();
        // The backend's swipers were cleared in setUp, so this KSN is unknown and the connector
        // opens the swiper-opening screen for a result.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(OpenSwiperActivity.class.getName(), intent.getComponent().getClassName());
        // The connector must stop connecting while the swiper is not yet opened on the server.
        await(() -> !connector.isConnecting() && heard("onConnectionState[ONLINE_VALIDATING]"));

        OpenSwiperActivity open = Robolectric.buildActivity(OpenSwiperActivity.class, intent).setup().get();
        open.findViewById(R.id.cashier_open_swiper_apply).performClick();
        // Applying opens the swiper on the server, then the screen finishes with RESULT_OK.
        await(open::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(open).getResultCode());
        assertEquals("1", CashierEndpoints.swipers(backend).get(KSN).get("state"));
    }

    @Test
    public void aConflictingSwiperOrNoSwiperShowsTheConnectorsDialog() throws Exception {
        bond(ADDRESS);
        DeviceDatabase.getInstance().saveDevice(new Device2("ME30", ADDRESS, DeviceType.BLUETOOTH));
        DeviceDatabase.getInstance().setDefaultDevice(ADDRESS);
        // State "-2" with a different login makes validation fail and the connector show its
        // mismatch dialog.
        CashierEndpoints.swiper(backend, KSN, "-2", "other");
        connect();
        await(() -> heard("onConnectionState[SIGN_UP_FAILED_BLUETOOTH]"));
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("现在连接的刷卡器不适配"));

        // nothing bonded and nothing found: no device, and confirming opens device management
        SwiperManager.destroyInstance();
        // Nothing bonded and nothing reachable, so the scan finds no device.
        bond();
        connect();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(message(dialog).startsWith("没有连接设备"));
        // Confirming the no-device dialog must start device management.
        dialog.findViewById(R.id.cashier_dialog_positive).performClick();
        assertEquals(DeviceManagementActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deviceManagementListsSetsTheDefaultAndDeletes() {
        DeviceDatabase db = DeviceDatabase.getInstance();
        db.saveDevice(new Device2("ME30", ADDRESS, DeviceType.BLUETOOTH));
        db.saveDevice(new Device2("ME31", "00:11:22:33:44:66", DeviceType.BLUETOOTH));
        db.setDefaultDevice(ADDRESS);
        DeviceManagementActivity screen = Robolectric.setupActivity(DeviceManagementActivity.class);
        ListView list = screen.findViewById(R.id.cashier_device_list);
        // Each row is name, newline, address, with the default marked by a suffix.
        assertEquals(Arrays.asList("ME30\n" + ADDRESS + "  (默认)", "ME31\n00:11:22:33:44:66"),
                Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1)));

        list.performItemClick(null, 1, 1);
        // Confirming a row's dialog makes that device the default and moves the marker.
        ShadowDialog.getLatestDialog().findViewById(R.id.cashier_dialog_positive).performClick();
        assertEquals("00:11:22:33:44:66", db.getDefaultDevice().getAddress());
        assertEquals("ME31\n00:11:22:33:44:66  (默认)", list.getItemAtPosition(1));

        list.performItemClick(null, 0, 0);
        // Declining the dialog deletes the device from the list and from the database.
        ShadowDialog.getLatestDialog().findViewById(R.id.cashier_dialog_negative).performClick();
        assertEquals(1, list.getCount());
        assertEquals(1, db.getAllDevices().size());
    }

    // ---- business screens: FenvetixPayment session, entrance, payments against the stand-in server

    /** Starts a session for the business with the merchant's menu codes and a paired, opened swiper; the entrance. */
    private Activity startSession(String business, String... menuCodes) throws Exception {
        // Fills the merchant the backend returns for the session, including the phone shown in
        // screens and the password revocation checks.
        Map<String, Object> merchant = CashierEndpoints.merchant(backend);
        merchant.put("merchantId", "M01");
        merchant.put("terminalId", "T01");
        merchant.put("merchantName", "示例商户");
        merchant.put("phone", "13800138000");
        merchant.put("password", "secret99");
        merchant.put("menuCodes", Arrays.asList(menuCodes));
        // Maps session "s1" to the business so startPayment with "s1" runs that business.
        CashierEndpoints.sessions(backend).put("s1", business);
        // The swiper is registered as opened and saved as default, so the session connects without
        // a dialog.
        CashierEndpoints.swiper(backend, KSN, "1", "merchant01");
        bond(ADDRESS);
        DeviceDatabase.getInstance().saveDevice(new Device2("ME30", ADDRESS, DeviceType.BLUETOOTH));
        DeviceDatabase.getInstance().setDefaultDevice(ADDRESS);
        MESeriesDriver.card = ModuleType.COMMON_SWIPER;
        MESeriesDriver.pinBlock = new byte[] {0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC, (byte) 0xDE, (byte) 0xF0};
        MESeriesDriver.random = new byte[] {1, 2, 3, 4, 5, 6, 7, 8};
        MESeriesDriver.pinLength = 6;
        FenvetixPayment.getInstance().startPayment(activity, recorder(BusinessListener.class), "s1");
        // The entrance is whatever startPayment started from the host activity.
        return open(activity);
    }

    /** The activity that {@code from} started last, created with its intent. */
    private static Activity open(Activity from) throws Exception {
        // getNextStartedActivity consumes the intent, so each open takes the next started screen
        // once.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Setup drives the new activity through create, start and resume with the intent it was
        // started by.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
    }

    /**
     * Fails through await if the click starts no activity.
     */
    private static Activity click(Activity screen, String id) throws Exception {
        screen.findViewById(id(id)).performClick();
        return open(screen);
    }

    private static int id(String name) {
        // Resolves a view id from its resource name at runtime; an unknown name gives 0.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
                RuntimeEnvironment.getApplication().getPackageName());
    }

    private static void type(Activity screen, String id, String text) {
        ((EditText) screen.findViewById(id(id))).setText(text);
    }

    /** Waits for the payment screen's outcome and gives its status and rows. */
    private static String outcome(Activity payment) throws Exception {
        TextView status = payment.findViewById(R.id.cashier_payment_status);
        // Waits until the status holds either the success or the failure word.
        await(() -> status.getText().toString().contains("成功") || status.getText().toString().contains("失败"));
        // Joins the status and each row with "|", giving "status|row 1|row 2".
        StringBuilder text = new StringBuilder(status.getText());
        android.view.ViewGroup rows = payment.findViewById(R.id.cashier_payment_rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            text.append('|').append(((TextView) rows.getChildAt(i)).getText());
        }
        return text.toString();
    }

    /**
     * Fields come as id and text pairs, so their count must be even.
     */
    private Activity orderInput(Activity entrance, String tile, String... fields) throws Exception {
        Activity input = click(entrance, tile);
        for (int i = 0; i < fields.length; i += 2) {
            type(input, fields[i], fields[i + 1]);
        }
        return click(input, "cashier_order_next");
    }

    @Test
    public void theEntranceShowsTheMerchantsTilesAndACollectionIsDeclinedUnlessBillingApproves() throws Exception {
        Activity entrance = startSession("ORDER_COLLECTION", "P00001", "Q00001", "X00009");
        assertEquals(View.VISIBLE, entrance.findViewById(R.id.to_collection).getVisibility());
        assertEquals(View.VISIBLE, entrance.findViewById(R.id.to_record_query).getVisibility());
        assertEquals(View.GONE, entrance.findViewById(R.id.to_revocation).getVisibility());
        // The first request carries the session secret "s1" in its form.
        assertEquals("s1", CashierEndpoints.form(backend.takeRequest()).get("secret"));

        Activity payment = orderInput(entrance, "to_collection", "cashier_input_amount", "12");
        // Billing has not been told to approve, so the collection is declined and shows the
        // entered amount as 12.00.
        assertEquals("收款失败: 交易未获批准|收款金额 12.00|商户手机号 13800138000", outcome(payment));
        // The listener hears the failure with no order number.
        assertTrue(calls.toString(), heard("onBusinessFailed[ORDER_COLLECTION, null, 交易未获批准]"));

        // With approval set, the same input succeeds as order T1.
        backend.store.put(CashierEndpoints.APPROVE, true);
        payment = orderInput(entrance, "to_collection", "cashier_input_amount", "12");
        assertTrue(outcome(payment), outcome(payment).matches(
                "收款成功\\|商户名称 示例商户\\|订单号 T1\\|付款卡: 622202\\*{9}0123\\|交易金额: 12.00\\|交易时间: .*"));
        assertTrue(calls.toString(), heard("onBusinessSucceed[ORDER_COLLECTION, T1]"));
        // The first stored transaction records the amount, masked card number and status.
        Map<String, String> paid = CashierEndpoints.transactions(backend).get(0);
        assertEquals(Arrays.asList("12.00", "622202XXXXXXXXX0123", "成功"),
                Arrays.asList(paid.get("amount"), paid.get("cardNo"), paid.get("status")));
    }

    @Test
    public void revocationChecksTheLoginPasswordBeforeTheSwipe() throws Exception {
        // Menu code P00003 shows only the revocation tile, which opens the password check first.
        Activity confirm = click(startSession("ORDER_COLLECTION", "P00003"), "to_revocation");
        assertEquals("13800138000", ((TextView) confirm.findViewById(R.id.tv_phone)).getText().toString());
        type(confirm, "shoudan_cancel_pwd", "wrong123");
        confirm.findViewById(R.id.shoudan_cancel_pwd_next).performClick();
        await(() -> "登录密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password starts no screen.
        assertEquals(null, shadowOf(confirm).peekNextStartedActivity());

        type(confirm, "shoudan_cancel_pwd", "secret99");
        confirm.findViewById(R.id.shoudan_cancel_pwd_next).performClick();
        Activity revocation = open(confirm);
        // With no earlier transaction there is nothing to revoke, so the revocation ends in
        // failure.
        assertEquals("撤销交易失败: 没有可撤销的交易|商户名称: 示例商户|结算账户: ", outcome(revocation));
    }

    /**
     * Fills the target card, payee name, bank and amount, then submits.
     */
    private Activity remit(Activity entrance, String amount) throws Exception {
        return orderInput(entrance, "to_remittance", "cashier_input_target", "6222000011112222",
                "cashier_input_name", "李四", "cashier_input_bank", "示例银行", "cashier_input_amount", amount);
    }

    @Test
    public void aRemittanceOverTheLimitOpensTheLargeAmountServiceAndOneWithinItPays() throws Exception {
        Map<String, String> bank = new java.util.HashMap<>();
        bank.put("bankName", "示例银行");
        bank.put("bankCode", "0102");
        // The bank picker lists this one bank.
        CashierEndpoints.banks(backend).add(bank);
        Activity entrance = startSession("MERCHANT_RECHARGE", "C00003");
        // 6000 is over the single-transfer limit, so a dialog offers the large-amount service.
        Activity payment = remit(entrance, "6000");
        await(() -> ShadowDialog.getLatestDialog() != null
                && message(ShadowDialog.getLatestDialog()).startsWith("您当前的单笔转账金额已超过限额"));
        ShadowDialog.getLatestDialog().findViewById(R.id.cashier_dialog_positive).performClick();
        // The payment screen starts the service introduction, whose open-now button starts the
        // opening form.
        Activity open = click(open(payment), "cashier_remittance_open_now");

        open.findViewById(R.id.account_pay_bank).performClick();
        Intent pick = shadowOf(open).getNextStartedActivity();
        Activity banks = Robolectric.buildActivity(Activity.class.getClassLoader().loadClass(
                pick.getComponent().getClassName()).asSubclass(Activity.class), pick).setup().get();
        ListView list = banks.findViewById(R.id.cashier_bank_list);
        await(() -> list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        // Delivers the picker's result to the opening form as if the picker had returned.
        shadowOf(open).receiveResult(pick, Activity.RESULT_OK, shadowOf(banks).getResultIntent());
        EditText card = open.findViewById(R.id.account_pay_code).findViewById(R.id.id_combination_text_edit_edit);
        card.setText("6222000011112222");
        // The card field groups digits in fours as they are typed.
        assertEquals("6222 0000 1111 2222", card.getText().toString());
        ((EditText) open.findViewById(R.id.account_pay_repeat_code).findViewById(R.id.id_combination_text_edit_edit))
                .setText("6222000011112223");
        ((EditText) open.findViewById(R.id.account_pay_name).findViewById(R.id.id_combination_text_edit_edit))
                .setText("张三");
        open.findViewById(R.id.id_common_guide_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A repeated card number that differs is refused with a toast.
        assertEquals("两次输入的卡号不一致", ShadowToast.getTextOfLatestToast());
        ((EditText) open.findViewById(R.id.account_pay_repeat_code).findViewById(R.id.id_combination_text_edit_edit))
                .setText("6222000011112222");
        open.findViewById(R.id.id_common_guide_button).performClick();
        // A matching pair opens the card list, which shows bank, card number and name.
        TextView cards = open(open).findViewById(R.id.cashier_remittance_cards);
        await(() -> cards.getText().length() > 0);
        assertEquals("示例银行 6222000011112222 张三", cards.getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(open).getResultCode());

        backend.store.put(CashierEndpoints.APPROVE, true);
        // 100 is within the limit, so with approval it pays as order R1 with a fee of 2.00.
        assertTrue(outcome(remit(entrance, "100")).startsWith("汇款成功|收款人: 李四|收款卡: 示例银行 622200******2222"
                + "|汇款金额: 100.00|手续费: 2.00|付款卡: 622202*********0123"));
        assertTrue(calls.toString(), heard("onBusinessSucceed[MERCHANT_RECHARGE, R1]"));
    }

    @Test
    public void aRemittanceWhoseLimitIsNotSetEndsWithAMessage() throws Exception {
        // With no usable limit stored, the remittance stops before any swipe.
        backend.store.put(CashierEndpoints.LIMIT, "");
        Activity payment = remit(startSession("MERCHANT_RECHARGE", "C00003"), "100");
        TextView status = payment.findViewById(R.id.cashier_payment_status);
        await(() -> "当前网络不佳".equals(status.getText().toString()));
        // The dialog repeats the status message.
        assertEquals("当前网络不佳", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void balanceRechargeRepaymentAndRecordsRunAgainstTheServer() throws Exception {
        // The balance query shows the stored 88 as 88.00.
        backend.store.put(CashierEndpoints.BALANCE, "88");
        Activity entrance = startSession("RECHARGE", "C00001", "C00002", "C00004", "Q00001");
        assertEquals("余额查询成功|查询卡: 622202*********0123|余额: 88.00", outcome(click(entrance, "to_balance_query")));

        // Without approval, the repayment is declined; only the status segment is compared.
        assertEquals("信用卡还款失败: 交易未获批准", outcome(orderInput(entrance, "to_credit_card_payment",
                "cashier_input_target", "4392250012345678", "cashier_input_amount", "300"))
                .split("\\|")[0]);
        backend.store.put(CashierEndpoints.APPROVE, true);
        // The recharge number is shown in groups of 3, 4 and 4.
        assertEquals("手机充值成功|充值号码: 139 0000 1111|充值金额: 50.00|付款卡: 622202*********0123",
                outcome(orderInput(entrance, "to_phone_recharge", "cashier_input_target", "13900001111",
                        "cashier_input_amount", "50")));
        // The backend keeps the number as plain digits.
        assertEquals("13900001111", CashierEndpoints.transactions(backend).get(0).get("targetNo"));

        ListView records = click(entrance, "to_record_query").findViewById(R.id.cashier_records_list);
        await(() -> records.getCount() == 1);
        // The single record ends with the business name, amount, masked card and status.
        assertTrue(String.valueOf(records.getItemAtPosition(0)).endsWith(" 手机充值 50.00\n622202*********0123 成功"));
    }

    @Test
    public void remindersFireAtTheirTimeAndAreSetForTheNextMonthUntilCancelled() throws Exception {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        CategoryAlarm alarm = new CategoryAlarm();
        alarm.title = "还款提醒";
        alarm.content = "信用卡今天还款";
        alarm.hour = hour;
        // Day 28 exists in every month, so the test does not depend on month length.
        alarm.notifyDay = 28;
        alarm.repeat = true;
        android.content.Context context = RuntimeEnvironment.getApplication();
        CategoryAlarmStore.getInstance().putAlarm(context, 7, alarm);
        AlarmServerceManager alarms = AlarmServerceManager.getInstance();
        // Category 7 is the stored reminder; the second reminder uses category 8.
        alarms.scheduleNotify(context, 7, hour, 0, 28, true, alarm.title);
        alarms.scheduleHuanDai(context, 8, hour, 0, 28, "换贷提醒");
        ShadowAlarmManager shadowAlarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, shadowAlarms.getScheduledAlarms().size());
        Calendar at = Calendar.getInstance();
        for (ShadowAlarmManager.ScheduledAlarm set : shadowAlarms.getScheduledAlarms()) {
            at.setTimeInMillis(set.getTriggerAtMs());
            // Both first trigger on the 28th at this hour and minute 0.
            assertEquals(Arrays.asList(28, hour, 0), Arrays.asList(at.get(Calendar.DATE), at.get(Calendar.HOUR_OF_DAY),
                    at.get(Calendar.MINUTE)));
        }
        // Both alarms were checked to fall on the same computed day, so the last one's month
        // stands for both.
        int dueMonth = at.get(Calendar.MONTH); // this month's 28th or, past it, next month's

        // each fires: a notification; the reminder is set again for the month after the one it was due in, 换贷 for
        // the month after this one
        for (ShadowAlarmManager.ScheduledAlarm set : shadowAlarms.getScheduledAlarms()) {
            // Firing each alarm's saved intent directly acts as if the alarm had gone off.
            new AlarmReceiver().onReceive(context, shadowOf(set.operation).getSavedIntent());
        }
        NotificationManager notices = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> texts = new java.util.ArrayList<>();
        for (android.app.Notification notice : shadowOf(notices).getAllNotifications()) {
            texts.add(String.valueOf(notice.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)));
        }
        // Notification order is not fixed, so a reversed pair is swapped before comparing.
        assertEquals(Arrays.asList("信用卡今天还款", "换贷提醒"), texts.size() == 2 && texts.get(0).equals("换贷提醒")
                ? Arrays.asList(texts.get(1), texts.get(0)) : texts);
        assertEquals(2, shadowAlarms.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm set : shadowAlarms.getScheduledAlarms()) {
            at.setTimeInMillis(set.getTriggerAtMs());
            boolean reminder = AlarmServerceManager.ACTION_REPEAT.equals(shadowOf(set.operation).getSavedIntent().getAction());
            // The reminder moves to the month after its due month and the other to the month after
            // the current one; % 12 wraps December (11) to January (0).
            assertEquals(((reminder ? dueMonth : now.get(Calendar.MONTH)) + 1) % 12, at.get(Calendar.MONTH));
        }

        alarms.cancelNotify(context, 7);
        alarms.cancelHuanDai(context, 8);
        // Cancelling both categories leaves no alarm.
        assertEquals(0, shadowAlarms.getScheduledAlarms().size());
    }

    @Test
    public void aHuanDaiReminderSetAgainWhilePendingFiresWithItsNewText() {
        Context context = RuntimeEnvironment.getApplication();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        AlarmServerceManager.getInstance().scheduleHuanDai(context, 8, hour, 0, 28, "换贷提醒");
        // Scheduling the same category again while pending must carry the new text to the
        // notification.
        AlarmServerceManager.getInstance().scheduleHuanDai(context, 8, hour, 0, 28, "换贷提醒: 今天到期");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        new AlarmReceiver().onReceive(context, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent());
        NotificationManager notices = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("换贷提醒: 今天到期", String.valueOf(shadowOf(notices).getAllNotifications().get(0).extras
                .getCharSequence(android.app.Notification.EXTRA_TEXT)));
    }

    /**
     * Stores the alarm as category 9, delivers a repeat action for it, and returns when the next
     * alarm is set to go off.
     */
    private static Date deliver(Context context, CategoryAlarm alarm, Intent intent) {
        CategoryAlarmStore.getInstance().putAlarm(context, 9, alarm);
        new AlarmReceiver().onReceive(context, intent.setAction(AlarmServerceManager.ACTION_REPEAT).putExtra("categoryID", 9));
        return new Date(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void aReminderDeliveredLateInANewProcessShowsAndIsSetAgainOneMonthOnFromWhenItWasDue() {
        // No app context, as in a process where the cashier never started, yet delivery must still
        // work.
        AppConfig.appContext = null; // a new process, where the cashier was never opened
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, -1);
        CategoryAlarm alarm = new CategoryAlarm();
        alarm.title = "还款提醒";
        alarm.content = "信用卡今天还款";
        alarm.hour = at.get(Calendar.HOUR_OF_DAY);
        alarm.minute = at.get(Calendar.MINUTE);
        alarm.notifyDay = at.get(Calendar.DATE);
        alarm.repeat = true;
        Context context = RuntimeEnvironment.getApplication();
        // Due a minute ago, so the next is the same day and minute next month; the calendar is
        // lenient, so month 12 rolls into January of the next year.
        assertEquals(new GregorianCalendar(at.get(Calendar.YEAR), at.get(Calendar.MONTH) + 1, alarm.notifyDay, alarm.hour,
                alarm.minute).getTime(), deliver(context, alarm, new Intent(context, AlarmReceiver.class)));
        NotificationManager notices = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("信用卡今天还款", String.valueOf(shadowOf(notices).getAllNotifications().get(0).extras
                .getCharSequence(android.app.Notification.EXTRA_TEXT)));

        // due in a month's last minute: the month after the one it was due in, and that alarm counts on from its time
        alarm.hour = 23;
        alarm.minute = 59;
        alarm.notifyDay = 28;
        assertEquals(new GregorianCalendar(2027, Calendar.MARCH, 28, 23, 59).getTime(), deliver(context, alarm,
                new Intent(context, AlarmReceiver.class).putExtra("notifyTime",
                        new GregorianCalendar(2027, Calendar.FEBRUARY, 28, 23, 59).getTimeInMillis())));
        // The rescheduled alarm's own intent carries its due time, so delivering it moves one more
        // month.
        assertEquals(new GregorianCalendar(2027, Calendar.APRIL, 28, 23, 59).getTime(), deliver(context, alarm, new Intent(
                shadowOf(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm()
                        .operation).getSavedIntent())));
        // Due at 23:59 on the 31st of the year's last month, the next alarm is January 31st of the
        // following year.
        alarm.notifyDay = 31;
        assertEquals(new GregorianCalendar(2027, Calendar.JANUARY, 31, 23, 59).getTime(), deliver(context, alarm,
                new Intent(context, AlarmReceiver.class).putExtra("notifyTime",
                        new GregorianCalendar(2026, Calendar.DECEMBER, 31, 23, 59).getTimeInMillis())));
    }
}
