package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The cashier server (com.fenvetix.cashier): one gateway, {@code POST /gateway}, taking a form whose {@code service}
 * field names the business and answering {@code {code, message, data}} ("0000" is success). The store holds the
 * swipers the server knows, by KSN, each with its {@code state} ("1" open, "0" not opened, "-1" SIM mismatch, "-2"
 * bound to another account) and the {@code loginName} of its merchant; a KSN it doesn't know is not opened.
 * It also holds the merchant (its fields as the session answers them, and its login {@code password}), the sessions
 * (secret to business code), the transfer limit dictionary value ("usertype|limit"), the cards opened for the
 * large-amount service, the banks, the card balance and the transactions. A card payment (trade types "0"
 * collection, C00002 recharge, C00004 repayment, and submitRemittance) is billing: it is declined ("9001") unless
 * {@link #APPROVE} holds true, which only a test sets.
 */
public final class CashierEndpoints {
    public static final String SWIPERS = "cashier.swipers";
    public static final String MERCHANT = "cashier.merchant";
    public static final String SESSIONS = "cashier.sessions";
    public static final String LIMIT = "cashier.limit";
    public static final String BIG_AMOUNT_CARDS = "cashier.bigAmountCards";
    public static final String BANKS = "cashier.banks";
    public static final String BALANCE = "cashier.balance";
    public static final String TRANSACTIONS = "cashier.transactions";
    public static final String APPROVE = "cashier.approve";
    private static final Map<String, String> TRADE_NAMES = new HashMap<>();

    static {
        TRADE_NAMES.put("0", "收款");
        TRADE_NAMES.put("C00002", "手机充值");
        TRADE_NAMES.put("C00004", "信用卡还款");
        TRADE_NAMES.put("C00003", "汇款");
    }

    private CashierEndpoints() {
    }

    public static void install(StandInBackend backend) {
        backend.store.put(SWIPERS, new ConcurrentHashMap<String, Map<String, String>>());
        reset(backend);
        backend.on("POST", "/gateway", request -> answer(backend, form(request)));
    }

    /** Registers a swiper with the server. */
    public static void swiper(StandInBackend backend, String ksn, String state, String loginName) {
        Map<String, String> swiper = new HashMap<>();
        swiper.put("state", state);
        swiper.put("loginName", loginName);
        swipers(backend).put(ksn, swiper);
    }

    /** Empties the cashier store but for the swipers: no merchant, sessions, opened cards or transactions. */
    public static void reset(StandInBackend backend) {
        backend.store.put(MERCHANT, new ConcurrentHashMap<String, Object>());
        backend.store.put(SESSIONS, new ConcurrentHashMap<String, String>());
        backend.store.put(BIG_AMOUNT_CARDS, new ArrayList<String>());
        backend.store.put(BANKS, new ArrayList<Map<String, String>>());
        backend.store.put(TRANSACTIONS, new ArrayList<Map<String, String>>());
        backend.store.put(LIMIT, "1|5000");
        backend.store.put(BALANCE, "0");
        backend.store.put(APPROVE, false);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> merchant(StandInBackend backend) {
        return (Map<String, Object>) backend.store.get(MERCHANT);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, String> sessions(StandInBackend backend) {
        return (Map<String, String>) backend.store.get(SESSIONS);
    }

    @SuppressWarnings("unchecked")
    public static List<String> bigAmountCards(StandInBackend backend) {
        return (List<String>) backend.store.get(BIG_AMOUNT_CARDS);
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> banks(StandInBackend backend) {
        return (List<Map<String, String>>) backend.store.get(BANKS);
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> transactions(StandInBackend backend) {
        return (List<Map<String, String>>) backend.store.get(TRANSACTIONS);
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
                return business(backend, service, form);
        }
    }

    private static MockResponse business(StandInBackend backend, String service, Map<String, String> form)
            throws Exception {
        Map<String, Object> merchant = merchant(backend);
        if (!"session".equals(service) && !sessions(backend).containsKey(form.get("secret"))) {
            return result("0003", "会话无效", null);
        }
        switch (service) {
            case "session":
                String business = sessions(backend).get(form.get("secret"));
                if (business == null) {
                    return result("0003", "会话无效", null);
                }
                JSONObject data = new JSONObject(merchant);
                data.remove("password");
                return result("0000", "", new JSONObject().put("businessCode", business).put("merchant", data));
            case "verifyPassword":
                String field = form.get("password");
                String password = field.substring(2, 2 + Integer.parseInt(field.substring(0, 2)));
                return password.equals(merchant.get("password")) ? result("0000", "", null)
                        : result("0101", "登录密码错误", null);
            case "dict":
                return result("0000", "", new JSONArray().put(new JSONObject().put("dictValue",
                        "DEZZXE0".equals(form.get("dictCode")) ? backend.store.get(LIMIT) : "")));
            case "M50030":
                return result("0000", "", new JSONObject().put("info", String.join("\n", bigAmountCards(backend))));
            case "M20021":
                bigAmountCards(backend).add(form.get("bankName") + " " + form.get("cardNumber").replaceAll("\\s", "")
                        + " " + form.get("payeeName"));
                return result("0000", "", null);
            case "bankList":
                return result("0000", "", new JSONArray(banks(backend)));
            case "records":
                return result("0000", "", new JSONArray(transactions(backend)));
            case "sendRemittance":
                String amount = form.get("amount");
                String fee = String.format("%.2f", Math.max(2, Double.parseDouble(amount) / 1000));
                int n = transactions(backend).size() + 1;
                return result("0000", "", new JSONObject().put("price", amount).put("fee", fee).put("sid", "S" + n)
                        .put("billno", "B" + n).put("orderId", "R" + n));
            case "submitRemittance":
                return pay(backend, "C00003", form.get("amount"), form.get("remOrder"), form);
            case "trade":
                return trade(backend, form);
            default:
                return result("9999", "unknown service " + service, null);
        }
    }

    private static MockResponse trade(StandInBackend backend, Map<String, String> form) throws Exception {
        String type = form.get("tradeType");
        if ("C00001".equals(type)) {
            return result("0000", "", new JSONObject().put("balance", backend.store.get(BALANCE))
                    .put("pan", form.get("cardNo")));
        }
        if ("P00003".equals(type)) {
            List<Map<String, String>> all = transactions(backend);
            for (int i = all.size() - 1; i >= 0; i--) {
                Map<String, String> paid = all.get(i);
                if ("0".equals(paid.get("tradeType")) && "成功".equals(paid.get("status"))
                        && paid.get("cardNo").equals(form.get("cardNo"))) {
                    paid.put("status", "已撤销");
                    return result("0000", "", new JSONObject().put("amount", paid.get("amount"))
                            .put("orderId", paid.get("orderId")).put("pan", paid.get("cardNo")));
                }
            }
            return result("0201", "没有可撤销的交易", null);
        }
        return pay(backend, type, form.get("amount"), "T" + (transactions(backend).size() + 1), form);
    }

    /** A card payment: declined unless the store says approved; an approved one is kept as a transaction. */
    private static MockResponse pay(StandInBackend backend, String type, String amount, String orderId,
                                    Map<String, String> form) throws Exception {
        if (!Boolean.TRUE.equals(backend.store.get(APPROVE))) {
            return result("9001", "交易未获批准", null);
        }
        Map<String, String> paid = new HashMap<>();
        paid.put("tradeType", type);
        paid.put("type", TRADE_NAMES.get(type));
        paid.put("amount", amount);
        paid.put("orderId", orderId);
        paid.put("cardNo", form.get("cardNo"));
        paid.put("targetNo", form.get("targetNo") == null ? "" : form.get("targetNo"));
        paid.put("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
        paid.put("status", "成功");
        transactions(backend).add(paid);
        return result("0000", "", new JSONObject().put("orderId", orderId).put("pan", form.get("cardNo"))
                .put("amount", amount));
    }

    private static MockResponse result(String code, String message, Object data) throws Exception {
        return new MockResponse().setBody(new JSONObject().put("code", code).put("message", message)
                .put("data", data == null ? JSONObject.NULL : data).toString());
    }

    /** The posted form fields (a copy of the body is read, so a test can still read the request). */
    public static Map<String, String> form(RecordedRequest request) {
        HttpUrl fields = HttpUrl.parse("http://form/?" + request.getBody().clone().readUtf8());
        Map<String, String> form = new HashMap<>();
        for (String name : fields.queryParameterNames()) {
            form.put(name, fields.queryParameter(name));
        }
        return form;
    }
}
