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
 * <li>pay server: {@code channel/v1/list.json} (the channels in {@link #CHANNELS} that the service asked takes, see
 * {@link #offered}), {@code channel/v1/calculate.json}
 * (a channel's fee: {@code feeRate} per mille of the amount, {@code feeType} null free, 1 included, 2 on top),
 * {@code recharge/v4/mobilePay.htm} and {@code payment/v4/mobilePay.htm} (an order in {@link #ORDERS}; by the channel's
 * index: WeChat gets a prepay id, Alipay an order string, the POS a cashier session of {@link CashierEndpoints} for
 * the business RECHARGE or ORDER_COLLECTION; the balance (index 6) pays at once when the pay password is right and
 * the balance covers it, taking the amount off the balance (a recharge adds it to the margin account named as the
 * extension's accountCode); quick pay (index 5) debits a bound card at its bank, see
 * {@link #quickPay}), {@code pos/registerParams.json} (a cashier session for MERCHANT_REGISTER, or for
 * ORDER_COLLECTION once the POS is active), quick-pay binding ({@code recharge/createOrder.json},
 * {@code bkcard/bankWithChannel.json}, {@code quickpay/is_authority.json}, {@code quickpay/bankInfoCheck.json},
 * {@code quickpay/captchaCheck.json}, {@code bill/query_one.json}) and {@code withdraw/v4/mobilePay.htm};</li>
 * <li>niu server ({@code /api}): the withdraw texts and fee ({@code v1/wallet/withdraw/copywriter}, {@code /fee}, whose
 * {@code show_branch} asks for the branch of a card of that bank that has none yet) and
 * the orders paid in parts ({@code v1/cheniu_orders/trade_records}, {@code v2/cheniu_orders/prepare_pay}).</li>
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

    @SuppressWarnings("unchecked")
    public static void install(StandInBackend backend) {
        reset(backend);
        backend.on("POST", "/channel/v1/list.json",
                request -> ok(new JSONObject().put("items", new JSONArray(offered(backend, CashierEndpoints.form(request))))));
        backend.on("POST", "/channel/v1/calculate.json", request -> fee(backend, CashierEndpoints.form(request)));
        backend.on("POST", "/recharge/v4/mobilePay.htm", request -> pay(backend, "recharge", CashierEndpoints.form(request)));
        backend.on("POST", "/payment/v4/mobilePay.htm", request -> pay(backend, "payment", CashierEndpoints.form(request)));
        backend.on("POST", "/pos/registerParams.json", request -> ok(new JSONObject().put("secret", session(backend,
                Boolean.TRUE.equals(WalletEndpoints.wallet(backend).get(WalletEndpoints.POS_ACTIVE)) ? "ORDER_COLLECTION" : "MERCHANT_REGISTER"))));
        backend.on("POST", "/recharge/createOrder.json",
                request -> ok(new JSONObject().put("outOrderNo", "R" + Long.toString(System.nanoTime(), 36))));
        backend.on("POST", "/bkcard/bankWithChannel.json", request -> {
            JSONArray cards = new JSONArray();
            for (Map<String, Object> card : WalletEndpoints.list(backend, WalletEndpoints.CARDS)) {
                if (card.get("channel") != null) {
                    cards.put(new JSONObject().put("bankcardId", card.get("id")).put("bank_name", card.get("bank_name"))
                            .put("bank_num", card.get("bank_code")).put("tail_num", card.get("tail_num"))
                            .put("channel", card.get("channel")).put("cardType", 1).put("is_valid", true));
                }
            }
            return ok(new JSONObject().put("bankcards", cards));
        });
        backend.on("POST", "/quickpay/is_authority.json", request -> {
            Map<String, Object> card = card(backend, "id", CashierEndpoints.form(request).get("bankcardId"));
            return ok(new JSONObject().put("authorityFlg", card != null && Boolean.TRUE.equals(card.get(AUTHORIZED))));
        });
        backend.on("POST", "/quickpay/bankInfoCheck.json", request -> {
            Map<String, String> form = CashierEndpoints.form(request);
            Map<String, Object> wallet = WalletEndpoints.wallet(backend);
            if (!form.get("accName").equals(wallet.get(WalletCardEndpoints.REAL_NAME))
                    || !form.get("idCard").equals(wallet.get(WalletCardEndpoints.ID_NUMBER)) || form.get("mobile").length() != 11) {
                return fail("银行预留信息不一致");
            }
            String bindNo = "B" + System.nanoTime();
            wallet.put(WalletCardEndpoints.SMS_CODE, String.format("%06d", (int) (Math.random() * 1000000)));
            wallet.put(BINDING, new HashMap<>(form));
            ((Map<String, String>) wallet.get(BINDING)).put("bindNo", bindNo);
            return ok(new JSONObject().put("bindNo", bindNo));
        });
        backend.on("POST", "/quickpay/captchaCheck.json", request -> bind(backend, CashierEndpoints.form(request)));
        backend.on("POST", "/bill/query_one.json", request -> {
            for (Map<String, Object> order : orders(backend)) {
                if (order.get("order_id").equals(CashierEndpoints.form(request).get("outOrderNo")) && order.containsKey("result")) {
                    return ok((JSONObject) order.get("result"));
                }
            }
            return fail("订单不存在");
        });
        backend.on("GET", "/api/v1/wallet/withdraw/copywriter", request -> niu(copyWriter(backend)));
        backend.on("POST", "/api/v1/wallet/withdraw/fee", request -> {
            BigDecimal amount = new BigDecimal(CashierEndpoints.form(request).get("amount"));
            BigDecimal fee = withdrawFee(backend);
            Map<String, Object> card = card(backend, "bank_name", CashierEndpoints.form(request).get("bank_name"));
            return niu(new JSONObject().put("fee", fee.toPlainString()).put("t0", amount.compareTo(fee) > 0).put("t1", true)
                    .put("show_branch", card != null && card.get("bank_branch_name") == null)
                    .put("t0Fee", amount.subtract(fee).doubleValue()).put("t1Fee", amount.doubleValue()));
        });
        backend.on("POST", "/withdraw/v4/mobilePay.htm", request -> withdraw(backend, CashierEndpoints.form(request)));
        backend.on("GET", "/api/v1/cheniu_orders/trade_records",
                request -> niu(tradeRecords(backend, request.getRequestUrl().queryParameter("order_code"))));
        backend.on("POST", "/api/v2/cheniu_orders/prepare_pay", request -> {
            Map<String, String> form = CashierEndpoints.form(request);
            Map<String, Object> order = (Map<String, Object>) partOrders(backend).get(form.get("order_code"));
            if (order == null) {
                return niuFail("订单不存在");
            }
            return niu(new JSONObject().put("orderId", form.get("order_code")).put("money_amount", form.get("amount"))
                    .put("outer_trade_no", "P" + System.nanoTime()).put("sign", "sig").put("seller_acc_type", "1")
                    .put("business_code", order.get("businessCode")).put("trade_list", "[]"));
        });
    }

    /** On a card: the card is bound for quick pay and needs no further phone check. */
    public static final String AUTHORIZED = "authorized";
    /** On a card: the money its account holds at the bank (yuan). */
    public static final String FUNDS = "funds";
    /** On a card: the bank takes its debits but answers later, so they stay processing. */
    public static final String DELAYED = "delayed";
    /** The quick-pay binding under way (the checked card, phone and bind number). */
    public static final String BINDING = "walletPay.binding";
    /** The fee of an in-hour withdrawal (yuan); a next-day one is free. */
    public static final String WITHDRAW_FEE = "walletPay.withdrawFee";
    /** The orders paid in parts, by order code: maps with total (yuan), businessCode and records (maps with
     * pay_method, amount_yuan, trade_code, created_at, status_text). */
    public static final String PART_ORDERS = "walletPay.partOrders";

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
        backend.store.put(WITHDRAW_FEE, "2.00");
        backend.store.put(PART_ORDERS, new HashMap<String, Object>());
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

    /**
     * The channels of the service asked: a recharge is not paid from the balance (index 6) unless it is a margin
     * account's, asked with that account's business code; an order payment may be.
     */
    private static List<Map<String, Object>> offered(StandInBackend backend, Map<String, String> form) {
        boolean fromBalance = !"recharge".equals(form.get("service"));
        for (Map<String, Object> margin : WalletEndpoints.list(backend, WalletEndpoints.MARGINS)) {
            fromBalance |= java.util.Objects.equals(margin.get("businessCode"), form.get("businessCode"));
        }
        List<Map<String, Object>> offered = new ArrayList<>();
        for (Map<String, Object> channel : channels(backend)) {
            if (fromBalance || ((Number) channel.get("indexId")).intValue() != 6) {
                offered.add(channel);
            }
        }
        return offered;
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
        JSONObject extension = json(form.containsKey("extension") ? form.get("extension") : form.get("quickpayExtension"));
        id = extension.optString("outOrderNo", id);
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
                for (Map<String, Object> margin : WalletEndpoints.list(backend, WalletEndpoints.MARGINS)) {
                    if ("recharge".equals(service) && extension.optString("accountCode").equals(margin.get("accountCode"))) {
                        margin.put("availableBalance", new BigDecimal((String) margin.get("availableBalance"))
                                .add(BigDecimal.valueOf(amount, 2)).toPlainString());
                    }
                }
                order.put("status", "paid");
                data.put("pay_ok", true);
                payPart(backend, form.get("orderId"), "余额", BigDecimal.valueOf(amount, 2));
                break;
            case 5:
                if (!String.valueOf(form.get("vPwd")).equals(WalletEndpoints.wallet(backend).get(WalletEndpoints.PASSWORD))) {
                    return fail("支付密码错误");
                }
                quickPay(backend, service, card(backend, "bank_code", extension.optString("cardNo")), BigDecimal.valueOf(amount, 2),
                        order, data.put("seqNo", id));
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

    /**
     * A quick-pay debit of the card at its bank: paid when the card is bound and its funds cover it (a recharge then
     * adds it to the balance), failed when not, processing when the bank answers later. The result goes in data and
     * stays on the order for {@code bill/query_one.json}.
     */
    private static void quickPay(StandInBackend backend, String service, Map<String, Object> card, BigDecimal amount,
                                 Map<String, Object> order, JSONObject data) throws Exception {
        data.put("realAmount", amount.toPlainString()).put("tradeTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new java.util.Date()));
        BigDecimal funds = card == null ? BigDecimal.ZERO : new BigDecimal(String.valueOf(card.getOrDefault(FUNDS, "0")));
        if (card == null || !Boolean.TRUE.equals(card.get(AUTHORIZED))) {
            data.put("retCode", "TRADE_FAIL").put("retMsg", "支付失败").put("errMsg", "银行卡未开通快捷支付");
        } else if (Boolean.TRUE.equals(card.get(DELAYED))) {
            data.put("retCode", "TRADE_PROCESSING").put("retMsg", "银行处理中");
            order.put("status", "processing");
        } else if (funds.compareTo(amount) < 0) {
            data.put("retCode", "TRADE_FAIL").put("retMsg", "支付失败").put("errMsg", "银行卡余额不足");
        } else {
            card.put(FUNDS, funds.subtract(amount).toPlainString());
            if ("recharge".equals(service)) {
                Map<String, Object> wallet = WalletEndpoints.wallet(backend);
                wallet.put(WalletEndpoints.BALANCE, new BigDecimal((String) wallet.get(WalletEndpoints.BALANCE)).add(amount)
                        .setScale(2).toPlainString());
            }
            data.put("retCode", "TRADE_SUCCESS").put("retMsg", "recharge".equals(service) ? "充值成功" : "支付成功");
            order.put("status", "paid");
        }
        order.put("result", data);
    }

    /** Binds the card checked by bankInfoCheck for quick pay once the SMS code is right: a new card is added. */
    @SuppressWarnings("unchecked")
    private static MockResponse bind(StandInBackend backend, Map<String, String> form) throws Exception {
        Map<String, Object> wallet = WalletEndpoints.wallet(backend);
        Map<String, String> binding = (Map<String, String>) wallet.get(BINDING);
        if (binding == null || !binding.get("bindNo").equals(form.get("bindNo"))
                || !form.get("verifyCode").equals(wallet.get(WalletCardEndpoints.SMS_CODE))) {
            return fail("验证码错误");
        }
        wallet.remove(BINDING);
        Map<String, Object> card = card(backend, "bank_code", binding.get("cardNo"));
        if (card == null) {
            card = WalletCardEndpoints.addCard(backend, binding.get("cardNo"), binding.get("accName"), binding.get("idCard"));
        }
        card.put("phone", binding.get("mobile"));
        card.put("channel", binding.get("channelCode"));
        card.put(AUTHORIZED, true);
        return ok(new JSONObject());
    }

    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static Map<String, Object> card(StandInBackend backend, String key, String value) {
        for (Map<String, Object> card : WalletEndpoints.list(backend, WalletEndpoints.CARDS)) {
            if (card.get(key).equals(value)) {
                return card;
            }
        }
        return null;
    }

    private static BigDecimal withdrawFee(StandInBackend backend) {
        return new BigDecimal((String) backend.store.get(WITHDRAW_FEE));
    }

    private static JSONObject copyWriter(StandInBackend backend) throws Exception {
        String fee = withdrawFee(backend).toPlainString();
        return new JSONObject().put("fee", fee).put("t0Enabled", true).put("items", new JSONArray()
                .put(new JSONObject().put("txTitle", "次日到账").put("txTip", "免手续费"))
                .put(new JSONObject().put("txTitle", "1小时内到账").put("txTip", "手续费" + fee + "元")))
                .put("limitTips", "单笔限额5万元").put("toBLimitTips", "对公账户单笔限额100万元").put("t1TxTitle", "次日到账")
                .put("resultTips", "转出申请已提交").put("fundoutTimeTips", "预计到账时间")
                .put("successTipT1", "预计次日到账").put("successTipT0", "预计1小时内到账");
    }

    /**
     * Takes the amount (plus the in-hour fee for T0) off the balance to a bound card once the pay password is right;
     * the branch sent is kept with the card.
     */
    private static MockResponse withdraw(StandInBackend backend, Map<String, String> form) throws Exception {
        Map<String, Object> wallet = WalletEndpoints.wallet(backend);
        if (!form.get("vPwd").equals(wallet.get(WalletEndpoints.PASSWORD))) {
            return fail("支付密码错误");
        }
        Map<String, Object> card = card(backend, "id", form.get("cardId"));
        if (card == null) {
            return fail("银行卡不存在");
        }
        BigDecimal amount = BigDecimal.valueOf(Long.parseLong(form.get("amountFens")), 2)
                .add("T0".equals(form.get("codeType")) ? withdrawFee(backend) : BigDecimal.ZERO);
        BigDecimal balance = new BigDecimal((String) wallet.get(WalletEndpoints.BALANCE));
        if (balance.compareTo(amount) < 0) {
            return fail("余额不足");
        }
        wallet.put(WalletEndpoints.BALANCE, balance.subtract(amount).setScale(2).toPlainString());
        if (form.get("bankBranchName") != null && !form.get("bankBranchName").isEmpty()) {
            card.put("bank_branch_name", form.get("bankBranchName"));
        }
        Map<String, Object> order = new HashMap<>(form);
        order.put("order_id", "W" + (orders(backend).size() + 1));
        order.put("service", "withdraw");
        orders(backend).add(order);
        return ok(new JSONObject().put("fundoutTime", "T0".equals(form.get("codeType")) ? "1小时内" : "次日"));
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> partOrders(StandInBackend backend) {
        return (Map<String, Object>) backend.store.get(PART_ORDERS);
    }

    @SuppressWarnings("unchecked")
    private static JSONObject tradeRecords(StandInBackend backend, String code) throws Exception {
        Map<String, Object> order = (Map<String, Object>) partOrders(backend).get(code);
        BigDecimal paid = BigDecimal.ZERO.setScale(2);
        JSONArray records = new JSONArray();
        for (Map<String, Object> record : (List<Map<String, Object>>) order.get("records")) {
            paid = paid.add(new BigDecimal(String.valueOf(record.get("amount_yuan"))));
            records.put(new JSONObject(record));
        }
        BigDecimal total = new BigDecimal((String) order.get("total"));
        return new JSONObject().put("order_total_amount", total.toPlainString()).put("already_paid_amount", paid.toPlainString())
                .put("pending_amount", total.subtract(paid).toPlainString()).put("trade_records", records)
                .put("payment_status", paid.signum() == 0 ? 0 : paid.compareTo(total) < 0 ? 1 : 2);
    }

    /** A payment of an order paid in parts adds its record. */
    @SuppressWarnings("unchecked")
    private static void payPart(StandInBackend backend, String code, String method, BigDecimal amount) {
        Map<String, Object> order = code == null ? null : (Map<String, Object>) partOrders(backend).get(code);
        if (order != null) {
            Map<String, Object> record = new HashMap<>();
            record.put("pay_method", method);
            record.put("amount_yuan", amount.doubleValue());
            record.put("trade_code", "T" + System.nanoTime());
            record.put("created_at", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
            record.put("status_text", "支付成功");
            ((List<Map<String, Object>>) order.get("records")).add(record);
        }
    }

    private static MockResponse niu(JSONObject data) throws Exception {
        return new MockResponse().setHeader("Content-Type", "application/json")
                .setBody(new JSONObject().put("status", 0).put("message", "").put("data", data).toString());
    }

    private static MockResponse niuFail(String message) throws Exception {
        return new MockResponse().setHeader("Content-Type", "application/json")
                .setBody(new JSONObject().put("status", 1).put("message", message).put("data", new JSONObject()).toString());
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
