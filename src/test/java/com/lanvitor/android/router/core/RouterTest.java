package com.lanvitor.android.router.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void unknownModuleOrMethodGivesErrorRoute() {
        // the React Native link the wallet builds (PayUtils.buildRnUrl) has no screen here
        String rn = "yuntongpai://open/reactnative?module=dfc_wallet_rn&props=%7B%22route%22%3A%22%2FBusinessAccount%2FModify%22%7D";
        for (String uri : new String[]{"yuntongpai://nosuch/x", rn, "yuntongpai://open", "not a uri"}) {
            assertTrue(uri, Router.parseUri(uri) instanceof ErrorRoute);
            assertEquals(uri, -1, Router.open(app, uri));
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void paramsAreTypedAndRequiredOnesChecked() throws Exception {
        Method method = new Method(new Method.Param("n", int.class, false), new Method.Param("on", boolean.class, true),
                new Method.Param("ids", long[].class, true), new Method.Param("s", String.class, true)) {
            @Override
            public void invoke(Context context, Map<String, Object> params) {
            }
        };
        RouteIntent intent = Router.defaultUriParser.parseUri("yuntongpai://m/f?n=2.0&ids[]=3&ids[]=4&s=a%26b%25")[0];
        Map<String, Object> params = Router.paramParser.parseParams(method, intent.getRawParams());
        assertEquals(2, params.get("n"));
        assertFalse(params.containsKey("on"));
        assertArrayEquals(new long[]{3, 4}, (long[]) params.get("ids"));
        assertEquals("a&b%", params.get("s"));
        try {
            Router.paramParser.parseParams(method, QueryParams.splitQuery("on=yes"));
            fail("n is required");
        } catch (IllegalArgumentException expected) {
        }
    }
}
