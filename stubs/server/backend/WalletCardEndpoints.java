package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The wallet's card, bill and password-reset endpoints over the wallet in the store ({@link WalletEndpoints#WALLET}):
 * <ul>
 * <li>niu server ({@code /api}, {@code {status, message, data}}): the bound cards ({@code v1/wallet/bank_cards} list,
 * the number masked to its first and last four digits as the screens show its tail, add with the SMS code,
 * {@code /delete} with the pay password, {@code /identify} by the card's BIN from {@link #BANKS}, {@code /verify}
 * and {@code /verify_identity} against the real name and ID number), the supported banks, SMS and voice codes (the
 * last code sent is kept under {@link #SMS_CODE}), the pay password ({@code /verify}, {@code /verify_code},
 * {@code /modify}), real-name authentication and the branch regions ({@link #REGIONS}: maps with code, name and
 * parent, the bank code for a province);</li>
 * <li>pay server: {@code bill/query.json} and {@code bill/margin/query.json}, the bills paged by index and page size
 * and filtered by type.</li>
 * </ul>
 * A card map holds id, bank_name, bank_code (the card number), tail_num, owner_name, id_number, phone,
 * cardAttribute ("0" a business account), old_id (its bank's code in the regions) and bank_branch_name once a
 * withdrawal chose it; a bill map holds the bill's fields plus category (3 to 8, the filter
 * types) and accountCode for a margin account's bill.
 */
public final class WalletCardEndpoints {
    /** Maps with bin, bank_name, the bank's quick-pay channel (identify answers it) and old_id (the bank's code in
     * {@link #REGIONS}, given to the cards bound). */
    public static final String BANKS = "banks";
    public static final String REGIONS = "regions";
    public static final String REAL_NAME = "realName";
    public static final String ID_NUMBER = "idNumber";
    public static final String SMS_CODE = "smsCode";
    public static final String RESET_VERIFIED = "resetVerified";

    private WalletCardEndpoints() {
    }

    public static void install(StandInBackend backend) {
        backend.on("GET", "/api/v1/wallet/bank_cards", request -> {
            JSONArray cards = new JSONArray();
            for (Map<String, Object> card : cards(backend)) {
                String number = (String) card.get("bank_code");
                cards.put(new JSONObject(card).put("bank_code",
                        number.substring(0, 4) + "****" + number.substring(number.length() - 4)));
            }
            return niu(new JSONObject().put("list", cards));
        });
        backend.on("POST", "/api/v1/wallet/bank_cards/delete", request -> {
            Map<String, String> form = CashierEndpoints.form(request);
            if (!form.get("pwd").equals(wallet(backend).get(WalletEndpoints.PASSWORD))) {
                return fail("支付密码错误", new JSONObject().put("r_error_count", 1));
            }
            cards(backend).removeIf(card -> form.get("id").equals(card.get("id")));
            return niu(new JSONObject());
        });
        backend.on("GET", "/api/v1/wallet/support_banks", request -> niu(new JSONObject().put("items", new JSONArray()
                .put(new JSONObject().put("supportBankInfo", "支持" + banks(backend).size() + "家银行")
                        .put("h5", backend.url("/h5/support_banks.html"))))));
        backend.on("POST", "/api/v1/wallet/bank_cards/identify", request -> {
            String cardNo = CashierEndpoints.form(request).get("card_no").replace(" ", "");
            Map<String, Object> bank = bank(backend, cardNo);
            if (bank != null) {
                return niu(new JSONObject().put("is_valid", true).put("bank_name", bank.get("bank_name"))
                        .put("bank_num", cardNo).put("single_pay", "50000").put("single_day", "200000").put("channel", bank.get("channel")));
            }
            return fail("暂不支持该银行", new JSONObject().put("resultId", "004"));
        });
        backend.on("POST", "/api/v1/wallet/bank_cards/verify", request -> {
            Map<String, String> form = CashierEndpoints.form(request);
            return form.get("phone").length() == 11 ? niu(new JSONObject()) : fail("预留手机号有误", new JSONObject());
        });
        backend.on("POST", "/api/v1/wallet/sms_code", request -> sendCode(backend));
        backend.on("POST", "/api/v1/wallet/voice_code", request -> sendCode(backend));
        backend.on("POST", "/api/v1/wallet/bank_cards", request -> {
            Map<String, String> form = CashierEndpoints.form(request);
            if (!form.get("code").equals(wallet(backend).get(SMS_CODE))) {
                return fail("验证码错误", new JSONObject());
            }
            addCard(backend, form.get("card_no"), form.get("real_name"), form.get("id_number")).put("phone", form.get("phone"));
            return niu(new JSONObject());
        });
        backend.on("POST", "/api/v1/wallet/bank_cards/verify_identity", request -> {
            Map<String, String> form = CashierEndpoints.form(request);
            for (Map<String, Object> card : cards(backend)) {
                if (form.get("card_no").replace(" ", "").equals(card.get("bank_code"))
                        && form.get("real_name").equals(card.get("owner_name"))
                        && form.get("id_number").equals(card.get("id_number")) && form.get("phone").equals(card.get("phone"))) {
                    return niu(new JSONObject());
                }
            }
            return fail("银行卡信息与身份信息不一致", new JSONObject());
        });
        backend.on("POST", "/api/v1/wallet/password/verify_code", request -> {
            boolean right = CashierEndpoints.form(request).get("code").equals(wallet(backend).get(SMS_CODE));
            wallet(backend).put(RESET_VERIFIED, right);
            return right ? niu(new JSONObject()) : fail("验证码错误", new JSONObject());
        });
        backend.on("POST", "/api/v1/wallet/password/modify", request -> {
            if (!Boolean.TRUE.equals(wallet(backend).remove(RESET_VERIFIED))) {
                return fail("请先验证身份", new JSONObject());
            }
            wallet(backend).put(WalletEndpoints.PASSWORD, CashierEndpoints.form(request).get("pwd"));
            return niu(new JSONObject());
        });
        backend.on("POST", "/api/v1/user/authentication", request -> {
            Map<String, String> form = CashierEndpoints.form(request);
            wallet(backend).put(REAL_NAME, form.get("name"));
            wallet(backend).put(ID_NUMBER, form.get("id_number"));
            wallet(backend).put(WalletEndpoints.AUDITED, true);
            return niu(new JSONObject());
        });
        backend.on("GET", "/api/v1/bank_regions/provinces", request -> regions(backend, request, "bank_code"));
        backend.on("GET", "/api/v1/bank_regions/cities", request -> regions(backend, request, "province_code"));
        backend.on("GET", "/api/v1/bank_regions/subbranches", request -> regions(backend, request, "city_code"));
        backend.on("POST", "/bill/query.json", request -> bills(backend, request, null));
        backend.on("POST", "/bill/margin/query.json",
                request -> bills(backend, request, CashierEndpoints.form(request).get("accountCode")));
    }

    private static Map<String, Object> wallet(StandInBackend backend) {
        return WalletEndpoints.wallet(backend);
    }

    private static List<Map<String, Object>> cards(StandInBackend backend) {
        return WalletEndpoints.list(backend, WalletEndpoints.CARDS);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> banks(StandInBackend backend) {
        return (List<Map<String, Object>>) wallet(backend).computeIfAbsent(BANKS, key -> new ArrayList<>());
    }

    /** The bank of {@link #BANKS} whose BIN starts the card number, or null. */
    private static Map<String, Object> bank(StandInBackend backend, String cardNo) {
        for (Map<String, Object> bank : banks(backend)) {
            if (cardNo.startsWith((String) bank.get("bin"))) {
                return bank;
            }
        }
        return null;
    }

    /** Adds a personal card with the number to the wallet's cards, with its bank's name and old_id (by BIN). */
    static Map<String, Object> addCard(StandInBackend backend, String cardNo, String ownerName, String idNumber) {
        Map<String, Object> card = new HashMap<>();
        card.put("id", String.valueOf(cards(backend).size() + 1));
        Map<String, Object> bank = bank(backend, cardNo);
        for (String key : new String[]{"bank_name", "old_id"}) {
            if (bank != null && bank.get(key) != null) {
                card.put(key, bank.get(key));
            }
        }
        card.put("bank_code", cardNo);
        card.put("tail_num", cardNo.substring(cardNo.length() - 4));
        card.put("owner_name", ownerName);
        card.put("id_number", idNumber);
        card.put("cardAttribute", "1");
        cards(backend).add(card);
        return card;
    }

    private static MockResponse sendCode(StandInBackend backend) throws Exception {
        wallet(backend).put(SMS_CODE, String.format("%06d", (int) (Math.random() * 1000000)));
        return niu(new JSONObject());
    }

    @SuppressWarnings("unchecked")
    private static MockResponse regions(StandInBackend backend, RecordedRequest request, String parentKey) throws Exception {
        String parent = request.getRequestUrl().queryParameter(parentKey);
        JSONArray list = new JSONArray();
        for (Map<String, Object> region : (List<Map<String, Object>>) wallet(backend).getOrDefault(REGIONS, new ArrayList<>())) {
            if (region.get("parent").equals(parent)) {
                list.put(new JSONObject().put("code", region.get("code")).put("name", region.get("name")));
            }
        }
        return niu(new JSONObject().put("list", list));
    }

    /** Type "0" all, "1" succeeded, "2" in progress (status 0 or 3), "3" to "8" the bill's category. */
    private static MockResponse bills(StandInBackend backend, RecordedRequest request, String accountCode) throws Exception {
        Map<String, String> form = CashierEndpoints.form(request);
        String type = form.get("type");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> bill : WalletEndpoints.list(backend, WalletEndpoints.BILLS)) {
            String status = (String) bill.get("transactionStatus");
            boolean typed = "0".equals(type) || "1".equals(type) && "1".equals(status)
                    || "2".equals(type) && ("0".equals(status) || "3".equals(status)) || type.equals(bill.get("category"));
            if (typed && (accountCode == null ? bill.get("accountCode") == null : accountCode.equals(bill.get("accountCode")))) {
                found.add(bill);
            }
        }
        int size = Integer.parseInt(form.get("pageSize"));
        int from = Math.min(found.size(), (Integer.parseInt(form.get("index")) - 1) * size);
        JSONArray items = new JSONArray();
        for (Map<String, Object> bill : found.subList(from, Math.min(found.size(), from + size))) {
            items.put(new JSONObject(bill));
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(new JSONObject().put("success", true)
                .put("code", 0).put("msg", "").put("data", new JSONObject().put("items", items)).toString());
    }

    private static MockResponse niu(JSONObject data) throws Exception {
        return new MockResponse().setHeader("Content-Type", "application/json")
                .setBody(new JSONObject().put("status", 0).put("message", "").put("data", data).toString());
    }

    private static MockResponse fail(String message, JSONObject data) throws Exception {
        return new MockResponse().setHeader("Content-Type", "application/json")
                .setBody(new JSONObject().put("status", 1).put("message", message).put("data", data).toString());
    }
}
