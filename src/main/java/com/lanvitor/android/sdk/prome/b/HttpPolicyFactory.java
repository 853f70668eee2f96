/*
 * Creates a fresh HttpPolicy on each request, all sharing one OkHttpClient; each new policy reads
 * current config and binds its Handler to the calling thread.
 */
package com.lanvitor.android.sdk.prome.b;

import com.lanvitor.android.sdk.prome.a.CheckPolicy;
import com.lanvitor.android.sdk.prome.a.CheckPolicyFactory;

import okhttp3.OkHttpClient;

/**
 * update policy factory that use http to load upgrade info from backend.
 */
public class HttpPolicyFactory implements CheckPolicyFactory {

    private OkHttpClient client;

    public HttpPolicyFactory(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public CheckPolicy createPolicy() {
        return new HttpPolicy(client);
    }
}
