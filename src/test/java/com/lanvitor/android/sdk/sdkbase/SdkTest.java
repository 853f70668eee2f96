/*
 * Checks the base SDK's static setup. Sdk.init stores the application, the build type and a
 * session provider, and ServerUrls picks a URL by build type unless an override or the server-URL
 * system property replaces it. Tests call init again to switch the build type, and tearDown clears
 * the property because system properties outlive a test.
 */
package com.lanvitor.android.sdk.sdkbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.annotation.NonNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    /**
     * A one-element array, so the anonymous provider reads the current element on every call and a
     * test can swap the session without calling init again.
     */
    private final UserSession[] session = {UserSession.EMPTY};

    private void init(BuildType type) {
        // The provider returns session[0] as it is at call time, so the account info follows later
        // changes.
        Sdk.init(RuntimeEnvironment.getApplication(), type, new Sdk.SessionProvider() {
            @NonNull
            @Override
            public UserSession getSession() {
                return session[0];
            }
        });
    }

    @After
    public void tearDown() {
        System.clearProperty(ServerUrls.SERVER_URL_PROPERTY);
    }

    @Test
    public void initGivesConfigAndSession() {
        Application app = RuntimeEnvironment.getApplication();
        init(BuildType.PRE);
        assertSame(app, Sdk.getConfig().getApplication());
        assertEquals(BuildType.PRE, Sdk.getConfig().getBuildType());
        assertEquals("yuntongpai", Sdk.getConfig().getAppName());
        assertEquals("yuntongpai", Sdk.getConfig().getScheme());
        assertEquals(31, Sdk.getConfig().getAppBuild());
        // UserSession.EMPTY counts as logged out.
        assertFalse(Sdk.getProvider().getAccountInfo().isLoggedIn());

        session[0] = new UserSession("7", "tok", "3", "13800000000");
        // The same provider now returns the new session, and the account info reports logged in
        // with its token and user id.
        assertTrue(Sdk.getProvider().getAccountInfo().isLoggedIn());
        assertEquals("tok", Sdk.getProvider().getAccountInfo().getToken());
        assertEquals("7", Sdk.getProvider().getAccountInfo().getUserId());
    }

    @Test
    public void serverUrlsPickByBuildTypeAndOverrideWins() {
        ServerUrls.Builder builder = new ServerUrls.Builder().setProdUrl("https://prod.example/")
                .setPreUrl("https://pre.example/").setDevUrl("https://dev.example/");
        // PRE picks the pre URL and TEST the dev URL; the same builder follows each new init, so
        // the build type is read at build() time.
        init(BuildType.PRE);
        assertEquals("https://pre.example/", builder.build().getUrl());
        init(BuildType.TEST);
        assertEquals("https://dev.example/", builder.build().getUrl());
        init(BuildType.PROD);
        assertEquals("https://prod.example/", builder.build().getUrl());
        // A null override falls back to the build type's URL.
        assertEquals("https://prod.example/", builder.setOverrideUrl(null).build().getUrl());
        assertEquals("https://mine.example/", builder.setOverrideUrl("https://mine.example/").build().getUrl());
    }

    @Test
    public void serverUrlPropertyMovesUrlsOntoItsHost() {
        init(BuildType.PROD);
        // The property moves the URL onto its scheme, host and port but keeps the path and query.
        // Because the property is http, a wss URL is redirected to ws.
        System.setProperty(ServerUrls.SERVER_URL_PROPERTY, "http://127.0.0.1:8123");
        assertEquals("http://127.0.0.1:8123/v1/api?a=1",
                new ServerUrls.Builder().setProdUrl("https://msgcenter.example/v1/api?a=1").build().getUrl());
        assertEquals("ws://127.0.0.1:8123/faye", ServerUrls.redirect("wss://push.example/faye"));
    }
}
