/*
 * Holds one shared OkHttp client and lazily builds the single WalletApi proxy on top of it. Every
 * request passes through the interceptor, which stamps app, token and pay-alias headers read at
 * send time, and then through the network logging interceptor. The client is created in the static
 * initializer, so Sdk configuration must be readable when this class first loads. The base URL is
 * fixed on the first getApi call and reused afterwards.
 */
package com.lanvitor.android.sdk.wallet.network;

import android.util.Log;

import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.ServerUrls;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.wallet.WalletSdk;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.ext.HttpLoggingInterceptor;
import retrofit2.ext.OrgJsonResponseBodyConverters;
import retrofit2.ext.StandardResponseConverters;
import retrofit2.ext.X509TrustManagerImpl;

public class ApiClient {
    /**
     * Header names handed to the logging interceptor through setSkippedHeaders.
     */
    private static final String[] SKIPPED_HEADERS = new String[]{
            "Host", "Connection", "Accept-Encoding", "Server", "Date",
            "X-Powered-By", "Proxy-Connection",
            "Access-Control-Allow-Origin", "Access-Control-Allow-Headers", "Access-Control-Allow-Methods",
            "Transfer-Encoding",
    };
    private static final OkHttpClient CLIENT;

    static {
        X509TrustManagerImpl trustManager = new X509TrustManagerImpl.Builder()
                .trustWhatSystemTrust()
                .build();
        // The pool keeps at most 5 idle connections for 60 seconds; connects time out after 5 s,
        // and reads and writes after 15 s.
        CLIENT = new OkHttpClient.Builder().connectionPool(new ConnectionPool(5, 60, TimeUnit.SECONDS))
                .connectTimeout(5 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(15 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(15 * 1000, TimeUnit.MILLISECONDS)
                .addInterceptor(new Interceptor() {//添加一个拦截器设置用户token、AppName和AppBuild
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // These values are read on each request rather than cached, so a new token
                        // or pay alias takes effect on the next call without rebuilding the
                        // client.
                        String appBuild = "" + Sdk.getConfig().getAppBuild();
                        String token = Sdk.getProvider().getAccountInfo().getToken();
                        // header() replaces any value the request already carries under these
                        // names, so a per-call header with the same name is overwritten.
                        Response response = chain.proceed(
                                chain.request().newBuilder()
                                        .header("AppName", Sdk.getConfig().getAppName())
                                        .header("AppBuild", appBuild)
                                        .header("User-Agent", "Android_" + appBuild)
                                        .header("Authorization", "Token token=" + token)
                                        .header("Lanvitor-Security-Token", token)
                                        .header("PayAlias", WalletSdk.getInstance().getPayAlias())
                                        .build());
                        return response;
                    }
                })
                .addNetworkInterceptor(new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                            @Override
                            public void log(String message) {
                                Log.i(HttpLoggingInterceptor.class.getSimpleName(), message);
                            }
                        }).setLevel(Sdk.getConfig().getBuildType().select(
                                new BuildType.Selector<HttpLoggingInterceptor.Level>() {
                                    @Override
                                    public HttpLoggingInterceptor.Level devLevel() {
                                        return HttpLoggingInterceptor.Level.BODY;
                                    }

                                    @Override
                                    public HttpLoggingInterceptor.Level testLevel() {
                                        return HttpLoggingInterceptor.Level.BODY;
                                    }

                                    @Override
                                    public HttpLoggingInterceptor.Level preLevel() {
                                        return HttpLoggingInterceptor.Level.BODY;
                                    }

                                    @Override
                                    public HttpLoggingInterceptor.Level prodLevel() {
                                        // Only the prod build type turns logging off; dev, test
                                        // and pre all log full bodies.
                                        return HttpLoggingInterceptor.Level.NONE;
                                    }
                                }
                        ))
                        .setSkippedHeaders(Arrays.asList(SKIPPED_HEADERS)))
                .sslSocketFactory(trustManager.createSSLSocketFactory(), trustManager)
                .hostnameVerifier(OkHostnameVerifier.INSTANCE)
                .build();
    }

    /**
     * Retrofit asks converter factories in registration order. The StandardResponse and org.json
     * converters therefore get the first chance, and Gson, which accepts any type, must stay last.
     */
    private static Retrofit createRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(new StandardResponseConverters())
                .addConverterFactory(new OrgJsonResponseBodyConverters())
                .addConverterFactory(GsonConverterFactory.create())
                .client(CLIENT)
                .build();
    }

    /**
     * volatile, so the double-checked read outside the lock sees a fully built proxy.
     */
    private static volatile WalletApi cachedApi = null;

    public static WalletApi getApi() {
        if (cachedApi == null) {
            // Locks on WalletApi.class; the second null check inside stops two threads that both
            // saw null from each building a proxy.
            synchronized (WalletApi.class) {
                if (cachedApi == null) {
                    // The override URL from WalletSdk is registered alongside the fixed prod and
                    // pre URLs, and serverUrls.getUrl() makes the final choice among them.
                    ServerUrls.Builder builder = new ServerUrls.Builder()
                            .setProdUrl("https://pay.example")
                            .setPreUrl("http://cashier.prepub.example")
                            .setOverrideUrl(WalletSdk.getInstance().getServerUrl());
                    // The dev URL depends on the configured app name: one specific app name gets
                    // its own test host.
                    if ("chehang168".equals(Sdk.getConfig().getAppName())) {
                        builder.setDevUrl("http://pay.testweb.example");
                    } else {
                        builder.setDevUrl("http://pay.dev3.example");
                    }
                    ServerUrls serverUrls = builder.build();

                    // Built only once, so changing WalletSdk's server URL or the build type after
                    // this point has no effect on later calls.
                    cachedApi = createRetrofit(serverUrls.getUrl()).create(WalletApi.class);
                }
            }
        }
        return cachedApi;
    }
}
