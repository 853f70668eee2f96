/*
 * Registers and unregisters this device for push messages with the message-center host. Both calls
 * send the same parameter map, built fresh on each call from the stored user id, the stored JPush
 * registration id and fixed app fields. Each then follows the same scheduler, envelope-unwrap and
 * callback-relay chain as the other API wrappers.
 */
package com.lanvitor.auctioncloud.api2;

import cn.jpush.android.api.JPushInterface;

import com.lanvitor.android.sdk.auction.api2.BaseApi;
import com.lanvitor.android.sdk.auction.helper.reactive.ResponseTransformer;
import com.lanvitor.android.sdk.auction.helper.reactive.ResultSubscriber;
import com.lanvitor.android.sdk.auction.helper.reactive.SchedulerTransformer;
import com.lanvitor.android.sdk.auction.helper.subscriber.SimpleCallback;
import com.lanvitor.android.sdk.auction.util.SharedPreferencesUtils;
import com.lanvitor.auctioncloud.CloudApplication;
import com.lanvitor.auctioncloud.api.ApiClient;
import com.lanvitor.auctioncloud.data.config.ServerUrls;
import com.lanvitor.cloud.yuntongpai.R;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;

/**
 * 推送相关API
 */
public class PushApi extends BaseApi {

    /**
     * Reads preferences at call time, so it uses whichever user id AccountApi saved last. Before
     * any login, userId is 0l and regId is the empty string.
     */
    private Map<String, Object> buildPushParams() {
        Map<String, Object> params = new HashMap<>();

        params.put("userId", SharedPreferencesUtils.getParam(CloudApplication.getInstance(),
                "USER_IDENT", 0l));
        params.put("app", CloudApplication.getInstance().getString(R.string.CHENIU_APPKEY));
        params.put("appKeyAlias", "xlbr-enterprise");
        params.put("env", 0);
        params.put("platform", "android");
        // The registration id is looked up under the key named by
        // JPushInterface.ACTION_REGISTRATION_ID. If nothing was stored under that key, the empty
        // default is sent.
        params.put("regId", SharedPreferencesUtils.getParam(CloudApplication.getInstance(),
                JPushInterface.ACTION_REGISTRATION_ID, ""));
        params.put("version", "2.1.0");

        return params;
    }

    public Subscription registerPush(final SimpleCallback<Void> callback) {
        // A new push API client is created for ServerUrls.msgCenterHost on every call instead of
        // being reused.
        return track(ApiClient.createPushApi(ServerUrls.msgCenterHost)
                .registerJPush(buildPushParams())
                .compose(SchedulerTransformer.ioToMainTransformer())
                .compose(ResponseTransformer.<Void>stdResponseTransformer())
                .subscribe(new ResultSubscriber<Void>(callback) {
                    @Override
                    public void onSuccess(Void aVoid) {
                        callback.onNext(aVoid);
                    }

                    @Override
                    public void onFailure(String errorCode, Throwable error) {
                        callback.onError(errorCode, error);
                    }
                }));
    }

    public Subscription unregisterPush(final SimpleCallback<Void> callback) {
        return track(ApiClient.createPushApi(ServerUrls.msgCenterHost)
                .unregisterJPush(buildPushParams())
                .compose(SchedulerTransformer.ioToMainTransformer())
                .compose(ResponseTransformer.<Void>stdResponseTransformer())
                .subscribe(new ResultSubscriber<Void>(callback) {
                    @Override
                    public void onSuccess(Void aVoid) {
                        callback.onNext(aVoid);
                    }

                    @Override
                    public void onFailure(String errorCode, Throwable error) {
                        callback.onError(errorCode, error);
                    }
                }));
    }

}
