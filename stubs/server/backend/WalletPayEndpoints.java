package backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The wallet's pay endpoints over the wallet that {@link WalletEndpoints} keeps in the store:
 * <ul>
 * <li>pay server: {@code channel/v1/list.json} (the channels in {@link #CHANNELS}), {@code channel/v1/calculate.json}
 * (a channel's fee: {@code feeRate} per mille of the amount, {@code feeType} null free, 1 included, 2 on top),
 * {@code recharge/v4/mobilePay.htm} and {@code payment/v4/mobilePay.htm} (an order in {@link #ORDERS}; by the channel's
 * index: WeChat gets a prepay id, Alipay an order string, the POS a cashier session of {@link CashierEndpoints} for
 * the business RECHARGE or ORDER_COLLECTION; the balance (index 6) pays at once when the pay password is right and
 * the balance covers it, taking the amount off the balance), {@code pos/registerParams.json} (a cashier session for
 * MERCHANT_REGISTER);</li>
 * </ul>
 * WeChat, Alipay and the POS settle nothing here: their orders stay unpaid (those payments are billing, answered by
 * their own stand-ins).
 */
public final class WalletPayEndpoints {
    /** The channels the pay server offers: maps with channelName, title, intro, indexId, feeRate, feeType. */
    public static final String CHANNELS = "walletPay.channels";
    /** The orders: maps with order_id, service, channelName, amountFens, businessCode, status. */
    public static final String ORDERS = "walletPay.orders";

    private WalletPayEndpoints() {
    }

    public static void install(StandInBackend backend) {
        reset(backend);
        backend.on("POST", "/channel/v1/list.json", request -> ok(new JSONObject().put("items", new JSONArray(channels(backend)))));
        backend.on("POST", "/channel/v1/calculate.json", request -> fee(backend, CashierEndpoints.form(request)));
        backend.on("POST", "/recharge/v4/mobilePay.htm", request -> pay(backend, "recharge", CashierEndpoints.form(request)));
        backend.on("POST", "/payment/v4/mobilePay.htm", request -> pay(backend, "payment", CashierEndpoints.form(request)));
        backend.on("POST", "/pos/registerParams.json",
                request -> ok(new JSONObject().put("secret", session(backend, "MERCHANT_REGISTER"))));
    }

    /** The six channels (Alipay 1, WeChat 2, POS 3, quick pay 5, balance 6), free of fees, and no orders. */
    public static void reset(StandInBackend backend) {
        List<Map<String, Object>> channels = new ArrayList<>();
        channels.add(channel("BALANCE", "账户余额", 6));
        channels.add(channel("ALIPAY", "支付宝", 1));
        channels.add(channel("WEIXIN", "微信支付", 2));
        channels.add(channel("POS", "POS刷卡", 3));
        channels.add(channel("QUICKPAY", "快捷支付", 5));
        backend.store.put(CHANNELS, channels);
        backend.store.put(ORDERS, new ArrayList<Map<String, Object>>());
    }

    public static Map<String, Object> channel(String name, String title, long indexId) {
        Map<String, Object> channel = new HashMap<>();
        channel.put("channelName", name);
        channel.put("title", title);
        channel.put("intro", title);
        channel.put("indexId", indexId);
        return channel;
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> channels(StandInBackend backend) {
        return (List<Map<String, Object>>) backend.store.get(CHANNELS);
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> orders(StandInBackend backend) {
        return (List<Map<String, Object>>) backend.store.get(ORDERS);
    }

    private static Map<String, Object> channel(StandInBackend backend, String name) {
        for (Map<String, Object> channel : channels(backend)) {
            if (channel.get("channelName").equals(name)) {
                return channel;
            }
        }
        return null;
    }

    private static MockResponse fee(StandInBackend backend, Map<String, String> form) throws Exception {
        Map<String, Object> channel = channel(backend, form.get("channelName"));
        if (channel == null) {
            return fail("渠道不存在");
        }
        long amount = Long.parseLong(form.get("amountFens"));
        Object type = channel.get("feeType");
        long fee = type == null ? 0 : amount * ((Number) channel.get("feeRate")).longValue() / 1000;
        return ok(new JSONObject().put("feeFens", fee).put("payableFens", Integer.valueOf(1).equals(type) ? amount : amount + fee)
                .put("tip", fee == 0 ? "免手续费" : "手续费由付款方承担").put("type", type == null ? JSONObject.NULL : type));
    }

    private static MockResponse pay(StandInBackend backend, String service, Map<String, String> form) throws Exception {
        Map<String, Object> channel = channel(backend, form.get("channelName"));
        if (channel == null) {
            return fail("渠道不存在");
        }
        long amount = Long.parseLong(form.get("amountFens"));
        Map<String, Object> order = new HashMap<>(form);
        String id = "O" + (orders(backend).size() + 1);
        order.put("order_id", id);
        order.put("service", service);
        order.put("status", "unpaid");
        JSONObject data = new JSONObject().put("order_id", id).put("amount", BigDecimal.valueOf(amount, 2).toPlainString())
                .put("pay_ok", false);
        switch (((Number) channel.get("indexId")).intValue()) {
            case 6:
                Map<String, Object> wallet = WalletEndpoints.wallet(backend);
                if (!String.valueOf(form.get("vPwd")).equals(wallet.get(WalletEndpoints.PASSWORD))) {
                    return fail("支付密码错误");
                }
                BigDecimal balance = new BigDecimal((String) wallet.get(WalletEndpoints.BALANCE));
                if (balance.compareTo(BigDecimal.valueOf(amount, 2)) < 0) {
                    return fail("余额不足");
                }
                wallet.put(WalletEndpoints.BALANCE, balance.subtract(BigDecimal.valueOf(amount, 2)).setScale(2).toPlainString());
                order.put("status", "paid");
                data.put("pay_ok", true);
                break;
            case 2:
                data.put("prepayid", "wx" + id).put("package", "Sign=WXPay").put("nonce_str", UUID.randomUUID().toString())
                        .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", "S" + id);
                break;
            case 1:
                data.put("order_info", "out_trade_no=" + id + "&total_fee=" + BigDecimal.valueOf(amount, 2).toPlainString());
                break;
            case 3:
            case 4:
                data.put("secret", session(backend, "recharge".equals(service) ? "RECHARGE" : "ORDER_COLLECTION"));
                break;
            default:
                return fail("不支持的渠道");
        }
        orders(backend).add(order);
        return ok(data);
    }

    /** A new cashier session for the business. */
    private static String session(StandInBackend backend, String business) {
        String secret = "s" + (CashierEndpoints.sessions(backend).size() + 1);
        CashierEndpoints.sessions(backend).put(secret, business);
        return secret;
    }

    static MockResponse ok(JSONObject data) throws Exception {
        return new MockResponse().setHeader("Content-Type", "application/json")
                .setBody(new JSONObject().put("success", true).put("code", 0).put("msg", "").put("data", data).toString());
    }

    static MockResponse fail(String message) throws Exception {
        return new MockResponse().setHeader("Content-Type", "application/json")
                .setBody(new JSONObject().put("success", false).put("code", 1).put("msg", message).toString());
    }
}
