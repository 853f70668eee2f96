package com.fenvetix.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.android.swiper.SwiperType;
import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.devicepairing.DeviceConnector;
import com.fenvetix.cashier.devicestore.Device2;
import com.fenvetix.cashier.devicestore.DeviceDatabase;
import com.fenvetix.cashier.devicestore.DeviceType;
import com.fenvetix.cashier.swiper.SwiperDeviceListener;
import com.fenvetix.cashier.swiper.SwiperEmvListener;
import com.fenvetix.cashier.swiper.SwiperInfo;
import com.fenvetix.cashier.swiper.SwiperManager;
import com.fenvetix.cashier.swiper.SwiperPinListener;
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
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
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
    private static final String TRACK1 = "B6222021234567890123^ZHANG/SAN^2512201";
    private static final String TRACK2 = CARD + "=25122010000012300";
    private static StandInBackend backend;
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        if (backend == null) {
            backend = new StandInBackend();
            CashierEndpoints.install(backend);
            backend.start();
        }
        CashierEndpoints.swipers(backend).clear();
        while (backend.takeRequest() != null) {
            // drop what an earlier test left
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        AppConfig.appContext = RuntimeEnvironment.getApplication();
        AppConfig.secret = "session";
        AppConfig.ksn = null;
        DeviceDatabase.getInstance().release();
        SwiperManager.destroyInstance();
        MESeriesDriver.reachable.clear();
        MESeriesDriver.connects.clear();
        MESeriesDriver.ksn = KSN;
        MESeriesDriver.cardNo = CARD;
        MESeriesDriver.track1 = TRACK1;
        MESeriesDriver.track2 = TRACK2;
        MESeriesDriver.random = null;
        MESeriesDriver.pinBlock = null;
        BluetoothAdapter.getDefaultAdapter().enable();
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        SwiperManager.destroyInstance();
    }

    /** A listener of the given type that logs each call as "name[args]". */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : System.identityHashCode(proxy);
            }
            calls.add(method.getName() + Arrays.toString(args));
            return null;
        });
    }

    private boolean heard(String call) {
        for (String c : calls) {
            if (c.startsWith(call)) {
                return true;
            }
        }
        return false;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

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

    private DeviceConnector connect() {
        DeviceConnector connector = new DeviceConnector(activity);
        connector.setListener(recorder(DeviceConnector.ConnectionListener.class));
        connector.connect();
        return connector;
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.cashier_dialog_message)).getText().toString();
    }

    private SwiperManager bluetoothSwiper() {
        MESeriesDriver.reachable.add(ADDRESS);
        SwiperManager swiper = SwiperManager.getInstance(activity);
        swiper.initSwiper(SwiperType.QV30E_BLUETOOTH);
        swiper.setConfig(new Device2("ME30", ADDRESS, DeviceType.BLUETOOTH));
        return swiper;
    }

    @Test
    public void connectScansPicksValidatesAndRemembersTheSwiperForTheNextConnect() throws Exception {
        bond(ADDRESS);
        CashierEndpoints.swiper(backend, KSN, "1", "merchant01");
        connect();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Dialog list = ShadowDialog.getLatestDialog();
        ListView devices = list.findViewById(R.id.cashier_dialog_list);
        assertEquals("ME30", devices.getItemAtPosition(0));
        devices.performItemClick(null, 0, 0);
        await(() -> heard("onConnectionState[SIGN_UP_SUCCESS_BLUETOOTH]"));

        RecordedRequest request = backend.takeRequest();
        String form = request.getBody().readUtf8();
        assertEquals("/gateway", request.getPath());
        assertTrue(form, form.startsWith("service=querySwiperState&ksn=" + KSN + "&version=31&versionName=2.1.0"));
        assertEquals(KSN, AppConfig.ksn);
        assertEquals("merchant01", AppConfig.loginName);
        assertEquals(ADDRESS, DeviceDatabase.getInstance().getDefaultDevice().getAddress());

        // a new session finds the saved swiper without asking
        SwiperManager.destroyInstance();
        MESeriesDriver.connects.clear();
        calls.clear();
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
        swiper.setSwiperParameter("60");
        swiper.startSwipe("12.00");
        await(() -> heard("onDecodeCompleted"));
        String hexTrack2 = hex(TRACK2);
        assertTrue(calls.toString(), heard("onDecodeCompleted[, " + KSN + ", " + hex(TRACK1) + "@" + hexTrack2
                + ", 38, 37, 0, , 622202*********0123, 2512, ]"));
        SwiperInfo info = swiper.getTransactionData();
        assertEquals("622202XXXXXXXXX0123", info.getCardNumber());
        assertEquals(hex(TRACK1), info.getTrack1());
        assertEquals(hexTrack2, info.getTrack2());
        assertEquals(KSN, info.getKsn());
        assertEquals(SwiperInfo.CardType.MSC, info.getCardType());

        // an IC card needs the trade type, subtype and EMV flag, then goes online and finishes
        MESeriesDriver.card = ModuleType.COMMON_ICCARD;
        swiper.setSwiperParameter("60");
        swiper.startSwipeWithIcc("12.00");
        await(() -> heard("onError[ic卡交易请先设置交易类型!]"));
        swiper.setStartParameter(4, 0);
        swiper.setStartParameter(5, 0);
        swiper.setStartParameter(6, true);
        swiper.startSwipeWithIcc("12.00");
        await(() -> heard("onEmvFinished[true"));
        assertTrue(heard("onRequestOnline"));
        info = swiper.getTransactionData();
        assertEquals(CARD, info.getCardNumber());
        assertEquals(SwiperInfo.CardType.ICCard, info.getCardType());
        assertEquals("1", info.getEntryMode());
        assertTrue(info.isEmvSuccess());
    }

    private static String hex(String ascii) {
        StringBuilder hex = new StringBuilder();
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
        assertTrue(calls.toString(), calls.get(calls.size() - 1).endsWith(", 123456789ABCDEF0, 0102030405060708, 6]"));
        assertEquals("123456789ABCDEF0", swiper.getTransactionData().getPinBlock());
        assertEquals("0000203040506070", swiper.getTransactionData().getFormattedPan());
    }

    @Test
    public void aSwiperNotOpenedOpensOpenSwiperActivityWhichOpensItOnTheServer() throws Exception {
        bond(ADDRESS);
        DeviceDatabase.getInstance().saveDevice(new Device2("ME30", ADDRESS, DeviceType.BLUETOOTH));
        DeviceDatabase.getInstance().setDefaultDevice(ADDRESS);
        DeviceConnector connector = connect();
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(OpenSwiperActivity.class.getName(), intent.getComponent().getClassName());
        await(() -> !connector.isConnecting() && heard("onConnectionState[ONLINE_VALIDATING]"));

        OpenSwiperActivity open = Robolectric.buildActivity(OpenSwiperActivity.class, intent).setup().get();
        open.findViewById(R.id.cashier_open_swiper_apply).performClick();
        await(open::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(open).getResultCode());
        assertEquals("1", CashierEndpoints.swipers(backend).get(KSN).get("state"));
    }

    @Test
    public void aConflictingSwiperOrNoSwiperShowsTheConnectorsDialog() throws Exception {
        bond(ADDRESS);
        DeviceDatabase.getInstance().saveDevice(new Device2("ME30", ADDRESS, DeviceType.BLUETOOTH));
        DeviceDatabase.getInstance().setDefaultDevice(ADDRESS);
        CashierEndpoints.swiper(backend, KSN, "-2", "other");
        connect();
        await(() -> heard("onConnectionState[SIGN_UP_FAILED_BLUETOOTH]"));
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("现在连接的刷卡器不适配"));

        // nothing bonded and nothing found: no device, and confirming opens device management
        SwiperManager.destroyInstance();
        bond();
        connect();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(message(dialog).startsWith("没有连接设备"));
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
        assertEquals(Arrays.asList("ME30\n" + ADDRESS + "  (默认)", "ME31\n00:11:22:33:44:66"),
                Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1)));

        list.performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.cashier_dialog_positive).performClick();
        assertEquals("00:11:22:33:44:66", db.getDefaultDevice().getAddress());
        assertEquals("ME31\n00:11:22:33:44:66  (默认)", list.getItemAtPosition(1));

        list.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.cashier_dialog_negative).performClick();
        assertEquals(1, list.getCount());
        assertEquals(1, db.getAllDevices().size());
    }
}
