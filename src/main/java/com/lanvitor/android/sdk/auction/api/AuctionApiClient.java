/*
 * Builds and caches the networking stack for the auction endpoints. reset, which also runs when
 * the class loads, drops the cached AuctionApi and builds a shared OkHttpClient with timeouts, a
 * header interceptor, a logging interceptor and a TLS setup from SslConfig. getAuctionApi lazily
 * wraps that client in Retrofit for AuctionApi and caches the proxy. createResourceApi builds a
 * fresh, uncached Retrofit for AuctionResourceApi over the same client.
 */
package com.lanvitor.android.sdk.auction.api;

import android.support.annotation.NonNull;

import com.lanvitor.android.sdk.auction.AuctionManager;
import com.lanvitor.android.sdk.auction.data.config.UrlConfig;
import com.lanvitor.android.sdk.auction.util.LogUtil;
import com.lanvitor.android.sdk.sdkbase.ServerUrls;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.ext.HttpLoggingInterceptor;
import retrofit2.ext.OrgJsonResponseBodyConverters;
import retrofit2.ext.StandardResponseConverters;

/**
 * <pre>
 *     desc   : 网络请求工具类
 * </pre>
 */
public class AuctionApiClient {

    private static final String baseUrl = UrlConfig.paimaiHost;
    /**
     * volatile so the double-checked locking in getAuctionApi publishes a fully built proxy across
     * threads.
     */
    private volatile static AuctionApi api = null;

    // Shared OkHttpClient, rebuilt by reset()
    private static OkHttpClient httpClient;

    // 日志中不打印的Header
    private static final String[] skippedHeaders = new String[]{"Content-Type", "Host", "Connection", "Accept-Encoding", "Server", "Date", "X-Powered-By", "ETag", "Access-Control-Allow-Origin",
            "Access-Control-Allow-Headers", "Access-Control-Allow-Methods", "Transfer-Encoding", "Proxy-Connection"};

    static {
        // Runs at class load, so httpClient exists before any API is created; isDebug is read at
        // that moment.
        reset();
    }

    public static void reset() {

        // Cleared first so the next getAuctionApi call builds a Retrofit over the new httpClient
        // instead of reusing the old proxy.
        api = null;
        // 统一打印Log
        HttpLoggingInterceptor logging = createLoggingInterceptor();

        // SSL证书实现
        SslConfig sslConfig = new SslConfig().build();

        // header添加
        Interceptor interceptor;
        interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // App and token values are read on every request, so a login or logout takes
                // effect without calling reset; a logged-out user gets an Authorization value of
                // Token token= with nothing after it.
                String appBuild = String.valueOf(AuctionManager.getAppBuild());
                Request request = chain.request().newBuilder()
                        .header("AppName", AuctionManager.getAppName()) // app标识
                        .header("AppBuild", appBuild) // app版本
                        .header("User-Agent", "Android_" + appBuild) // user-agent,用打包版本号代替
                        .header("Authorization", "Token token=" + AuctionManager.getUserToken2()) // 用户登录凭证
                        .build();

                return chain.proceed(request);
            }
        };
        // 15000 ms is 15 s each for connect, read and write. The header interceptor is an
        // application interceptor and logging is a network interceptor, so logged requests already
        // carry the added headers.
        httpClient = new OkHttpClient.Builder().connectTimeout(15000L, TimeUnit.MILLISECONDS)
                .readTimeout(15000L, TimeUnit.MILLISECONDS)
                .writeTimeout(15000L, TimeUnit.MILLISECONDS)
                .addInterceptor(interceptor)
                .addNetworkInterceptor(logging)
                .sslSocketFactory(sslConfig.createSSLSocketFactory(), sslConfig)
                .hostnameVerifier(okhttp3.internal.tls.OkHostnameVerifier.INSTANCE)
                .build();
    }

    @NonNull
    private static HttpLoggingInterceptor createLoggingInterceptor() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                LogUtil.i("NetWorkService", message);
            }
        }).setSkippedHeaders(Arrays.asList(skippedHeaders));

        // The level is fixed when reset builds the client; a later change of build type needs
        // another reset to take effect.
        if (AuctionManager.isDebug()) {
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        }
        return logging;
    }

    public static AuctionApi getAuctionApi() {
        // Double-checked locking: the outer check skips the lock once built, the inner one stops
        // two threads that both saw null from creating two proxies.
        if (api == null) {
            synchronized (AuctionApi.class) {
                if (api == null) {
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(ServerUrls.redirect(baseUrl))
                            .addConverterFactory(GsonConverterFactory.create()) // 自动序列化为Json
                            .addConverterFactory(new StandardResponseConverters())
                            .addConverterFactory(new OrgJsonResponseBodyConverters())
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.create()) // Rxjava支持
                            .client(httpClient)
                            .build();
                    api = retrofit.create(AuctionApi.class);
                }
            }
        }
        return api;
    }


    /**
     * Not cached: each call builds a new Retrofit, and the parameter shadows the static baseUrl
     * field. A proxy made before a reset keeps the httpClient it was built with.
     */
    public static AuctionResourceApi createResourceApi(String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServerUrls.redirect(baseUrl))
                .addConverterFactory(GsonConverterFactory.create()) // 自动序列化为Json
                .addConverterFactory(new StandardResponseConverters())
                .addConverterFactory(new OrgJsonResponseBodyConverters())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create()) // Rxjava支持
                .client(httpClient)
                .build();
        return retrofit.create(AuctionResourceApi.class);
    }


}
