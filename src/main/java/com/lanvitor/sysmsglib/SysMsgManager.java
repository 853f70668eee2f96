/*
 * Holds the host app's callback, sets up toasts and the image loader at init, and registers or
 * unregisters the device's push id with the server. init must run before anything reads the
 * callback, because getHostCallback, openLink, reportTrace, the device calls and the message list
 * page all dereference it. The single instance forwards card actions to the callback, while
 * everything else is static. Both device calls map the SDK build type to an env string and only
 * log the server's answer.
 */
package com.lanvitor.sysmsglib;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.utils.ToastUtils;
import com.lanvitor.sysmsglib.adapter.card.BaseMsgItem;
import com.lanvitor.sysmsglib.network.RetrofitClient;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.BizFailureException;
import retrofit2.ext.bean.StdResponse;

public class SysMsgManager {

    /**
     * 宿主实现的消息服务回调接口
     */
    public static interface HostCallback {
        /**
         * 获取当前用户ID
         */
        public String getUserId();

        /**
         * Sent along with the device registration in registerDevice.
         */
        public String getAppVersion();

        /**
         * 打开消息列表页
         */
        void onOpenMessageList(Context context, String typeId);

        /**
         * 打开消息详情页
         */
        void onOpenMessageDetail(Context context, String msgId);

        /**
         * 打开登录页
         */
        void onOpenLogin(Context context);

        /**
         * 消息列表页过滤的分类
         */
        List<BaseMsgItem> getFilterTypes();

        /**
         * 打开消息中心 (不支持的消息卡片点击时)
         */
        void openSysMsgCenter(Context context);

        /**
         * 打开消息卡片的链接
         */
        void openLink(Context context, String url);

        /**
         * 上报消息的打开轨迹
         */
        void reportTrace(Context context, String traceId);

    }

    /**
     * Created eagerly; it keeps no state of its own, since the callback lives in a static field.
     */
    private static final SysMsgManager instance = new SysMsgManager();

    /**
     * 卡片通过它调用宿主回调
     */
    public static SysMsgManager getInstance() {
        return instance;
    }

    /**
     * Forwards to the host callback, so it throws NullPointerException when init has not run.
     */
    public void openLink(Context context, String url) {
        hostCallback.openLink(context, url);
    }

    public void reportTrace(Context context, String traceId) {
        hostCallback.reportTrace(context, traceId);
    }

    // 宿主callback，在应用初始化时注入
    private static HostCallback hostCallback;

    private static boolean registered = false;

    /**
     * 初始化消息服务，传入宿主回调接口
     * @param callback
     */
    public static void init(@NonNull HostCallback callback) {
        // A second init replaces the callback that getHostCallback returns.
        hostCallback = callback;

        // ToastUtils gets the application context here; the list page's toasts depend on this.
        ToastUtils.init(Sdk.getConfig().getApplication());

        // imageloader 初始化
        if (!ImageLoader.getInstance().isInited()) {
            // Skipped when the loader is already initialised, so a configuration set up by the
            // host is kept. Tasks run at thread priority 3 (NORM_PRIORITY 5 minus 2), newest
            // request first, with one cached size per image in memory and MD5-named disk cache
            // files.
            ImageLoaderConfiguration config
                    = new ImageLoaderConfiguration.Builder(Sdk.getConfig().getApplication())
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build();
            ImageLoader.getInstance().init(config);
        }
    }

    /**
     * Null until init runs; callers dereference it without a check.
     */
    public static HostCallback getHostCallback() {
        return hostCallback;
    }

    /**
     * 设备注册接口
     * @param regId 推送id
     * @param alias 推送帐号
     */
    public static void registerDevice(String regId, String alias) {
        // Registration sends the host user id, the SDK device id, the host app version, the push
        // id and alias, the env string and the fixed platform "android".
        String userId = getHostCallback().getUserId();
        String deviceId = Sdk.getConfig().getDeviceId();
        String appVersion = getHostCallback().getAppVersion();

        BuildType envType = Sdk.getConfig().getBuildType();
        String env = "";
        // DEV maps to "dev", PRE to "prepub" and PROD to "prod"; any other build type sends an
        // empty env.
        switch (envType) {
            case DEV:
                env = "dev";
                break;
            case PRE:
                env = "prepub";
                break;
            case PROD:
                env = "prod";
                break;
        }

        RetrofitClient.getRegInfoService().postRegInfo(
                userId,
                regId,
                deviceId,
                alias,
                appVersion,
                env,
                "android"
        ).enqueue(new Callback<StdResponse<Void>>() {
            @Override
            public void onResponse(Call<StdResponse<Void>> call, Response<StdResponse<Void>> response) {
                // A non-2xx status is logged with its code, and nothing is retried.
                if (response.isSuccessful()) {
                    Log.v("SysMsgManager", "register device success");
                } else {
                    Log.e("SysMsgManager", "register device failed: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<StdResponse<Void>> call, Throwable t) {
                Log.e("SysMsgManager", "register device failed");
                // Business failures log the server's message; other errors print their stack
                // trace.
                if (t instanceof BizFailureException) {
                    StdResponse bizResponse = ((BizFailureException)t).getBizDataCast();
                    if (bizResponse != null) {
                        Log.e("SysMsgManager", "register device failed: " + bizResponse.getMsg());
                    }
                } else {
                    t.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the same fields as registration minus the app version, but to the delete endpoint.
     */
    public static void unregisterDevice(String regId, String alias) {
        String userId = getHostCallback().getUserId();
        String deviceId = Sdk.getConfig().getDeviceId();

        BuildType envType = Sdk.getConfig().getBuildType();
        String env = "";
        switch (envType) {
            case DEV:
                env = "dev";
                break;
            case PRE:
                env = "prepub";
                break;
            case PROD:
                env = "prod";
                break;
        }

        RetrofitClient.getRegInfoService().deleteRegInfo(
                userId,
                regId,
                deviceId,
                alias,
                env,
                "android"
        ).enqueue(new Callback<StdResponse<Void>>() {
            @Override
            public void onResponse(Call<StdResponse<Void>> call, Response<StdResponse<Void>> response) {
                Log.v("SysMsgManager", "unregister device success");
            }

            @Override
            public void onFailure(Call<StdResponse<Void>> call, Throwable t) {
                Log.e("SysMsgManager", "unregister device failed");
                if (t instanceof BizFailureException) {
                    StdResponse response = ((BizFailureException)t).getBizDataCast();
                    if (response != null) {
                        Log.e("SysMsgManager", "unregister device failed: " + response.getMsg());
                    }
                } else {
                    t.printStackTrace();
                }
            }
        });
    }

    public static boolean isRegistered() {
        return registered;
    }

}
