package backend;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The app's account server (com.lanvitor.auctioncloud.api): login, the signed-in user's info, codes sent by SMS or
 * voice call (the last one per phone kept in the store), their check and registration with one, a password reset with
 * one or with the old password, the user's info update, logout (drops the token), over the users in the
 * store, and the user's shop (paimai host {@code api/v5/shops/me}). A user is a map: id, phone, password, name, token
 * (set by a login), shop (a map id, name, phone...). Requests are signed by the header {@code Authorization: Token
 * token=<token>}; an unknown token answers code 10001 (log in again). Answers are the standard envelope
 * {success, code, msg, data}.
 */
public final class AccountEndpoints {
    public static final String USERS = "account.users";

    private static final Gson GSON = new Gson();

    private AccountEndpoints() {
    }

    public static void install(final StandInBackend backend) {
        backend.store.put(USERS, new CopyOnWriteArrayList<Map<String, Object>>());

        backend.on("POST", "/login", request -> {
            Map<String, String> form = form(request);
            for (Map<String, Object> user : users(backend)) {
                if (user.get("phone").equals(form.get("phone")) && user.get("password").equals(form.get("password"))) {
                    user.put("token", UUID.randomUUID().toString());
                    return ok(loginData(user));
                }
            }
            return fail(10002, "手机号或密码错误");
        });
        backend.on("POST", "/personInfo", request -> {
            Map<String, Object> user = signedIn(backend, request);
            if (user == null) {
                return fail(10001, "请重新登录");
            }
            Map<String, Object> data = new HashMap<>();
            data.put("name", user.get("name"));
            data.put("phone", user.get("phone"));
            data.put("iid", String.valueOf(user.get("id")));
            return ok(data);
        });
        backend.on("POST", "/getMessageCode", request -> sendCode(backend, form(request)));
        backend.on("POST", "/sendVoiceCode", request -> sendCode(backend, form(request)));
        backend.on("POST", "/is_valid_auth_code", request -> {
            Map<String, String> form = form(request);
            return codeSent(backend, form) ? ok(null) : fail(10003, "验证码错误");
        });
        backend.on("POST", "/register", request -> {
            Map<String, String> form = form(request);
            if (!codeSent(backend, form)) {
                return fail(10003, "验证码错误");
            }
            for (Map<String, Object> user : users(backend)) {
                if (user.get("phone").equals(form.get("phone"))) {
                    return fail(10004, "该手机号已注册");
                }
            }
            Map<String, Object> user = new HashMap<>();
            user.put("id", 100 + users(backend).size());
            user.put("phone", form.get("phone"));
            user.put("password", form.get("password"));
            user.put("name", form.get("name"));
            user.put("token", UUID.randomUUID().toString());
            users(backend).add(user);
            return ok(loginData(user));
        });
        backend.on("POST", "/reset_password", request -> {
            Map<String, String> form = form(request);
            if (!codeSent(backend, form)) {
                return fail(10003, "验证码错误");
            }
            for (Map<String, Object> user : users(backend)) {
                if (user.get("phone").equals(form.get("phone"))) {
                    user.put("password", form.get("password"));
                    return ok(null);
                }
            }
            return fail(10005, "该手机号未注册");
        });
        backend.on("POST", "/updatePersonInfo", request -> {
            Map<String, Object> user = signedIn(backend, request);
            if (user == null) {
                return fail(10001, "请重新登录");
            }
            user.putAll(form(request));
            return ok(null);
        });
        backend.on("POST", "/reset_password_by_old_password", request -> {
            Map<String, Object> user = signedIn(backend, request);
            Map<String, String> form = form(request);
            if (user == null) {
                return fail(10001, "请重新登录");
            } else if (!user.get("password").equals(form.get("oldPassword"))) {
                return fail(10006, "原密码错误");
            }
            user.put("password", form.get("newPassword"));
            return ok(null);
        });
        backend.on("POST", "/logout", request -> {
            String phone = form(request).get("phone");
            for (Map<String, Object> user : users(backend)) {
                if (user.get("phone").equals(phone)) {
                    user.remove("token");
                }
            }
            return ok(null);
        });
        backend.on("GET", "/api/v5/shops/me", request -> {
            Map<String, Object> user = signedIn(backend, request);
            return user == null ? fail(10001, "请重新登录") : ok(user.get("shop"));
        });
    }

    private static Map<String, Object> loginData(Map<String, Object> user) {
        Map<String, Object> data = new HashMap<>();
        data.put("id", user.get("id"));
        data.put("phone", user.get("phone"));
        data.put("reg_phone", user.get("phone"));
        data.put("token", user.get("token"));
        return data;
    }

    /** The last code sent to a phone (by SMS or voice call). */
    public static String codeKey(String phone) {
        return "account.code." + phone;
    }

    private static MockResponse sendCode(StandInBackend backend, Map<String, String> form) {
        // No SMS or call is placed: 100000 + nextInt(900000) only stores a six-digit code, 100000
        // to 999999, under codeKey, where a test can read it back.
        backend.store.put(codeKey(form.get("phone")), String.valueOf(100000 + new java.util.Random().nextInt(900000)));
        return ok(null);
    }

    private static boolean codeSent(StandInBackend backend, Map<String, String> form) {
        return form.get("code") != null && form.get("code").equals(backend.store.get(codeKey(form.get("phone"))));
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> users(StandInBackend backend) {
        return (List<Map<String, Object>>) backend.store.get(USERS);
    }

    private static Map<String, Object> signedIn(StandInBackend backend, RecordedRequest request) {
        String auth = request.getHeader("Authorization");
        for (Map<String, Object> user : users(backend)) {
            if (user.get("token") != null && ("Token token=" + user.get("token")).equals(auth)) {
                return user;
            }
        }
        return null;
    }

    private static Map<String, String> form(RecordedRequest request) {
        Map<String, String> form = new HashMap<>();
        HttpUrl parsed = HttpUrl.parse("http://form/?" + request.getBody().readUtf8());
        for (String name : parsed.queryParameterNames()) {
            form.put(name, parsed.queryParameter(name));
        }
        return form;
    }

    private static MockResponse ok(Object data) {
        Map<String, Object> body = new HashMap<>();
        body.put("success", true);
        body.put("code", 10000);
        body.put("data", data);
        return new MockResponse().setBody(GSON.toJson(body));
    }

    private static MockResponse fail(int code, String msg) {
        Map<String, Object> body = new HashMap<>();
        body.put("success", false);
        body.put("code", code);
        body.put("msg", msg);
        return new MockResponse().setBody(GSON.toJson(body));
    }

    private static StandInBackend shared;

    /**
     * The app's one backend for the run, with these endpoints, the message centre's (push registration), the
     * upgrade check's and the auction's (the H5 detail package fetched at start):
     * api.ApiClient keeps the base URL it was first built with. Points server.url back at it.
     */
    public static synchronized StandInBackend shared() throws java.io.IOException {
        if (shared == null) {
            shared = new StandInBackend();
            install(shared);
            MsgCenterEndpoints.install(shared);
            PromeEndpoints.install(shared);
            AuctionEndpoints.install(shared);
            shared.start();
        }
        return shared.pointHere();
    }
}
