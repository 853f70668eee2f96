/*
 * Sets up the whole app when the process starts: onCreate stores the static instance and then
 * starts each dependency in a fixed order, ending with the Prome SDK. Login state lives only in
 * shared preferences under USER_TOKEN, USER_IDENT, USER_PHONE and SHOP_ID. isLoggedIn, the base
 * SDK's session provider and the message-library callback all read those keys through the stored
 * instance. openUrl and openUrlWithParams are the shared way to launch a link from any Context,
 * including for the message library.
 */
package com.lanvitor.auctioncloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.lanvitor.android.sdk.auction.AuctionManager;
import com.lanvitor.android.sdk.auction.util.FileUtil;
import com.lanvitor.android.sdk.auction.util.SharedPreferencesUtils;
import com.lanvitor.android.sdk.prome.PromeSdk;
import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.sdkbase.UserSession;
import com.lanvitor.android.sdk.stats.StatsCallback;
import com.lanvitor.android.sdk.wallet.WalletSdk;
import com.lanvitor.android.utils.ToastUtils;
import com.lanvitor.auctioncloud.ui.WelcomeActivity;
import com.lanvitor.auctioncloud.util.Logger;
import com.lanvitor.cloud.yuntongpai.R;
import com.lanvitor.sysmsglib.MsgListActivity;
import com.lanvitor.sysmsglib.SysMsgManager;
import com.lanvitor.sysmsglib.adapter.card.BaseMsgItem;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CloudApplication extends MultiDexApplication {
    /**
     * Set first in onCreate and returned by getInstance. The static helpers and callbacks here use
     * it as the Context for preference reads, so they only work after onCreate has run.
     */
    private static CloudApplication instance;


    @Override
    public void onCreate() {
        super.onCreate();

        // Must come before initEasySdk, which passes instance to Sdk.init; until this line it is
        // still null.
        instance = this;
        initEasySdk();

        ToastUtils.init(this);
        AuctionManager.init();
        // 拍卖详情的 H5 资源包
        FileUtil.downloadNewHtml(this);

        // 消息初始化
        initMessaging();

        // 初始化图片加载库
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        // Worker threads run at priority 3 (NORM_PRIORITY 5 minus 2) and only one decoded size per
        // image is kept in memory. Disk files are named by the MD5 of the URI, and the most
        // recently queued task loads first.
        ImageLoader.getInstance().init(config);

        // JPush初始化
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        String registrationID = JPushInterface.getRegistrationID(this);
        String regInfo = "null";
        String channelID = "null";
        // A registration ID is forwarded only when it is neither empty nor the literal text null;
        // the channel ID is always sent as the text null.
        if (!TextUtils.isEmpty(registrationID) && !registrationID.equals(regInfo)) {
            SysMsgManager.registerDevice(registrationID, channelID);
        }

        // 友盟sdk
        PlatformConfig.setWeixin(getString(R.string.weixinAppId), getString(R.string.weixinAppSecKey));
        UMShareAPI.get(this);

        // The report hook is empty, so every stats event from the base SDK is dropped.
        Sdk.getLogger().setStatsCallback(new StatsCallback() {
            @Override
            public void report(@NonNull Context context, @NonNull String s, @Nullable Map<String, String> map) {
                // 统计事件目前不做处理
            }
        });

        // init wallet sdk
        WalletSdk.newBuilder()
                .setWeixin(getString(R.string.WEIXIN_APP_ID), getString(R.string.WEIXIN_MCH_ID))
                .setBusinessCode(getString(R.string.BUSINESS_CODE))
                .setDebug(false)
                .build();

        // 初始化prome sdk
        initPromeSdk();
    }

    /**
     * Gives the message library a callback it uses to ask the host for the user id and app
     * version, and to open lists, links and the message center. Detail requests only write a log
     * line, and login and trace requests do nothing.
     */
    private void initMessaging() {
        SysMsgManager.HostCallback callback = new SysMsgManager.HostCallback() {
            @Override
            public void onOpenMessageList(Context context, String back) {
                openUrl(context, back);
            }

            @Override
            public void onOpenMessageDetail(Context context, String msgId) {
                Logger.i("onLog: " + msgId);
            }

            @Override
            public void onOpenLogin(Context context) {
            }

            @Override
            public String getUserId() {
                // Reads the stored user id as a long; with nothing stored, the default 0 yields
                // the string "0".
                return String.valueOf(SharedPreferencesUtils.getParam(instance, "USER_IDENT", 0L));
            }

            @Nullable
            @Override
            public List<BaseMsgItem> getFilterTypes() {
                return null;
            }

            @Override
            public String getAppVersion() {
                // 去掉版本号中 "-" 之后的后缀
                String versionName = "2.1.0";
                // Text from the first dash on is dropped; the current literal has no dash and is
                // returned whole.
                if (versionName.indexOf("-") != -1) {
                    versionName = versionName.substring(0, versionName.indexOf("-"));
                }
                return versionName;
            }

            @Override
            public void openSysMsgCenter(Context context) {
                // The new-task flag lets this start from the non-Activity contexts the library may
                // pass in.
                context.startActivity(new Intent(context, MsgListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }

            @Override
            public void openLink(Context context, String url) {
                openUrl(context, url);
            }

            @Override
            public void reportTrace(Context context, String traceId) {
                // 打开轨迹目前不做上报
            }

        };

        SysMsgManager.init(callback);
    }

    public void openUrl(Context context, String url) {
        // 如果没有附加参数，调用此方法即可
        openUrlWithParams(context, url, null);
    }

    /**
     * Starts an ACTION_VIEW intent for url and attaches params under the extra key data. An empty
     * or null url does nothing. Any exception while building or starting the intent is swallowed,
     * such as no app handling the URI or a params map that is not Serializable, so the caller gets
     * no sign of failure.
     */
    public void openUrlWithParams(Context context, String url, Map params) {
        if (!TextUtils.isEmpty(url)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (isNonActivityContext(context)) {
                    // Android requires a new task when an activity is started from a Context that
                    // is not an Activity, such as this Application.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent.setData(Uri.parse(url));
                if (params != null) {
                    intent.putExtra("data", (Serializable) params);
                }
                context.startActivity(intent);
            } catch (Exception e) {
                // 无法打开的链接直接忽略
            }
        }
    }

    private boolean isNonActivityContext(Context context) {
        return !(context instanceof Activity);
    }

    // 初始化基础 sdk，并提供当前用户的会话信息
    public void initEasySdk() {
        // The session provider rereads preferences on every call, so login or logout takes effect
        // without initialising the SDK again.
        Sdk.init(instance, getBuildType(), new Sdk.SessionProvider() {

            @NonNull
            @Override
            public UserSession getSession() {
                if (!CloudApplication.isLoggedIn()) {
                    return UserSession.EMPTY;
                }
                String userId = String.valueOf(SharedPreferencesUtils.getParam(instance, "USER_IDENT", 0L));
                String token = (String) SharedPreferencesUtils.getParam(instance, "USER_TOKEN", "");
                String phone = (String) SharedPreferencesUtils.getParam(instance, "USER_PHONE", "");
                String shopId = (String) SharedPreferencesUtils.getParam(instance, "SHOP_ID", "");
                // Arguments go in the order user id, token, shop id, phone, which differs from the
                // order of the reads above.
                return new UserSession(userId, token, shopId, phone);
            }
        });
    }

    /**
     * Fills the SDK's static config, with the app id taken from the same CHENIU_APPKEY string that
     * ApiClient sends as AppName, then initialises the SDK with this application.
     */
    private void initPromeSdk() {
        PromeSdk.config
                .setAutoDownload(false)
                .setLaunchActivity(WelcomeActivity.class)
                .setForceUpgrade(false)
                .setRetryCount(3)
                .setAppId(getString(R.string.CHENIU_APPKEY))
        ;
        PromeSdk.initDefault(this);
    }

    /**
     * 是否登录
     */
    public static boolean isLoggedIn() {
        // Logged in means a non-empty stored token, so logout must clear USER_TOKEN for this check
        // and the session provider to report logged out.
        Object token = SharedPreferencesUtils.getParam(instance, "USER_TOKEN", "");
        return !TextUtils.isEmpty(token.toString());
    }

    private static BuildType getBuildType() {
        // Always production; Sdk.init receives this build type.
        return BuildType.PROD;
    }

    public static CloudApplication getInstance() {
        return instance;
    }
}
