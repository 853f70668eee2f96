package backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The wallet's two servers over one user's wallet in the store ({@link #WALLET}):
 * <ul>
 * <li>the pay server (network.WalletApi, {@code {success, code, msg, data}}): {@code wallet/v2/info.json} (balance,
 * frozen amount, card count, margin total, flags), {@code member/audit/queryAudit.json} (the real-name audit),
 * {@code accountCard/enterpriseInfo.json}, {@code accountCard/bindStatus.json} and {@code wallet/margin/info.json}
 * (the margin accounts);</li>
 * <li>the niu server (api.WalletClient under {@code /api}, {@code {status, message, data}}): {@code v1/wallet/password}
 * (GET: is a pay password set, {@code r_code}; POST: set it).</li>
 * </ul>
 * Amounts are held as yuan strings. Each further wallet endpoint is one more {@code on(...)} in {@link #install}
 * answering from the same wallet map.
 */
public final class WalletEndpoints {
    public static final String WALLET = "wallet";
    public static final String BALANCE = "balance";
    public static final String FROZEN = "frozen";
    /** The margin (earnest-money) accounts: maps with accountName, accountCode, businessCode, availableBalance,
     * frozenBalance. */
    public static final String MARGINS = "margins";
    /** The bound cards: maps with id, bank_name, tail_num. */
    public static final String CARDS = "cards";
    public static final String BILLS = "bills";
    /** The pay password, or absent when none is set. */
    public static final String PASSWORD = "password";
    /** Wrong pay-password tries in a row, sent back as {@code r_error_count}. */
    public static final String PASSWORD_ERRORS = "passwordErrors";
    /** Whether the user passed the real-name audit. */
    public static final String AUDITED = "audited";
    /** 1 person, 2 company. */
    public static final String MEMBER_TYPE = "memberType";
    public static final String ENTERPRISE = "enterprise";
    public static final String BIND_STATUS = "bindStatus";
    public static final String POS_ACTIVE = "posActive";

    private WalletEndpoints() {
    }

    public static void install(StandInBackend backend) {
        reset(backend);
        backend.on("POST", "/wallet/v2/info.json", request -> ok(info(wallet(backend))));
        backend.on("GET", "/member/audit/queryAudit.json", request -> ok(audit(wallet(backend))));
        backend.on("GET", "/accountCard/enterpriseInfo.json",
                request -> ok(new JSONObject().put("isEnterprise", wallet(backend).get(ENTERPRISE))));
        backend.on("GET", "/accountCard/bindStatus.json",
                request -> ok(new JSONObject().put("bindStatus", wallet(backend).get(BIND_STATUS))));
        backend.on("GET", "/wallet/margin/info.json",
                request -> ok(new JSONObject().put("list", new JSONArray(list(backend, MARGINS)))));
        backend.on("GET", "/api/v1/wallet/password",
                request -> niu(new JSONObject().put("r_code", wallet(backend).containsKey(PASSWORD))));
        backend.on("POST", "/api/v1/wallet/password", request -> {
            wallet(backend).put(PASSWORD, CashierEndpoints.form(request).get("pwd"));
            return niu(new JSONObject());
        });
        backend.on("POST", "/api/v1/wallet/password/verify", request -> {
            Map<String, Object> wallet = wallet(backend);
            if (CashierEndpoints.form(request).get("pwd").equals(wallet.get(PASSWORD))) {
                wallet.put(PASSWORD_ERRORS, 0);
                return niu(new JSONObject());
            }
            int errors = (Integer) wallet.getOrDefault(PASSWORD_ERRORS, 0) + 1;
            wallet.put(PASSWORD_ERRORS, errors);
            return new MockResponse().setHeader("Content-Type", "application/json").setBody(new JSONObject().put("status", 1)
                    .put("message", "支付密码错误").put("data", new JSONObject().put("r_error_count", errors)).toString());
        });
    }

    /** An empty wallet of a personal user who passed the audit and has no password, cards, bills or margins. */
    public static void reset(StandInBackend backend) {
        Map<String, Object> wallet = new ConcurrentHashMap<>();
        wallet.put(BALANCE, "0.00");
        wallet.put(FROZEN, "0.00");
        wallet.put(MARGINS, new ArrayList<Map<String, Object>>());
        wallet.put(CARDS, new ArrayList<Map<String, Object>>());
        wallet.put(BILLS, new ArrayList<Map<String, Object>>());
        wallet.put(AUDITED, true);
        wallet.put(MEMBER_TYPE, 1);
        wallet.put(ENTERPRISE, false);
        wallet.put(BIND_STATUS, 0);
        wallet.put(POS_ACTIVE, false);
        backend.store.put(WALLET, wallet);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> wallet(StandInBackend backend) {
        return (Map<String, Object>) backend.store.get(WALLET);
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> list(StandInBackend backend, String key) {
        return (List<Map<String, Object>>) wallet(backend).get(key);
    }

    private static JSONObject info(Map<String, Object> wallet) throws Exception {
        BigDecimal margin = BigDecimal.ZERO;
        List<?> margins = (List<?>) wallet.get(MARGINS);
        for (Object account : margins) {
            margin = margin.add(new BigDecimal((String) ((Map<?, ?>) account).get("availableBalance")));
        }
        return new JSONObject().put("bank_card_count", ((List<?>) wallet.get(CARDS)).size())
                .put("cash_balance", wallet.get(BALANCE)).put("real_frozen_amount", wallet.get(FROZEN))
                .put("margin_balance", margin.setScale(2).toPlainString()).put("show_margin", !margins.isEmpty())
                .put("has_pwd", wallet.containsKey(PASSWORD)).put("pos_active", wallet.get(POS_ACTIVE))
                .put("pos_bank_code", wallet.get(POS_BANK_CODE)).put("pos_bank_name", wallet.get(POS_BANK_NAME))
                .put("openRecharge", true).put("openWithdraw", true);
    }

    private static JSONObject audit(Map<String, Object> wallet) throws Exception {
        return new JSONObject().put("memberType", wallet.get(MEMBER_TYPE)).put("userInfo", new JSONObject()
                .put("realName", wallet.get(WalletCardEndpoints.REAL_NAME)).put("idNumber", wallet.get(WalletCardEndpoints.ID_NUMBER)))
                .put("personRealNameState", new JSONObject().put("hasPersonAuth", (Boolean) wallet.get(AUDITED) ? 1 : 0));
    }

    private static MockResponse ok(JSONObject data) throws Exception {
        return new MockResponse().setHeader("Content-Type", "application/json")
                .setBody(new JSONObject().put("success", true).put("code", 0).put("msg", "").put("data", data).toString());
    }

    private static MockResponse niu(JSONObject data) throws Exception {
        return new MockResponse().setHeader("Content-Type", "application/json")
                .setBody(new JSONObject().put("status", 0).put("message", "").put("data", data).toString());
    }

    /** The POS settlement bank of an active POS. */
    public static final String POS_BANK_CODE = "posBankCode";
    public static final String POS_BANK_NAME = "posBankName";
    private static StandInBackend shared;

    /**
     * The wallet's one backend for the whole run, with these endpoints (a test installs its module's further ones):
     * network.ApiClient and the api clients keep the base URL they were first built with. Points server.url back at it.
     */
    public static synchronized StandInBackend shared() throws java.io.IOException {
        if (shared == null) {
            shared = new StandInBackend();
            install(shared);
            shared.start();
        }
        return shared.pointHere();
    }
}
