/*
 * Builds the Retrofit services for the shop, account and push endpoints over one shared
 * OkHttpClient. reset runs once when the class loads and can be called again: it rebuilds the
 * client and clears the cached shop and account services, so the next getter builds them on the
 * new client. Every request passes through the header interceptor, which reads the token from
 * preferences on each call, and then through the logging interceptor, which is set to log nothing.
 */
package com.lanvitor.auctioncloud.api;

import android.support.annotation.NonNull;

import com.lanvitor.android.sdk.auction.api.SslConfig;
import com.lanvitor.android.sdk.auction.util.LogUtil;
import com.lanvitor.android.sdk.auction.util.SharedPreferencesUtils;
import com.lanvitor.auctioncloud.CloudApplication;
import com.lanvitor.auctioncloud.data.config.ServerUrls;
import com.lanvitor.cloud.yuntongpai.R;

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

public class ApiClient {


    /**
     * Cached after the first build; null until the first getShopApi call and again after reset.
     */
    private static ShopApi shopApi = null;
    private static AccountApi accountApi = null;
    /**
     * Rebuilt by every reset; createPushApi uses whichever client is current when it is called.
     */
    private static OkHttpClient httpClient;

    private static final String shopBaseUrl = ServerUrls.paimaiHost;
    private static final String accountBaseUrl = ServerUrls.accountHost;

    // 日志中不输出的头
    private static final String[] skippedHeaders = new String[]{
            "Content-Type", "Host", "Connection", "Accept-Encoding",
            "Server", "Date", "X-Powered-By",
            "ETag",
            "Access-Control-Allow-Origin", "Access-Control-Allow-Headers", "Access-Control-Allow-Methods",
            "Transfer-Encoding", "Proxy-Connection"
    };

    static {
        // Runs after skippedHeaders is assigned, because static initializers run in textual order.
        // If it were moved above that field, createLoggingInterceptor would pass a null array to
        // Arrays.asList and throw.
        reset();
    }


    public static void reset() {
        shopApi = null;
        accountApi = null;
        HttpLoggingInterceptor loggingInterceptor = createLoggingInterceptor();

        Interceptor headerInjector = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // AppBuild is "31" and User-Agent becomes "Android_31". AppName is the
                // CHENIU_APPKEY string, which needs the Application to exist.
                final String appBuild = String.valueOf(31);
                final String appName = CloudApplication.getInstance().getString(R.string.CHENIU_APPKEY);
                // header replaces any earlier value of the same name. When logged out the token is
                // empty, so Authorization goes out as Token token= with nothing after it.
                Request request = chain.request().newBuilder()
                        .header("AppName", appName)
                        .header("AppBuild", appBuild)
                        .header("User-Agent", "Android_" + appBuild)
                        .header("Authorization", "Token token=" + getToken())
                        .build();
                return chain.proceed(request);
            }

        };

        // 15 * 1000 = 15000 ms, applied separately to connect, read and write.
        int timeoutInMs = 15 * 1000;
        SslConfig sslConfig = new SslConfig().build();
        // Headers are injected once per call. The logging interceptor is a network interceptor, so
        // it sees the request as sent, including headers OkHttp adds. Hostnames are checked with
        // OkHttp's standard verifier, alongside the SslConfig socket factory and trust manager.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(timeoutInMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutInMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutInMs, TimeUnit.MILLISECONDS)
                .addInterceptor(headerInjector)
                .addNetworkInterceptor(loggingInterceptor)
                .sslSocketFactory(sslConfig.createSSLSocketFactory(), sslConfig)

                .hostnameVerifier(okhttp3.internal.tls.OkHostnameVerifier.INSTANCE)
                .build();
    }

    /**
     * toString turns whatever is stored into text; with nothing stored, the default gives an empty
     * token.
     */
    private static String getToken() {
        return SharedPreferencesUtils.getParam(CloudApplication.getInstance(), "USER_TOKEN", "").toString();
    }

    @NonNull
    private static HttpLoggingInterceptor createLoggingInterceptor() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                LogUtil.i("NetWorkService", message);

            }
        }).setSkippedHeaders(Arrays.asList(skippedHeaders));


        // Level NONE means the interceptor writes nothing. A higher level would log through
        // LogUtil with tag NetWorkService, leaving out the headers in skippedHeaders.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        return loggingInterceptor;
    }



    /**
     * Built lazily once; the second null check inside the lock keeps two threads from both
     * building. All three builders use the same converters, call adapter and client, so change
     * them together.
     */
    public static ShopApi getShopApi() {
        if (shopApi == null) {
            synchronized (ShopApi.class) {
                if (shopApi == null) {
                    // Written fully qualified because this class also imports the app's own
                    // ServerUrls for the host constants.
                    shopApi = new Retrofit.Builder()
                            .baseUrl(com.lanvitor.android.sdk.sdkbase.ServerUrls.redirect(shopBaseUrl))
                            .addConverterFactory(GsonConverterFactory.create())
                            .addConverterFactory(new StandardResponseConverters())
                            .addConverterFactory(new OrgJsonResponseBodyConverters())
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                            .client(httpClient)
                            .build()
                            .create(ShopApi.class);
                }
            }
        }
        return shopApi;
    }


    public static AccountApi getAccountApi() {
        if (accountApi == null) {
            synchronized (AccountApi.class) {
                if (accountApi == null) {
                    accountApi = new Retrofit.Builder()
                            .baseUrl(com.lanvitor.android.sdk.sdkbase.ServerUrls.redirect(accountBaseUrl))
                            .addConverterFactory(GsonConverterFactory.create())
                            .addConverterFactory(new StandardResponseConverters())
                            .addConverterFactory(new OrgJsonResponseBodyConverters())
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                            .client(httpClient)
                            .build()
                            .create(AccountApi.class);
                }
            }
        }
        return accountApi;
    }

    /**
     * Unlike the getters, this builds a fresh, uncached service on every call, for whatever base
     * URL the caller passes.
     */
    public static PushRegistrationApi createPushApi(String baseURL) {
        return new Retrofit.Builder()
                .baseUrl(com.lanvitor.android.sdk.sdkbase.ServerUrls.redirect(baseURL))
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(new StandardResponseConverters())
                .addConverterFactory(new OrgJsonResponseBodyConverters())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(httpClient)
                .build()
                .create(PushRegistrationApi.class);
    }
}
