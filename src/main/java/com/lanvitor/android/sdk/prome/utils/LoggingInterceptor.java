/*
 * OkHttp interceptor that logs each request's method and URL, then the status and elapsed
 * milliseconds once the rest of the chain returns; the request and response pass through
 * unchanged.
 */
package com.lanvitor.android.sdk.prome.utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request and its answer's status.
 */
public class LoggingInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // nanoTime measures elapsed time only, unaffected by changes to the wall clock.
        long start = System.nanoTime();
        Logger.i("--> " + request.method() + " " + request.url());
        // If proceed throws, the second line is never logged and the exception passes on to the
        // caller.
        Response response = chain.proceed(request);
        // Integer division truncates, so 1,999,999 ns is logged as 1ms.
        Logger.i("<-- " + response.code() + " " + request.url() + " (" + (System.nanoTime() - start) / 1000000 + "ms)");
        return response;
    }
}
