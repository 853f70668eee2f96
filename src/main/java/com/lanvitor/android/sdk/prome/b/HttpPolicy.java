/*
 * Checks for an upgrade with one HTTP GET to a backend chosen by the configured environment. The
 * constructor builds the full request URL once from SDK config, app version and device details,
 * and creates a Handler on the constructing thread. check then sends the request asynchronously
 * through OkHttp and posts exactly one callback result back through that Handler. Only a fully
 * successful, parseable response yields onUpgrade or onLatest; every other outcome becomes
 * onFailure.
 */
package com.lanvitor.android.sdk.prome.b;

import android.os.Build;
import android.os.Handler;

import com.google.gson.Gson;
import com.lanvitor.android.sdk.prome.PromeSdk;
import com.lanvitor.android.sdk.prome.a.CheckPolicy;
import com.lanvitor.android.sdk.prome.a.UpgradeCallback;
import com.lanvitor.android.sdk.prome.model.StandResp;
import com.lanvitor.android.sdk.prome.model.UpgradeInfo;
import com.lanvitor.android.sdk.prome.utils.ApkInstaller;
import com.lanvitor.android.sdk.sdkbase.ServerUrls;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * {@link CheckPolicy} impletatation that check update info from backend by http request.
 */
public class HttpPolicy implements CheckPolicy {

    private OkHttpClient client;
    /**
     * Fixed at construction, so later config changes only take effect in a newly created policy.
     */
    private HttpUrl url;
    /**
     * Bound to the Looper of the constructing thread, which therefore needs one; every callback
     * runs on that thread.
     */
    private Handler handler;

    public HttpPolicy(OkHttpClient client) {
        this.client = client;
        handler = new Handler();
        Map<String, String> map = new HashMap<>();
        map.put("platformVersion", String.valueOf(Build.VERSION.SDK_INT));
        map.put("device", Build.MODEL);
        String backend;
        // Environments 1, 2 and 3 each pick their own backend; any other value uses the same
        // backend as 3.
        switch (PromeSdk.config.getEnvironment()) {
            case 1: {
                backend = "http://upgrade-qa.example/api/check";
                break;
            }
            case 3: {
                backend = "https://upgrade.example/api/check";
                break;
            }
            case 2: {
                backend = "http://upgrade-prepub.example/api/check";
                break;
            }
            default: {
                backend = "https://upgrade.example/api/check";
            }
        }
        String params = "";
        try {
            // Platform version and device model are packed into one JSON object and URL-encoded
            // here. The result is added with addEncodedQueryParameter below so it is not encoded
            // twice; if encoding failed, params would stay empty.
            params = URLEncoder.encode(new JSONObject(map).toString(), "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        // HttpUrl.parse returns null for an unparseable string, so the string returned by
        // ServerUrls.redirect must be a valid http or https URL before newBuilder is called on it.
        url = HttpUrl.parse(ServerUrls.redirect(backend)).newBuilder()
                .addQueryParameter("appCode", PromeSdk.config.getAppId())
                .addQueryParameter("subType", PromeSdk.config.getSubType())
                .addQueryParameter("osType", "android")
                .addQueryParameter("version", ApkInstaller.getAppVersion())
                .addEncodedQueryParameter("params", params)
                .build();
    }

    @Override
    public void check(final UpgradeCallback callback) {
        Request request = new Request.Builder().url(url)
                .build();
        // enqueue returns at once and OkHttp invokes the callback on its own worker thread, which
        // is why every result is posted to the handler.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Success needs all of these: a 2xx status with a body, a top-level success flag
                // of true, and a StandResp whose isSuccess holds and whose data is present.
                if (response.isSuccessful() && response.body() != null) {
                    // string() reads the whole body into memory before the response is closed.
                    String body = response.body().string();
                    response.close();
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        // The flag is read with a plain JSONObject first, so a body without it
                        // never reaches Gson; optBoolean yields false when the key is missing.
                        if (jsonObject.optBoolean("success")) {
                            StandResp resp = new Gson().fromJson(body, StandResp.class);
                            if (resp.isSuccess() && resp.getData() != null) {
                                final UpgradeInfo upgradeInfo = UpgradeModelConverter.toUpgradeInfo(resp.getData());
                                // strategy 0 means no upgrade
                                if (upgradeInfo.getUpgradeStrategy() != 0) {
                                    // A nonzero strategy, for example 1 from FORCE, means an
                                    // upgrade is offered.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onUpgrade(upgradeInfo);
                                        }
                                    });
                                } else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onLatest();
                                        }
                                    });
                                }
                                // Returning here skips the failure post below, so exactly one
                                // callback is delivered.
                                return;
                            }
                        }
                    } catch (Exception e) {
                        // Malformed JSON or a conversion error is only logged, then reported as a
                        // failure by the post below.
                        e.printStackTrace();
                    }
                }
                // Reached for a non-2xx status, a missing body, a false success flag, missing data
                // or any exception.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                });
            }
        });
    }
}
