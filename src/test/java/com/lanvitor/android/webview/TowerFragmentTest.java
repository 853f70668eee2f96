/*
 * Checks how the web fragment loads its page and moves between pages: the user agent suffix and
 * per-URL cookies, rebuilding its view, pushing a page for a result and closing back to a tag,
 * handing pages and modules to a BridgeRegistry, reading the page's data and setting its result,
 * and where a back press goes. Tests call create() when only loading matters and start() when
 * bridge messages are fired. Results from pushed pages are fed in through the shadow activity, and
 * the finishing flag and the result intent show what the screen did.
 */
package com.lanvitor.android.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;

import com.lanvitor.android.webview.bridge.BridgeRegistry;
import com.lanvitor.towerwebview.TowerWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TowerFragmentTest extends TowerTestBase {

    @Test
    public void loadsTheIntentUrlWithUserAgentAndCookiesOfMatchingRules() {
        create();
        assertEquals(PAGE, loaded());
        // The suffix is appended to the web view's own agent, so only the end of the string is
        // checked.
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" AppName/yuntongpai AppBuild/31 AppVersion/2.1.0 Jockey/true"));
        // PAGE matches a cookie rule and is expected to carry token=abc.
        assertEquals("token=abc", CookieManager.getInstance().getCookie(PAGE));

        // A new URL replaces the first; no rule names it, so it gets no cookie.
        fragment.loadUrl("https://other.example/");
        assertEquals("https://other.example/", loaded());
        assertNull(CookieManager.getInstance().getCookie("https://other.example/"));
    }

    @Test
    public void aViewMadeAgainGetsALiveWebViewThatLoadsThePage() {
        create();
        // Detaching and then attaching drops the fragment's view and builds a new one without
        // recreating the fragment.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        TowerWebView again = (TowerWebView) fragment.getView();
        // The new view must be a live web view, not the one destroyed on detach.
        assertFalse(shadowOf(again).wasDestroyCalled());
        assertEquals(PAGE, shadowOf(again).getLastLoadedUrl());
        // Splitting on " AppName/" and subtracting one counts the suffixes: 1 means the agent was
        // extended once, not once more for each new view.
        assertEquals(1, again.getSettings().getUserAgentString().split(" AppName/").length - 1);
    }

    @Test
    public void pushedPageHandsItsResultToThePageAndClosesUpToItsTag() {
        start();
        // Tags this page car, the tag later results are matched against.
        fire("SetWebViewTag", "{\"Tower_tagStr\":\"car\"}");
        fire("PushWebVCBridge", "{\"url\":\"https://m.cheniu.example/next\",\"data\":{\"carId\":\"7\"}}");
        // The push starts this same activity for a result, passing the URL and the data as JSON
        // text extras.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(activity.getComponentName(), next.intent.getComponent());
        assertEquals("https://m.cheniu.example/next", next.intent.getStringExtra("Tower_EXTRA_URL"));
        assertEquals("{\"carId\":\"7\"}", next.intent.getStringExtra("Tower_h5_data"));

        // A result carrying this page's own tag stops here: its data goes to the page and the
        // screen stays open.
        shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK,
                new Intent().putExtra("Tower_h5_data", "{\"ok\":1}").putExtra("Tower_tagStr", "car"));
        assertEquals("{\"ok\":1}", reply());
        assertFalse(activity.isFinishing());

        // A result that closes up to another page's tag closes this one too and hands the tag on.
        fire("PushWebVCBridge", "{\"url\":\"https://m.cheniu.example/next\"}");
        next = shadowOf(activity).getNextStartedActivityForResult();
        // The tag home differs from car, so this page finishes and puts home on its own result,
        // passing the close on to the page below.
        shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, new Intent().putExtra("Tower_tagStr", "home"));
        assertTrue(activity.isFinishing());
        assertEquals("home", shadowOf(activity).getResultIntent().getStringExtra("Tower_tagStr"));
    }

    @Test
    public void registryOpensNativePagesAndModulesAndNamesTheWebActivity() {
        BridgeRegistry registry = new BridgeRegistry() {
            @Override
            public Class<?> getBeanClass() {
                return null;
            }

            @Override
            public void registerBridge(String bridgeName, BridgeMessage<Map, Object> bridgeMessage) {
            }

            @Override
            public void unregisterBridge(String bridgeName, BridgeMessage<Map, Object> bridgeMessage) {
            }

            @Override
            public void openPage(String protocol, BridgeMessage<Map, Object> message) {
                calls.add("open " + protocol + " " + message.getData());
                // openPage completes with a fixed string and callModule echoes its data, so each
                // reply shows which hook answered.
                message.complete("opened");
            }

            @Override
            public void callModule(String protocol, BridgeMessage<Map, Object> message) {
                calls.add("module " + protocol + " " + message.getData());
                message.complete(message.getData());
            }

            @Override
            public Class<?> getWebActivityClass() {
                // The class returned here decides what PushWebVCBridge starts, in place of this
                // same activity.
                return WebActivity.class;
            }
        };
        start(registry);
        fire("OpenVCBridge", "{\"protocol\":\"cheniu://car\",\"data\":{\"carId\":\"7\"}}");
        assertEquals("opened", reply());
        fire("moduleHandler", "{\"protocol\":\"cheniu://wallet\",\"data\":{\"amount\":\"5\"}}");
        assertEquals("{\"amount\":\"5\"}", reply());
        fire("PushWebVCBridge", "{\"url\":\"https://m.cheniu.example/next\"}");
        assertEquals(WebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());

        // PopAndPushVCBridge opens the page through the registry with no data, printed as null,
        // and then finishes this screen.
        fire("PopAndPushVCBridge", "{\"protocol\":\"cheniu://order\"}");
        assertEquals(Arrays.asList("open cheniu://car {carId=7}", "module cheniu://wallet {amount=5}", "open cheniu://order null"), calls);
        assertTrue(activity.isFinishing());
    }

    /**
     * Empty on purpose for the test: only its class name is checked in the started intent.
     */
    public static class WebActivity extends Activity {
    }

    @Test
    public void pageReadsItsDataAndSetsTheResultForThePreviousPage() {
        start();
        fire("GetWebVCDataBridge", "{}");
        // The reply is expected to be the data this screen was opened with.
        assertEquals("{\"from\":\"list\"}", reply());
        // Sets the result data for the previous page without replying to the page and without
        // closing.
        fire("TriggleWebVCCallbackBridge", "{\"price\":\"12\"}");
        assertNull(reply());
        assertEquals("{\"price\":\"12\"}", shadowOf(activity).getResultIntent().getStringExtra("Tower_h5_data"));
        assertFalse(activity.isFinishing());

        // StackManager puts the tag on the result and closes this screen.
        fire("StackManager", "{\"tagStr\":\"home\"}");
        assertEquals("home", shadowOf(activity).getResultIntent().getStringExtra("Tower_tagStr"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesToThePageFirstThenToTheListenerOrClosesTheScreen() {
        start();
        BackPressHelper back = fragment.getBackPressHelper();
        // A page that starts loading has no Jockey until it says so: back walks the web view's history.
        fire("JockeyExistBridge", "{}");
        // onPageStarted clears the Jockey flag set just above, so this back goes to the web view's
        // history once.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, PAGE, null);
        shadowOf(webView).setCanGoBack(true);
        back.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);

        // With Jockey announced and no history left, the back is first offered to the page as
        // GoBackEvent, and goback 0 keeps the screen open.
        fire("JockeyExistBridge", "{}");
        back.onBackPressed();
        assertEquals("GoBackEvent {}", sent());
        answer("{\"goback\":0}");
        assertFalse(activity.isFinishing());

        // Setting a listener presses nothing; a back the page lets through goes to it.
        back.setOnBackPressedListener(new BackPressHelper.OnBackPressedListener() {
            @Override
            public void onPressed() {
                calls.add("listener");
            }
        });
        assertTrue(calls.isEmpty());
        // An answer of {} lets the back through, so it goes to the listener, which takes the place
        // of closing the screen.
        back.onBackPressed();
        answer("{}");
        assertEquals(Arrays.asList("listener"), calls);
        assertFalse(activity.isFinishing());

        back.setOnBackPressedListener(null);
        back.onBackPressed();
        // With the listener cleared, a back the page lets through, here with goback given as the
        // string "1", closes the screen.
        answer("{\"goback\":\"1\"}");
        assertTrue(activity.isFinishing());
    }
}
