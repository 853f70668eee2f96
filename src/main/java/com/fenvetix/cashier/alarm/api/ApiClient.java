package com.fenvetix.cashier.alarm.api;

import com.fenvetix.cashier.model.ResponseResult;
import com.lanvitor.android.sdk.sdkbase.ServerUrls;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 收银台服务器: 每个业务一个 service, 带着调用方给的字段以表单 POST 到同一个网关, 应答为 {code, message, data}。
 * 同步调用, 在工作线程上用。
 */
public class ApiClient {
    /** 收银台服务器 */
    public static final String BASE_URL = "https://cashier.fenvetix.com/";
    private static final String GATEWAY = "gateway";

    private static ApiClient instance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * 查询刷卡器状态: data 为 {state, loginName}
     */
    public ResponseResult querySwiperState(String ksn, String version, String versionName, String imsi, String imei,
                                           String simNumber) throws Exception {
        return post("querySwiperState", "ksn", ksn, "version", version, "versionName", versionName, "imsi", imsi,
                "imei", imei, "simNumber", simNumber);
    }

    /**
     * 申请开通刷卡器
     */
    public ResponseResult openSwiper(String ksn) throws Exception {
        return post("openSwiper", "ksn", ksn);
    }

    /**
     * fields 为 名, 值, 名, 值...; null 值发 ""
     */
    protected ResponseResult post(String service, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder().add("service", service);
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1] == null ? "" : fields[i + 1]);
        }
        Request request = new Request.Builder().url(ServerUrls.redirect(BASE_URL) + GATEWAY).post(form.build()).build();
        Response response = client.newCall(request).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            JSONObject json = new JSONObject(response.body().string());
            ResponseResult result = new ResponseResult();
            result.code = json.optString("code");
            result.message = json.optString("message");
            result.data = json.opt("data");
            return result;
        } finally {
            response.close();
        }
    }
}
