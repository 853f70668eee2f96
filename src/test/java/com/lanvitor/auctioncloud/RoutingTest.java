/*
 * Robolectric tests for the app's routing. They check how custom-scheme URIs open screens, how a
 * push message becomes a notification whose tap reopens its URI, and how a WeChat payment result
 * reaches the wallet's listeners. Each test drives the merged manifest and the real activities,
 * then reads what was started from the shadow application's record of started intents through next
 * and assertRouted. Work posted by receivers and routers only runs when the main looper is idled,
 * so every check idles it first. setUp writes a token and shop id before each test, and some
 * expected extras come from those values.
 */
package com.lanvitor.auctioncloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

import com.lanvitor.android.sdk.auction.ui.car.SetDelegateActivity;
import com.lanvitor.android.sdk.auction.ui.carsource.AuctionCarsourceListActivity;
import com.lanvitor.android.sdk.auction.ui.carsource.AuctionSpotListActivity;
import com.lanvitor.android.sdk.auction.ui.carsource.RealTimeListActivity;
import com.lanvitor.android.sdk.auction.ui.carsource.SessionListActivity;
import com.lanvitor.android.sdk.auction.ui.carsource.ShopPageActivity;
import com.lanvitor.android.sdk.auction.ui.webview.WebviewActivity;
import com.lanvitor.android.sdk.auction.util.SharedPreferencesUtils;
import com.lanvitor.android.sdk.wallet.activity.NewChargeMethodActivity;
import com.lanvitor.android.sdk.wallet.activity.WalletActivity;
import com.lanvitor.android.sdk.wallet.api.model.PaymentInfo;
import com.lanvitor.auctioncloud.ui.MainActivity;
import com.lanvitor.auctioncloud.ui.WelcomeActivity;
import com.lanvitor.auctioncloud.util.UriRouter;
import com.lanvitor.cloud.yuntongpai.R;
import com.lanvitor.cloud.yuntongpai.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The application class and the instrumented package are set for the whole class, so every test
 * gets the same manifest and application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTest.App.class, instrumentedPackages = "com.lanvitor.auctioncloud.sandbox")
public class RoutingTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Written before every test; the auc_spot route below expects its shopId extra to be the
        // 77 stored on the next line.
        SharedPreferencesUtils.setParam(app, "USER_TOKEN", "tok-1");
        SharedPreferencesUtils.setParam(app, "SHOP_ID", "77");
    }

    private Intent next() {
        // Idling first lets starts that were posted to the main looper happen before the record is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric hands back the most recently started intent and removes it, so repeated
        // calls walk from newest to oldest.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started", started);
        return started;
    }

    /** The newest started screen is {@code screen} with the extras given as key, value pairs. */
    private Intent assertRouted(String uri, Object screen, String... extras) {
        // Takes the screen as a Class or as a class name, because the route table holds names as
        // strings; the URI serves as the assertion message so a failing route is named.
        Intent intent = next();
        assertEquals(uri, screen instanceof Class ? ((Class<?>) screen).getName() : screen, intent.getComponent().getClassName());
        // Extras come in key, value pairs and must have even length. Each value is compared
        // through String.valueOf, so an int extra such as type 32 matches "32", and a missing key
        // compares as "null".
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(uri, extras[i + 1], String.valueOf(intent.getExtras().get(extras[i])));
        }
        return intent;
    }

    @Test
    public void aDeepLinkGoesThroughTheWelcomeAndMainScreensToItsScreenAndEachRouteOpensItsScreen() {
        // Both schemes must reach the same entry screen with the same query.
        for (String uri : new String[]{"cheniu://open/auc_session?sessionId=5", "yuntongpai://open/auc_session?sessionId=5"}) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
            // Resolution goes through the manifest's intent filters, which shows that a browsable
            // VIEW intent for either scheme lands on WelcomeActivity.
            ActivityInfo handler = app.getPackageManager().resolveActivity(view, 0).activityInfo;
            assertEquals(WelcomeActivity.class.getName(), handler.name);
            // The intent is made explicit so that setup() runs WelcomeActivity through create,
            // start and resume with the deep link as its data.
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                    view.setClassName(app, handler.name)).setup().get();
            // WelcomeActivity starts MainActivity and then the target. Because next() pops the
            // newest intent, the session list is checked first with sessionId 5 from the query.
            assertRouted(uri, SessionListActivity.class, "sessionId", "5"); // newest first: it opens over the main screen
            assertRouted(uri, MainActivity.class);
            // The welcome screen removes itself once it has routed.
            assertTrue(welcome.isFinishing());
        }

        // Each row holds the URI, the expected screen, and then the expected extras as key, value
        // pairs. Query values are URL-decoded, auc_public turns carId into data with type 32, and
        // the open.present host routes the same way as open.
        String[][] routes = {
                {"cheniu://open/auc_allcars", AuctionCarsourceListActivity.class.getName()},
                {"cheniu://open/main", MainActivity.class.getName()},
                {"cheniu://open/auc_web?url=https%3A%2F%2Fh5.example%2Fa", WebviewActivity.class.getName(), "url", "https://h5.example/a"},
                {"cheniu://open/auc_delegate?aucId=9&delegatePrice=1000", SetDelegateActivity.class.getName(), "aucId", "9", "delegatePrice", "1000"},
                {"cheniu://open/auc_shop?shopid=7", ShopPageActivity.class.getName(), "shopid", "7"},
                {"cheniu://open.present/auc_payment", NewChargeMethodActivity.class.getName(), "key_business_code", app.getString(R.string.BUSINESS_CODE)},
                {"cheniu://open/auc_public?carId=12", WebviewActivity.class.getName(), "type", "32", "data", "12"},
                {"yuntongpai://open/auc_spot", AuctionSpotListActivity.class.getName(), "shopId", "77"},
                {"cheniu://open/auc_realtime", RealTimeListActivity.class.getName()},
                {"cheniu://open.present/auc_myWallet", WalletActivity.class.getName()},
                {"cheniu://open/webv?url=https%3A%2F%2Fh5.example%2Fb", WebviewActivity.class.getName(), "url", "https://h5.example/b"},
        };
        for (String[] route : routes) {
            // process reports true only when it recognised and started a route.
            assertTrue(route[0], UriRouter.process(app, route[0]));
            Intent intent = assertRouted(route[0], route[1], Arrays.copyOfRange(route, 2, route.length));
            // The router starts screens from the application context, and Android requires
            // FLAG_ACTIVITY_NEW_TASK for a start that does not come from an activity.
            assertTrue(route[0], (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
        // An unknown scheme is refused with false, even when the path is a known route.
        assertFalse(UriRouter.process(app, "other://open/main"));
    }

    /**
     * Sends a JPush custom message limited to the app's package so the manifest receiver gets it.
     * Returns the newest notification posted so far, or null when none exists, because the shadow
     * manager keeps every earlier notification.
     */
    private Notification pushMessage(String extras) {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_TITLE, "新车上拍").putExtra(JPushInterface.EXTRA_EXTRA, extras));
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    @Test
    public void pushStoresTheRegistrationIdAndACustomMessageShowsANotificationCarryingItsUri() {
        // Idling lets start-up work run, which stores the JPush registration id under the key
        // named by ACTION_REGISTRATION_ID.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(JPushInterface.getRegistrationID(app),
                SharedPreferencesUtils.getParam(app, JPushInterface.ACTION_REGISTRATION_ID, ""));

        // A message whose extras lack "dev":false posts no notification, so the helper returns
        // null.
        assertEquals(null, pushMessage("{\"protocolTemporary\":\"cheniu://open/auc_shop?shopid=7\"}")); // a dev message
        Notification n = pushMessage("{\"dev\":false,\"protocolTemporary\":\"cheniu://open/auc_shop?shopid=7\"}");
        assertEquals("新车上拍", shadowOf(n).getContentTitle());
        // The tap intent carries the message's URI under CHENIU_URI, which is what a later tap
        // routes.
        assertEquals("cheniu://open/auc_shop?shopid=7", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("CHENIU_URI"));
    }

    @Test
    public void tappingAPushRoutesItsOwnUriInFrontAndGoesThroughTheWelcomeScreenWhenNot() throws Exception {
        Notification n = pushMessage("{\"dev\":false,\"protocolTemporary\":\"cheniu://open/auc_shop?shopid=7\"}");
        // A second notification is posted before the first is tapped. Tapping the older one must
        // still open shop 7, so its pending intent was not replaced by the newer session URI.
        pushMessage("{\"dev\":false,\"protocolTemporary\":\"cheniu://open/auc_session?sessionId=5\"}"); // a newer one
        // By default the process counts as in front, so the tap routes straight to the shop page.
        n.contentIntent.send();
        assertRouted("in front", ShopPageActivity.class, "shopid", "7");

        // Reporting the app's process with IMPORTANCE_CACHED makes the same tap treat the app as
        // not in front.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[]{app.getPackageName()});
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
        n.contentIntent.send();
        // Not in front, the tap only launches WelcomeActivity with the URI as its data. Running
        // that activity then routes to the shop page over the main screen, as for a deep link.
        Intent launch = assertRouted("not in front", WelcomeActivity.class);
        assertEquals("cheniu://open/auc_shop?shopid=7", launch.getDataString());
        Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        assertRouted("not in front", ShopPageActivity.class, "shopid", "7");
        assertRouted("not in front", MainActivity.class);
    }

    @Test
    public void weChatsPayResultReachesTheWalletsListenersThroughTheFlavoursEntryAndTheShareCallbackAliasResolves() throws Exception {
        String pkg = app.getPackageName();
        // WeChat calls <applicationId>.wxapi.*: the flavour's pay entry, and the share library's callback through an alias
        String[][] entries = {{pkg + ".wxapi.WXPayEntryActivity", WXPayEntryActivity.class.getName()},
                {pkg + ".wxapi.WXEntryActivity", "com.lanvitor.sharelibrary.wxapi.WXEntryActivity"}};
        for (String[] entry : entries) {
            ActivityInfo info = app.getPackageManager().resolveActivity(new Intent().setClassName(pkg, entry[0]), 0).activityInfo;
            // WeChat starts these from its own process, so each entry must be exported.
            assertTrue(entry[0], info.exported);
            assertEquals(entry[1], info.targetActivity != null ? info.targetActivity : info.name);
        }

        List<Integer> results = new ArrayList<>();
        // Listens on the local broadcast manager for the wallet's pay-result action and records
        // each PaymentInfo's result, so the test can count deliveries.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(((PaymentInfo) intent.getSerializableExtra(PaymentInfo.KEY_PAYMENT_INFO)).getPayResult());
            }
        }, new IntentFilter(PaymentInfo.PAY_RESULT_INTENT_ACTION));
        // WeChat's opensdk channel (its package name, the SDK's token and checksum) sends the result to the app
        PayResp resp = new PayResp();
        resp.errCode = PayResp.ErrCode.ERR_OK;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.bundle = new Bundle();
        // The response is written into the bundle the way the SDK would carry it to the app's
        // entry activity.
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        args.targetPkgName = pkg;
        // The target is the pay entry under the application id, the first row of entries.
        args.targetClassName = entries[0][0];
        args.launchMode = 0;
        // The SDK stamps the sender's package from the context, so a wrapper reporting WeChat's
        // package makes the message look as if it came from WeChat.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        // MMessageActV2.send only starts an intent. The activity is built from that started intent
        // so it handles the bundle exactly as delivered.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                assertRouted("pay result", WXPayEntryActivity.class)).setup().get();
        // The local broadcast is delivered on the main looper, so it is idled before the results
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one result arrives, and ERR_OK maps to PAY_RESULT_SUCCESS.
        assertEquals(Collections.singletonList(PaymentInfo.PAY_RESULT_SUCCESS), results);
        assertTrue(entry.isFinishing());
    }
}
