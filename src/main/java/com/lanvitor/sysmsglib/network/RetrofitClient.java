/*
 * Builds one shared OkHttpClient when the class loads, then lazily creates one Retrofit instance
 * and one proxy per service interface on top of it. Each request first passes the auth
 * interceptor, which reads the app name, build and token from Sdk at call time, and then the
 * logging interceptor. The base URL comes from a ServerUrls set of production, pre-release and
 * development addresses. It is read once, when Retrofit is first built. The getters use
 * double-checked locking on volatile fields, so concurrent first calls share a single instance.
 */
package com.lanvitor.sysmsglib.network;

import com.lanvitor.android.sdk.sdkbase.ServerUrls;
import com.lanvitor.android.sdk.sdkbase.Sdk;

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

public final class RetrofitClient {

    /**
     * Header names handed to the logging interceptor's skip list; Authorization, which carries the
     * token, is among them.
     */
    private static final String[] HEADERS_TO_SKIP = {
            "Content-Type",
            "Host",
            "Connection",
            "Accept-Encoding",
            "Server",
            "Date",
            "X-Powered-By",
            "ETag",
            "Access-Control-Allow-Origin",
            "Access-Control-Allow-Headers",
            "Access-Control-Allow-Methods",
            "Transfer-Encoding",
            "Proxy-Connection",
            "Authorization",
    };

    private static final OkHttpClient okHttpClient;
    /**
     * Volatile so double-checked locking publishes only a fully built object to other threads.
     */
    private static volatile RegInfoService regInfoService = null;
    private static volatile Retrofit retrofit;
    private static volatile SysMsgService sysMsgService = null;
    private static volatile SettingsService settingsService = null;

    private static final ServerUrls baseUrlConfig = new ServerUrls.Builder()
            .setProdUrl("https://msgcenter.example/")
            .setPreUrl("http://msgcenter.prepub.sqaproxy.example")
            .setDevUrl("http://msgcenter.sqaproxy.example/")
            .build();

    static {

        // Runs as an application interceptor, once per call; header() replaces any header with the
        // same name, and Sdk must already hold a config and an account provider whenever a request
        // is made.
        Interceptor authInterceptor = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                String appBuild = Sdk.getConfig().getAppBuild() + "";
                return chain.proceed(chain.request().newBuilder()
                        .header("AppName", Sdk.getConfig().getAppName())
                        .header("AppBuild", appBuild)
                        .header("User-Agent", "Android_" + appBuild)
                        .header("Authorization", "Token token=" + Sdk.getProvider().getAccountInfo().getToken())
                        .build());
            }
        };

        X509TrustManagerImpl sslHelper = new X509TrustManagerImpl.Builder().trustWhatSystemTrust().build();

        // The pool keeps up to 5 idle connections for 60 seconds; connects time out after 3 s and
        // reads after 1.5 s. Logging sits at network level, so it sees the headers OkHttp adds,
        // and it prints bodies up to 60 * 1024 = 61440 bytes.
        okHttpClient = new OkHttpClient.Builder()
                .connectionPool(new ConnectionPool(5, 60L, TimeUnit.SECONDS))
                .connectTimeout(3000L, TimeUnit.MILLISECONDS)
                .readTimeout(1500L, TimeUnit.MILLISECONDS)
                .addInterceptor(authInterceptor)
                .addNetworkInterceptor(new HttpLoggingInterceptor()
                        .setLevel(HttpLoggingInterceptor.Level.BODY)
                        .setResponseBodyMaxLogBytes(60 * 1024)
                        .setSkippedHeaders(Arrays.asList(HEADERS_TO_SKIP)))
                .sslSocketFactory(sslHelper.createSSLSocketFactory(), sslHelper)
                .hostnameVerifier(OkHostnameVerifier.INSTANCE).build();
    }

    private static String getBaseUrl() {
        return baseUrlConfig.getUrl();
    }

    /***
     * 获取 RegInfoService
     */
    public static RegInfoService getRegInfoService() {
        // The outer check skips the lock once the proxy exists; the inner one stops two threads
        // that both saw null from each creating a proxy.
        if (regInfoService == null) {
            synchronized (RegInfoService.class) {
                if (regInfoService == null) {
                    regInfoService = getRetrofit().create(RegInfoService.class);
                }
            }
        }
        return regInfoService;
    }

    public static SysMsgService getSysMsgService() {
        if (sysMsgService == null) {
            synchronized (SysMsgService.class) {
                if (sysMsgService == null) {
                    sysMsgService = getRetrofit().create(SysMsgService.class);
                }
            }
        }
        return sysMsgService;
    }


    /***
     * 获得缓存的 Retrofit
     */
    private static Retrofit getRetrofit() {
        if (retrofit == null) {
            synchronized (RetrofitClient.class) {
                if (retrofit == null) {
                    // Converter factories are asked in the order they were added, so the two ext
                    // converters get the first chance and Gson takes whatever they decline.
                    retrofit = new Retrofit.Builder()
                            .baseUrl(getBaseUrl())
                            .addConverterFactory(new StandardResponseConverters())
                            .addConverterFactory(new OrgJsonResponseBodyConverters())
                            .addConverterFactory(GsonConverterFactory.create())
                            .client(okHttpClient).build();
                }
            }
        }
        return retrofit;
    }

}
