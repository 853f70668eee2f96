/*
 * Holds static SDK state copied from Sdk's config at init and exposes account and app details read
 * live from Sdk on each call. init must run first: it stores the Application and build type, sets
 * up ToastUtils, then configures the web view layer. The web view's debug and log flags come from
 * isDebug, so buildType has to be stored before initWebView runs.
 */
package com.lanvitor.android.sdk.auction;

import android.app.Application;

import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.utils.ToastUtils;
import com.lanvitor.android.webview.TowerConfig;

/**
 * <pre>
 *     desc   : 拍卖SDK管理器
 * </pre>
 */

public class AuctionManager {
    public static Application application;
    public static BuildType buildType;

    /**
     * 初始化数据
     */
    public static void init() {
        application = Sdk.getConfig().getApplication();
        buildType = Sdk.getConfig().getBuildType();

        ToastUtils.init(Sdk.getConfig().getApplication());
        initWebView();
    }

    /**
     * Any build type other than PROD counts as debug, including null when init has not yet run.
     */
    public static boolean isDebug() {
        return buildType != BuildType.PROD;
    }

    private static void initWebView() {

        TowerConfig.builder()
                .setScheme("cheniu")
                .setUserProvider(new TowerConfig.UserProvider() {
                    @Override
                    public String getUserToken() {
                        // Delegates to getUserToken2, so the web view and the HTTP header
                        // interceptor see the same token.
                        return getUserToken2();
                    }
                })
                .setDebug(isDebug())
                .setLogEnabled(isDebug())
                .setEnabled(true)
                .init();
    }

    public static String getUserToken2() {
        // Returns an empty string instead of a token while the user is logged out.
        return Sdk.getProvider().getAccountInfo().isLoggedIn() ? Sdk.getProvider().getAccountInfo().getToken() : "";
    }

    public static String getPhone() {
        return Sdk.getProvider().getAccountInfo().getPhone();
    }

    public static String getUserId() {
        return Sdk.getProvider().getAccountInfo().getUserId();
    }

    public static String getAppName() {
        return Sdk.getConfig().getAppName();
    }

    public static int getAppBuild() {
        return Sdk.getConfig().getAppBuild();
    }

    public static String getScheme() {
        return Sdk.getConfig().getScheme();
    }
}
