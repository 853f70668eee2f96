/*
 * End-to-end tests of CloudApplication under Robolectric. App brings up the shared backend and
 * clears TowerConfig's static instance before the real onCreate; H5App also publishes an H5
 * package first. setUp leaves the backend with one user who has no token, so the app starts logged
 * out unless a test adds one. Tests advance the looper clock for the splash timers, await
 * network-driven state, and use next() to consume started activities in order. The backend lives
 * across tests, so a test drains or removes whatever it must see fresh.
 */
package com.lanvitor.auctioncloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Waits.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvitor.android.sdk.auction.ui.carsource.RealTimeListActivity;
import com.lanvitor.android.sdk.auction.ui.mybidcar.MyBidCarActivity;
import com.lanvitor.android.sdk.auction.ui.webview.WebviewActivity;
import com.lanvitor.android.sdk.auction.util.SharedPreferencesUtils;
import com.lanvitor.android.sdk.wallet.activity.WalletActivity;
import com.lanvitor.android.webview.TowerConfig;
import com.lanvitor.auctioncloud.data.config.ServerUrls;
import com.lanvitor.auctioncloud.ui.MainActivity;
import com.lanvitor.auctioncloud.ui.SettingActivity;
import com.lanvitor.auctioncloud.ui.WelcomeActivity;
import com.lanvitor.auctioncloud.ui.user.LoginActivity;
import com.lanvitor.auctioncloud.ui.user.RegisterActivity;
import com.lanvitor.cloud.yuntongpai.R;
import com.lanvitor.sysmsglib.MsgListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import backend.AccountEndpoints;
import backend.AuctionEndpoints;
import backend.MsgCenterEndpoints;
import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
// Its own sandbox (a package name that only sets the instrumentation config apart): the SDKs' clients keep the
// hosts the app first gave them.
@Config(application = AppTest.App.class, instrumentedPackages = "com.lanvitor.auctioncloud.sandbox")
public class AppTest {
    /** CloudApplication as the manifest names it, started with the stand-in backend up; Robolectric makes one per
     * test in the same sandbox, and the web view config may be installed once, so the previous test's is cleared. */
    public static class App extends CloudApplication {
        @Override
        public void onCreate() {
            try {
                // Called for its effect: the backend is up before super.onCreate runs.
                AccountEndpoints.shared();
                // setAccessible lets the static field be written whatever its access; nulling it
                // lets the app install its config again.
                Field tower = TowerConfig.class.getDeclaredField("instance");
                tower.setAccessible(true);
                tower.set(null, null);
            } catch (ReflectiveOperationException | java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    /** The app started with the auction's H5 detail package published, one file two folders down. */
    public static class H5App extends App {
        @Override
        public void onCreate() {
            // Paths are relative to the package root; app.js sits two folders below it.
            Map<String, String> files = new HashMap<>();
            files.put("auction_detail/index.html", "<html>详情</html>");
            files.put("auction_detail/static/js/app.js", "var app;");
            try {
                // Published under version 2 before super.onCreate, so the fetch at startup finds
                // it.
                AuctionEndpoints.publishH5(AccountEndpoints.shared(), 2, files);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = AccountEndpoints.shared();
        // The backend is shared across tests, so users are reset and the single account has no
        // token.
        AccountEndpoints.users(backend).clear();
        Map<String, Object> user = new HashMap<>();
        user.put("id", 42);
        user.put("phone", "13800000000");
        user.put("password", "secret1");
        user.put("name", "云通车行");
        AccountEndpoints.users(backend).add(user);
    }

    /**
     * Waits because screens are often started from network callbacks; peek leaves the intent
     * queued, get consumes it, so each call returns the next intent once.
     */
    static Intent next(Activity activity) throws InterruptedException {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherShowsTheSplashThenLoginWhenLoggedOut() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // At 1900 ms nothing has started; after 200 ms more, 2100 ms in all, login must have
        // opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(LoginActivity.class.getName(), next(welcome).getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void aStoredTokenTheServerAcceptsOpensTheMainScreenAndOneItRefusesLogin() throws Exception {
        // Only the backend user holds tok-1, so the loop's second pass with tok-old must end at
        // login.
        AccountEndpoints.users(backend).get(0).put("token", "tok-1");
        for (String token : new String[]{"tok-1", "tok-old"}) {
            SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "USER_TOKEN", token);
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            // Two seconds covers the splash delay measured in the first test.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(token.equals("tok-1") ? MainActivity.class.getName() : LoginActivity.class.getName(),
                    next(welcome).getComponent().getClassName());
        }
    }

    @Test
    public void withNoNetworkTheSplashToastsAndGoesOnOnceTheNetworkIsBack() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Kept so the real network can be restored afterwards; null means no active network.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Five seconds offline gives only the toast and no next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(welcome.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The splash has to notice the restored network within one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(LoginActivity.class.getName(), next(welcome).getComponent().getClassName());
    }

    @Test
    public void aSplashClosedWithNoNetworkOpensNothingOnceTheNetworkIsBack() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Destroyed while still offline; restoring the network afterwards must start nothing.
        controller.pause().stop().destroy();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(controller.get()).peekNextStartedActivity());
    }

    @Test
    public void theMainScreenLoadsHomeStoresTheShopRegistersPushAndOpensItsEntries() throws Exception {
        Map<String, Object> shop = new HashMap<>();
        shop.put("id", "77");
        shop.put("name", "云通车行");
        // The token and shop go on the backend user, and preferences carry the same token and id
        // 42.
        AccountEndpoints.users(backend).get(0).put("token", "tok-1");
        AccountEndpoints.users(backend).get(0).put("shop", shop);
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "USER_TOKEN", "tok-1");
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "USER_IDENT", 42L);
        shadowOf(Looper.getMainLooper()).idle(); // JPush's registration id reaches JPushReceiver
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The shop id "77" from the server has to end up in preferences.
        await(() -> "77".equals(SharedPreferencesUtils.getParam(main, "SHOP_ID", "")));
        String regId = cn.jpush.android.api.JPushInterface.getRegistrationID(main);
        // The registration must pair the device's id with user 42, sent as text.
        await(() -> ((java.util.List<?>) backend.store.get(MsgCenterEndpoints.REGISTRATIONS)).stream()
                .anyMatch(r -> regId.equals(((Map<?, ?>) r).get("regId")) && "42".equals(((Map<?, ?>) r).get("userId"))));
        // The web view is the first child of the tower container; the tools tab reloads that same
        // view with toolsUrl.
        WebView web = (WebView) ((ViewGroup) main.findViewById(R.id.fl_tower)).getChildAt(0);
        assertEquals(ServerUrls.homeUrl, shadowOf(web).getLastLoadedUrl());
        main.findViewById(R.id.tv_tools).performClick();
        assertEquals(ServerUrls.toolsUrl, shadowOf(web).getLastLoadedUrl());

        // Insertion order keeps each click paired with the intent that next(main) consumes right
        // after it.
        Map<Integer, Class<?>> entries = new java.util.LinkedHashMap<>();
        entries.put(R.id.tv_my_bids, MyBidCarActivity.class);
        entries.put(R.id.tv_messages, MsgListActivity.class);
        entries.put(R.id.tv_wallet, WalletActivity.class);
        entries.put(R.id.tv_setting, SettingActivity.class);
        for (Map.Entry<Integer, Class<?>> entry : entries.entrySet()) {
            main.findViewById(entry.getKey()).performClick();
            assertEquals(entry.getValue().getName(), next(main).getComponent().getClassName());
        }
    }

    @Test
    public void aLinkOrANewPageFiredFromTheHomePageOpensItsScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView home = (WebView) ((ViewGroup) main.findViewById(R.id.fl_tower)).getChildAt(0);
        // Each row holds the event type, its payload and the activity it must open.
        String[][] events = {{"OpenVCBridge", "{\"protocol\":\"cheniu://open/auc_realtime\"}", RealTimeListActivity.class.getName()},
                {"PushWebVCBridge", "{\"url\":\"https://h5.example/c\"}", WebviewActivity.class.getName()}};
        Intent opened = null;
        for (String[] event : events) {
            // The same jockey URL format that TowerTestBase.fire builds, with event id 1 both
            // times.
            assertTrue(shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home,
                    "jockey://event/1?" + Uri.encode("{\"type\":\"" + event[0] + "\",\"payload\":" + event[1] + "}")));
            opened = next(main);
            assertEquals(event[0], event[2], opened.getComponent().getClassName());
        }
        // Built from the last opened intent, the PushWebVCBridge one, and only created and
        // started.
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, opened).create().start().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The page's first fragment view is its web view, which has to load the url from the event
        // payload.
        assertEquals("https://h5.example/c", shadowOf((WebView) page.getSupportFragmentManager().getFragments().get(0).getView()).getLastLoadedUrl());
    }

    @Test
    @Config(application = H5App.class)
    public void theStartFetchesTheAuctionDetailPackageAndUnpacksItsNestedFiles() throws Exception {
        // Runs under H5App; the preference reads "updated" once the package has been unpacked.
        await(() -> "updated".equals(SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), "auction_detail_update", "")));
        File detail = new File(RuntimeEnvironment.getApplication().getFilesDir(), "prodhtml/auction_detail");
        assertTrue(new File(detail, "index.html").exists());
        // "var app;" is 8 bytes, so this length shows the nested file was written in full.
        assertEquals(8, new File(detail, "static/js/app.js").length());
    }

    @Test
    public void loginStoresTheTokenAndOpensTheMainScreenAndAWrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000000");
        ((EditText) login.findViewById(R.id.et_password)).setText("wrong");
        login.findViewById(R.id.tv_submit).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The exact message comes from the backend's reply.
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(!CloudApplication.isLoggedIn());

        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.tv_submit).performClick();
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        // The stored token must be the one the backend issued, and the id is stored as a long.
        assertEquals(AccountEndpoints.users(backend).get(0).get("token"),
                SharedPreferencesUtils.getParam(login, "USER_TOKEN", ""));
        assertEquals(42L, SharedPreferencesUtils.getParam(login, "USER_IDENT", 0L));
    }

    @Test
    public void registerSendsACodeChecksItThenRegistersAndOpensTheMainScreen() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.et_phone)).setText("13900000000");
        register.findViewById(R.id.tv_submit_phone).performClick();
        await(() -> backend.store.containsKey(AccountEndpoints.codeKey("13900000000")));
        // The countdown label starts at 60 seconds as soon as the code is sent.
        assertEquals("60秒", ((TextView) register.findViewById(R.id.tv_send_validate_left_time)).getText().toString());
        ((EditText) register.findViewById(R.id.et_validate)).setText((String) backend.store.get(AccountEndpoints.codeKey("13900000000")));
        register.findViewById(R.id.tv_submit_validate).performClick();
        await(() -> register.findViewById(R.id.ll_step_input_name).getVisibility() == View.VISIBLE);
        ((EditText) register.findViewById(R.id.et_name)).setText("新车行");
        ((EditText) register.findViewById(R.id.et_password)).setText("pw2");
        register.findViewById(R.id.tv_submit).performClick();
        assertEquals(MainActivity.class.getName(), next(register).getComponent().getClassName());
        // Index 1, because setUp left exactly one user before this registration.
        assertEquals("新车行", AccountEndpoints.users(backend).get(1).get("name"));
        assertEquals(AccountEndpoints.users(backend).get(1).get("token"), SharedPreferencesUtils.getParam(register, "USER_TOKEN", ""));
    }

    @Test
    public void anEmptyPhoneIsRefusedBeforeAnyRequest() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Empties the request queue so only requests made after the click are inspected.
        while (backend.takeRequest() != null) {
            // what the app and earlier tests asked for
        }
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.tv_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife's click debounce is lifted on the main looper
        assertEquals(login.getString(R.string.input_phone_number), ShadowToast.getTextOfLatestToast());
        // The loop stops at the first null; no request after the click may hit a /login path.
        for (okhttp3.mockwebserver.RecordedRequest r = backend.takeRequest(); r != null; r = backend.takeRequest()) {
            assertTrue(r.getPath(), !r.getPath().startsWith("/login"));
        }
    }
}
