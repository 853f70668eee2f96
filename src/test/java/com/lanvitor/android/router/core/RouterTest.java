/*
 * Drives Router end to end under Robolectric: a URI string is parsed into a route, its query
 * parameters are decoded and typed against the target method's declared params, and the matching
 * screen is started with them as extras. Each open returns a request code that is also put on the
 * intent. A later fillEntry with that code delivers the screen's result once. Bad URIs must yield
 * an ErrorRoute and -1 without starting anything.
 */
package com.lanvitor.android.router.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.lanvitor.android.reactnative.ReactNativeHostActivity;
import com.lanvitor.android.sdk.wallet.activity.NewChargeMethodActivity;
import com.lanvitor.android.sdk.wallet.activity.WalletActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {
    /**
     * The shared test application; started intents are read back from its shadow in the order they
     * were started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void walletUriStartsItsScreenWithTheQueryParams() {
        // The value a%26b decodes to a&b only after the query is split on its ampersands, so the
        // encoded one stays inside businessCode.
        int code = Router.open(app, "yuntongpai://open/auc_payment?amount=100&businessCode=a%26b");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NewChargeMethodActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("100", started.getStringExtra("key_amount"));
        assertEquals("a&b", started.getStringExtra("key_business_code"));
        // The code open returns is the one put on the intent, so the screen's result can be
        // matched back to this open.
        assertEquals(code, started.getIntExtra("request_code", -1));

        Router.open(app, "yuntongpai://open/auc_myWallet");
        assertEquals(WalletActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // the React Native link the wallet builds (PayUtils.buildRnUrl) opens the stand-in host with module and props
        Router.open(app, "yuntongpai://open/reactnative?module=dfc_wallet_rn&props=%7B%22route%22%3A%22%2FBusinessAccount%2FModify%22%7D");
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(ReactNativeHostActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("dfc_wallet_rn {\"route\":\"/BusinessAccount/Modify\"}", started.getStringExtra("module") + " "
                + started.getStringExtra("props"));
    }

    @Test
    public void resultIsFilledOnceUnderItsRequestCode() {
        int first = Router.open(app, "yuntongpai://open/auc_payment?businessCode=b");
        int second = Router.open(app, "yuntongpai://open/auc_payment?businessCode=b");
        // Two opens of the same URI still get distinct codes, so their pending results don't
        // collide.
        assertNotEquals(first, second);
        Map<String, String> result = Collections.singletonMap("result", "paid");
        assertEquals("paid", Router.fillEntry(second, result).getParams().get("result"));
        // Filling removes the entry: a second fill of the same code gives null, while the earlier
        // code is still pending and fills normally.
        assertNull(Router.fillEntry(second, result));
        assertEquals("paid", Router.fillEntry(first, result).getParams().get("result"));
    }

    @Test
    public void unknownModuleOrMethodGivesErrorRoute() {
        // Covers an unknown module, an unknown method, a URI with no method and a string that
        // isn't a URI at all.
        for (String uri : new String[]{"yuntongpai://nosuch/x", "yuntongpai://open/nosuch", "yuntongpai://open", "not a uri"}) {
            assertTrue(uri, Router.parseUri(uri) instanceof ErrorRoute);
            assertEquals(uri, -1, Router.open(app, uri));
        }
        // None of the four started a screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void paramsAreTypedAndRequiredOnesChecked() throws Exception {
        // The third Param argument marks a param optional: n, given false, is the one whose
        // absence throws below.
        Method method = new Method(new Method.Param("n", int.class, false), new Method.Param("on", boolean.class, true),
                new Method.Param("ids", long[].class, true)) {
            @Override
            public void invoke(Context context, Map<String, Object> params) {
            }
        };
        RouteIntent intent = Router.defaultUriParser.parseUri("yuntongpai://m/f?n=2.0&ids[]=3&ids[]=4")[0];
        Map<String, Object> params = Router.paramParser.parseParams(method, intent.getRawParams());
        // n=2.0 is accepted for an int param and comes back as 2; the absent optional on is left
        // out rather than defaulted, and the repeated ids[] keys collect into one long[] of 3 and
        // 4.
        assertEquals(2, params.get("n"));
        assertFalse(params.containsKey("on"));
        assertArrayEquals(new long[]{3, 4}, (long[]) params.get("ids"));
        try {
            // Only on=yes is given, so the required n is missing and parseParams throws
            // IllegalArgumentException.
            Router.paramParser.parseParams(method, QueryParams.splitQuery("on=yes"));
            fail("n is required");
        } catch (IllegalArgumentException expected) {
        }
    }
}
