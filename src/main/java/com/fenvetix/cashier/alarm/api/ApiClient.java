/*
 * Sends every cashier request as a form POST to one gateway URL: service first, then the caller's
 * name/value pairs, then the session secret. It parses the {code, message, data} JSON reply into a
 * ResponseResult. The calls block and throw on network errors or a non-2xx status; the business
 * code is never checked here. card appends the swiper's data to a field list for the card-based
 * services.
 */
package com.fenvetix.cashier.alarm.api;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.model.ResponseResult;
import com.fenvetix.cashier.swiper.SwiperInfo;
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
    /**
     * Path added to the base URL after ServerUrls.redirect; every service posts here.
     */
    private static final String GATEWAY = "gateway";

    private static ApiClient instance;
    /**
     * One client for all calls, so OkHttp can reuse its connection pool.
     */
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
     * 开始会话: data 为 {businessCode, merchant}
     */
    public ResponseResult startSession() throws Exception {
        // Sends only the service name and secret.
        return post("session");
    }

    /**
     * 查数据字典: data 为 [{dictValue}]
     */
    public ResponseResult request(String dictCode, String dictType) throws Exception {
        return post("dict", "dictCode", dictCode, "dictType", dictType);
    }

    /**
     * 刷卡交易 (tradeType "0" 收款, 其余为功能码): 交易字段和刷卡数据; data 为交易结果
     */
    public ResponseResult request(String tradeType, String targetNo, String targetName, String remark, String orderId,
                                  String channelCode, String amount, String fee, String merNo, String deviceInfo,
                                  String fenvetixOrderId, SwiperInfo swiperInfo) throws Exception {
        // Trade fields first, then the seven card pairs from card.
        return post("trade", card(swiperInfo, "tradeType", tradeType, "targetNo", targetNo, "targetName", targetName,
                "remark", remark, "orderId", orderId, "channelCode", channelCode, "amount", amount, "fee", fee,
                "merNo", merNo, "deviceInfo", deviceInfo, "fenvetixOrderId", fenvetixOrderId));
    }

    /**
     * 开户行列表: data 为 [{bankName, bankCode, bankIcon}]
     */
    public ResponseResult bankList(String businessCode) throws Exception {
        return post("bankList", "businessCode", businessCode);
    }

    /**
     * 交易记录: data 为 [{time, type, amount, cardNo, status}]
     */
    public ResponseResult records() throws Exception {
        return post("records");
    }

    /**
     * fields 之后加上刷卡数据
     */
    public static String[] card(SwiperInfo info, String... fields) {
        // The 14 extra slots hold the seven card name/value pairs; for example, 11 pairs (22
        // strings) grow to 36 strings.
        String[] all = java.util.Arrays.copyOf(fields, fields.length + 14);
        // Getter values may be null; post turns them into empty strings.
        String[] card = {"ksn", info.getKsn(), "entryMode", info.getEntryMode(), "track1", info.getTrack1(), "track2",
                info.getTrack2(), "pinBlock", info.getPinBlock(), "cardNo", info.getCardNumber(), "formattedPan",
                info.getFormattedPan()};
        System.arraycopy(card, 0, all, fields.length, card.length);
        return all;
    }

    /**
     * fields 为 名, 值, 名, 值...; null 值发 ""。带上会话 secret
     */
    public ResponseResult post(String service, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder().add("service", service);
        // fields must come in name/value pairs: with an odd count, fields[i + 1] reads past the
        // end and throws.
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1] == null ? "" : fields[i + 1]);
        }
        // Sent on every call, as an empty string when no session is set.
        form.add("secret", AppConfig.secret == null ? "" : AppConfig.secret);
        Request request = new Request.Builder().url(ServerUrls.redirect(BASE_URL) + GATEWAY).post(form.build()).build();
        Response response = client.newCall(request).execute();
        try {
            // Only the HTTP status is checked; callers look at result.code, for example through
            // TransErrorHandler.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // The body is read in full before finally closes the response.
            JSONObject json = new JSONObject(response.body().string());
            ResponseResult result = new ResponseResult();
            // optString gives "" for a missing code or message; opt gives null for missing data,
            // JSONObject.NULL for a JSON null, and otherwise the parsed object, array or value.
            result.code = json.optString("code");
            result.message = json.optString("message");
            result.data = json.opt("data");
            return result;
        } finally {
            response.close();
        }
    }
}
