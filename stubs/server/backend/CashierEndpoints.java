package backend;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;

/**
 * The cashier server (com.fenvetix.cashier): one gateway, {@code POST /gateway}, taking a form whose {@code service}
 * field names the business and answering {@code {code, message, data}} ("0000" is success). The store holds the
 * swipers the server knows, by KSN, each with its {@code state} ("1" open, "0" not opened, "-1" SIM mismatch, "-2"
 * bound to another account) and the {@code loginName} of its merchant; a KSN it doesn't know is not opened.
 */
public final class CashierEndpoints {
    public static final String SWIPERS = "cashier.swipers";

    private CashierEndpoints() {
    }

    public static void install(StandInBackend backend) {
        backend.store.put(SWIPERS, new ConcurrentHashMap<String, Map<String, String>>());
        backend.on("POST", "/gateway", request -> answer(backend, form(request)));
    }

    /** Registers a swiper with the server. */
    public static void swiper(StandInBackend backend, String ksn, String state, String loginName) {
        Map<String, String> swiper = new HashMap<>();
        swiper.put("state", state);
        swiper.put("loginName", loginName);
        swipers(backend).put(ksn, swiper);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Map<String, String>> swipers(StandInBackend backend) {
        return (Map<String, Map<String, String>>) backend.store.get(SWIPERS);
    }

    private static MockResponse answer(StandInBackend backend, Map<String, String> form) throws Exception {
        String service = String.valueOf(form.get("service"));
        Map<String, String> swiper = swipers(backend).get(String.valueOf(form.get("ksn")));
        switch (service) {
            case "querySwiperState":
                return result("0000", "", new JSONObject().put("state", swiper == null ? "0" : swiper.get("state"))
                        .put("loginName", swiper == null ? "" : swiper.get("loginName")));
            case "openSwiper":
                if (swiper == null) {
                    swiper(backend, form.get("ksn"), "1", "");
                } else {
                    swiper.put("state", "1");
                }
                return result("0000", "", new JSONObject());
            default:
                return result("9999", "unknown service " + service, null);
        }
    }

    private static MockResponse result(String code, String message, Object data) throws Exception {
        return new MockResponse().setBody(new JSONObject().put("code", code).put("message", message)
                .put("data", data == null ? JSONObject.NULL : data).toString());
    }

    /** The posted form fields (a copy of the body is read, so a test can still read the request). */
    static Map<String, String> form(RecordedRequest request) {
        HttpUrl fields = HttpUrl.parse("http://form/?" + request.getBody().clone().readUtf8());
        Map<String, String> form = new HashMap<>();
        for (String name : fields.queryParameterNames()) {
            form.put(name, fields.queryParameter(name));
        }
        return form;
    }
}
