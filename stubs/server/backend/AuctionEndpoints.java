package backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The auction servers over the store:
 * <ul>
 * <li>the auction API (api.AuctionApi, {@code {success, code, msg, data}}): {@code GET /api/v7/user/auctions/joined}
 * (the auctions of {@link #AUCTIONS} the user joined, by their {@code joined} state: biding, success, fail; paged);</li>
 * <li>the Faye push server, a WebSocket at {@code /faye} speaking Bayeux (handshake, connect, subscribe);
 * {@link #bid} raises an auction's price and pushes its dynamic data (no {@code car}) on {@code /auction_change}, {@link #push} sends any message;</li>
 * <li>the CMS and asset hosts of the H5 detail package (api.AuctionResourceApi): {@code GET /h5/jockey_<env>_ver}
 * answers {@link #H5_VERSION}, {@code GET /qiniu/auction/detail_new/<env>_<version>.zip} zips {@link #H5_FILES}
 * ({@link #publishH5});</li>
 * <li>Qiniu: {@code POST /getQiniuToken} issues an upload token for {@link #BUCKET} (kept in {@link #TOKENS}), and the
 * form upload ({@code POST /}) stores the file under its key in {@link #UPLOADS} when the token was issued.</li>
 * </ul>
 * The screens' endpoints over the same store: {@code GET /api/v7/auctions} (filtered by auction_type, session, shop,
 * brand, rank, car age and cities; paged by page and per_page), {@code /api/v7/auctions/brands} and
 * {@code /api/v7/auctions/new_region} ({@link #BRANDS}, {@link #PROVINCES}), {@code /api/v7/sessions} ({@link #SESSIONS},
 * by shop), {@code GET /api/v5/orders} ({@link #ORDERS} by status and page), {@code PATCH /api/v5/orders/confirm_pay}
 * (order code and its sign: the order is picked up, state 30), {@code POST /api/v5/payment_vouchers} ({@link #VOUCHERS}),
 * and the paths with an id, registered by {@link #addSession}, {@link #addShop}, {@link #addOrder} and {@link #addAuction}:
 * a session's summary, a shop, an order, and an auction's bids (a {@code robot_price} sets the delegate price).
 * Each further endpoint is one more {@code on(...)} in {@link #install} answering from the same store.
 */
public final class AuctionEndpoints {
    /** Auctions in the API's JSON shape (id, state, current_price, car {...}, ...), plus {@code joined} when the user bid. */
    public static final String AUCTIONS = "auction.auctions";
    public static final String H5_VERSION = "auction.h5Version";
    /** The H5 package's files: path inside the package to text. */
    public static final String H5_FILES = "auction.h5Files";
    public static final String BUCKET = "auction.qiniuBucket";
    public static final String TOKENS = "auction.qiniuTokens";
    /** Uploaded files: key to bytes. */
    public static final String UPLOADS = "auction.uploads";
    public static final String BRANDS = "auction.brands";
    public static final String PROVINCES = "auction.provinces";
    public static final String SESSIONS = "auction.sessions";
    public static final String SHOPS = "auction.shops";
    public static final String ORDERS = "auction.orders";
    public static final String VOUCHERS = "auction.vouchers";
    /** The salt of an order code's sign (AuctionPayUtil.tradeSign). */
    public static final String ORDER_CODE_SALT = "<ORDER_CODE_SALT>";
    private static final String FAYE_CLIENTS = "auction.fayeClients";
    private static StandInBackend shared;

    private AuctionEndpoints() {
    }

    public static void install(final StandInBackend backend) {
        reset(backend);
        backend.on("GET", "/api/v7/user/auctions/joined", request -> {
            String state = request.getRequestUrl().queryParameter("state");
            List<JSONObject> auctions = new ArrayList<>();
            for (Map<String, Object> auction : auctions(backend)) {
                if (state == null || state.equals(auction.get("joined"))) {
                    auctions.add(new JSONObject(auction));
                }
            }
            return ok(new JSONObject().put("auctions", page(auctions, request.getRequestUrl())));
        });
        backend.on("GET", "/api/v7/auctions", request -> {
            HttpUrl url = request.getRequestUrl();
            List<JSONObject> found = new ArrayList<>();
            for (Map<String, Object> auction : auctions(backend)) {
                if (matches(auction, url)) {
                    found.add(new JSONObject(auction));
                }
            }
            return ok(new JSONObject().put("auctions", page(found, url)));
        });
        backend.on("GET", "/api/v7/auctions/brands", request -> ok(new JSONObject().put("brands", new JSONArray(list(backend, BRANDS)))));
        backend.on("GET", "/api/v7/auctions/new_region", request -> ok(new JSONObject().put("provinces", new JSONArray(list(backend, PROVINCES)))));
        backend.on("GET", "/api/v7/sessions", request -> {
            String shop = request.getRequestUrl().queryParameter("shop_id");
            JSONArray sessions = new JSONArray();
            for (Map<String, Object> session : AuctionEndpoints.<Map<String, Object>>list(backend, SESSIONS)) {
                if (shop == null || shop.equals(String.valueOf(session.get("shop_id")))) {
                    sessions.put(new JSONObject(session));
                }
            }
            return ok(new JSONObject().put("sessions", sessions));
        });
        backend.on("GET", "/api/v5/orders", request -> {
            HttpUrl url = request.getRequestUrl();
            int status = Integer.parseInt(url.queryParameter("status"));
            List<JSONObject> found = new ArrayList<>();
            for (Map<String, Object> order : AuctionEndpoints.<Map<String, Object>>list(backend, ORDERS)) {
                if (status == 0 || status == ((Number) order.get("state")).intValue()) {
                    found.add(new JSONObject(order));
                }
            }
            return ok(new JSONObject().put("orders", page(found, url)));
        });
        backend.on("PATCH", "/api/v5/orders/confirm_pay", request -> {
            Map<String, String> form = form(request);
            String code = form.get("order_code");
            for (Map<String, Object> order : AuctionEndpoints.<Map<String, Object>>list(backend, ORDERS)) {
                if (code.equals(order.get("order_code")) && sign(code).equals(form.get("sign"))
                        && ((Number) order.get("state")).intValue() == 25) {
                    order.put("state", 30);
                    order.put("state_info", "已提车");
                    return ok(new JSONObject());
                }
            }
            return new MockResponse().setResponseCode(422);
        });
        backend.on("POST", "/api/v5/payment_vouchers", request -> {
            Map<String, String> form = form(request);
            Map<String, Object> voucher = new ConcurrentHashMap<>(form);
            voucher.put("state", "pending");
            list(backend, VOUCHERS).add(voucher);
            return ok(new JSONObject());
        });
        backend.on("GET", "/faye", request -> new MockResponse().withWebSocketUpgrade(new FayeSocket(backend)));
        backend.on("POST", "/getQiniuToken", request -> {
            String policy = new JSONObject().put("scope", backend.store.get(BUCKET))
                    .put("deadline", System.currentTimeMillis() / 1000 + 3600).toString();
            // The middle part is a random UUID, not Qiniu's HMAC-SHA1 sign of the encoded policy,
            // so the token only has the shape of a Qiniu upload token.
            String token = "standin-ak:" + UUID.randomUUID() + ":"
                    + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
            list(backend, TOKENS).add(token);
            return ok(new JSONObject().put("data", new JSONObject().put("token", token)));
        });
        backend.on("POST", "/", request -> {
            Map<String, byte[]> form = multipart(request);
            String token = new String(form.get("token"), StandardCharsets.UTF_8);
            // An upload is checked only by membership in the issued list; unlike Qiniu, neither
            // the token's sign, its deadline nor its scope is verified.
            if (!list(backend, TOKENS).contains(token)) {
                return new MockResponse().setResponseCode(401).setHeader("X-Reqid", UUID.randomUUID().toString())
                        .setHeader("Content-Type", "application/json").setBody("{\"error\":\"bad token\"}");
            }
            String key = new String(form.get("key"), StandardCharsets.UTF_8);
            uploads(backend).put(key, form.get("file"));
            return new MockResponse().setHeader("X-Reqid", UUID.randomUUID().toString()).setHeader("Content-Type", "application/json")
                    .setBody(new JSONObject().put("key", key).put("hash", Integer.toHexString(form.get("file").length)).toString());
        });
        backend.on("GET", "/h5/jockey_pro_ver", request -> h5Version(backend));
        backend.on("GET", "/h5/jockey_dev_ver", request -> h5Version(backend));
    }

    /** Publishes the H5 detail package at this version with these files (path to text). */
    public static void publishH5(StandInBackend backend, int version, Map<String, String> files) {
        backend.store.put(H5_VERSION, version);
        h5Files(backend).clear();
        h5Files(backend).putAll(files);
        for (String env : new String[]{"pro", "dev"}) {
            backend.on("GET", "/qiniu/auction/detail_new/" + env + "_" + version + ".zip", request -> zip(backend));
        }
    }

    /** Lists the auction and registers its bids path. */
    public static void addAuction(StandInBackend backend, Map<String, Object> auction) {
        auctions(backend).add(auction);
        backend.on("POST", "/api/v7/auctions/" + auction.get("id") + "/bids", request -> {
            Map<String, String> form = form(request);
            if (form.containsKey("robot_price")) {
                auction.put("my_robot_price", Float.parseFloat(form.get("robot_price")));
            }
            if (form.containsKey("price")) {
                auction.put("current_price", form.get("price"));
                auction.put("my_bid", Float.parseFloat(form.get("price")));
            }
            return ok(new JSONObject());
        });
    }

    /** Lists the session (id, theme_name, car_counts, start_time, shop_id, ...) and registers its summary. */
    public static void addSession(StandInBackend backend, Map<String, Object> session) {
        list(backend, SESSIONS).add(session);
        backend.on("GET", "/api/v7/sessions/" + session.get("id") + "/summary", request -> ok(new JSONObject().put("session", new JSONObject(session))));
    }

    /** Keeps the shop (id, name, logo) and registers it. */
    public static void addShop(StandInBackend backend, Map<String, Object> shop) {
        list(backend, SHOPS).add(shop);
        backend.on("GET", "/api/v5/shops/" + shop.get("id"), request -> ok(new JSONObject(shop)));
    }

    /** Keeps the order (id, order_code, state, car {...}, ...) and registers it. */
    public static void addOrder(StandInBackend backend, Map<String, Object> order) {
        list(backend, ORDERS).add(order);
        backend.on("GET", "/api/v5/orders/" + order.get("id"), request -> ok(new JSONObject(order)));
    }

    public static String sign(String orderCode) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest((orderCode + ORDER_CODE_SALT).getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /** The auction API's one backend for the run: AuctionApiClient and the Faye client keep the host they were first
     * built with. Points server.url back at it. */
    public static synchronized StandInBackend shared() throws java.io.IOException {
        if (shared == null) {
            shared = new StandInBackend();
            install(shared);
            shared.start();
        }
        return shared.pointHere();
    }

    /** No auctions, uploads or tokens; the H5 package at version 1 with no files; bucket "auction". */
    public static void reset(StandInBackend backend) {
        for (String key : new String[]{AUCTIONS, BRANDS, PROVINCES, SESSIONS, SHOPS, ORDERS, VOUCHERS}) {
            backend.store.put(key, new CopyOnWriteArrayList<Map<String, Object>>());
        }
        backend.store.put(H5_VERSION, 1);
        backend.store.put(H5_FILES, new ConcurrentHashMap<String, String>());
        backend.store.put(BUCKET, "auction");
        backend.store.put(TOKENS, new CopyOnWriteArrayList<String>());
        backend.store.put(UPLOADS, new ConcurrentHashMap<String, byte[]>());
        backend.store.putIfAbsent(FAYE_CLIENTS, new CopyOnWriteArrayList<FayeSocket>());
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> auctions(StandInBackend backend) {
        return (List<Map<String, Object>>) backend.store.get(AUCTIONS);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> list(StandInBackend backend, String key) {
        return (List<T>) backend.store.get(key);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, byte[]> uploads(StandInBackend backend) {
        return (Map<String, byte[]>) backend.store.get(UPLOADS);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, String> h5Files(StandInBackend backend) {
        return (Map<String, String>) backend.store.get(H5_FILES);
    }

    /** The auction with this id. */
    public static Map<String, Object> auction(StandInBackend backend, int id) {
        for (Map<String, Object> auction : auctions(backend)) {
            if (((Number) auction.get("id")).intValue() == id) {
                return auction;
            }
        }
        throw new IllegalArgumentException("no auction " + id);
    }

    /** Another bidder raises the auction's price: the store changes and the auction is pushed on /auction_change. */
    public static void bid(StandInBackend backend, int id, String price) throws Exception {
        Map<String, Object> auction = auction(backend, id);
        auction.put("current_price", price);
        auction.put("bids_count", ((Number) auction.getOrDefault("bids_count", 0)).intValue() + 1);
        JSONObject change = new JSONObject();
        for (String key : new String[]{"id", "state", "auction_type", "current_price", "is_beyond_reserve_price", "bargain_at",
                "bargain_end_time", "closed_at", "preview_at", "published_at", "server_time"}) {
            change.putOpt(key, auction.get(key));
        }
        push(backend, "/auction_change", change);
    }

    private static boolean matches(Map<String, Object> auction, HttpUrl url) {
        @SuppressWarnings("unchecked")
        Map<String, Object> car = (Map<String, Object>) auction.get("car");
        String type = url.queryParameter("auction_type");
        String session = url.queryParameter("auction_session_id");
        String shop = url.queryParameter("authshop_id");
        String brand = url.queryParameter("brand");
        String rank = url.queryParameter("rank");
        String maxYear = url.queryParameter("max_year");
        String cities = url.queryParameter("location[cities]");
        return (type == null || type.equals(auction.get("auction_type_text")))
                && (session == null || session.equals(String.valueOf(nested(auction, "auction_session"))))
                && (shop == null || shop.equals(String.valueOf(nested(auction, "shop"))))
                && (brand == null || brand.equals(car.get("brand")))
                && (rank == null || rank.equals(car.get("rank")))
                && (maxYear == null || java.time.Year.now().getValue() - Integer.parseInt(((String) car.get("begin_at")).substring(0, 4))
                        <= Integer.parseInt(maxYear))
                && (cities == null || java.util.Arrays.asList(cities.split(",")).contains(car.get("city_name")));
    }

    @SuppressWarnings("unchecked")
    private static Object nested(Map<String, Object> auction, String key) {
        Map<String, Object> value = (Map<String, Object>) auction.get(key);
        return value == null ? null : value.get("id");
    }

    private static JSONArray page(List<JSONObject> all, HttpUrl url) {
        int perPage = url.queryParameter("per_page") == null ? 20 : Integer.parseInt(url.queryParameter("per_page"));
        int from = (Integer.parseInt(url.queryParameter("page")) - 1) * perPage;
        return new JSONArray(all.subList(Math.min(from, all.size()), Math.min(from + perPage, all.size())));
    }

    private static Map<String, String> form(RecordedRequest request) {
        HttpUrl parsed = HttpUrl.get("http://form/?" + request.getBody().readUtf8());
        Map<String, String> form = new ConcurrentHashMap<>();
        for (String name : parsed.queryParameterNames()) {
            form.put(name, parsed.queryParameter(name));
        }
        return form;
    }

    /** Sends a message on a channel to every client subscribed to it; returns how many got it. */
    public static int push(StandInBackend backend, String channel, JSONObject data) throws Exception {
        int sent = 0;
        for (FayeSocket client : AuctionEndpoints.<FayeSocket>list(backend, FAYE_CLIENTS)) {
            if (client.deliver(channel, data)) {
                sent++;
            }
        }
        return sent;
    }

    /** How many Faye clients are subscribed to the channel. */
    public static int subscribers(StandInBackend backend, String channel) {
        int count = 0;
        for (FayeSocket client : AuctionEndpoints.<FayeSocket>list(backend, FAYE_CLIENTS)) {
            if (client.channels.contains(channel)) {
                count++;
            }
        }
        return count;
    }

    /** One Faye client's WebSocket: answers its Bayeux messages; a /meta/connect is held until a delivery. */
    static final class FayeSocket extends WebSocketListener {
        private final StandInBackend backend;
        final List<String> channels = new CopyOnWriteArrayList<>();
        private WebSocket socket;
        private String clientId;
        private JSONObject pendingConnect;

        FayeSocket(StandInBackend backend) {
            this.backend = backend;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
            AuctionEndpoints.<FayeSocket>list(backend, FAYE_CLIENTS).add(this);
        }

        @Override
        public synchronized void onMessage(WebSocket webSocket, String text) {
            try {
                JSONArray replies = new JSONArray();
                JSONArray messages = new JSONArray(text);
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject message = messages.getJSONObject(i);
                    String channel = message.getString("channel");
                    JSONObject reply = new JSONObject().put("channel", channel).put("id", message.opt("id"));
                    if ("/meta/handshake".equals(channel)) {
                        clientId = UUID.randomUUID().toString();
                        replies.put(reply.put("successful", true).put("clientId", clientId).put("version", "1.0")
                                .put("supportedConnectionTypes", new JSONArray().put("websocket")));
                    } else if (!clientId.equals(message.optString("clientId"))) {
                        replies.put(reply.put("successful", false).put("error", "401::No client ID"));
                    } else if ("/meta/subscribe".equals(channel)) {
                        channels.add(message.getString("subscription"));
                        replies.put(reply.put("successful", true).put("clientId", clientId).put("subscription", message.getString("subscription")));
                    } else if ("/meta/connect".equals(channel)) {
                        // The connect is held with no timeout until deliver sends a message; a
                        // Faye server also answers a held connect once its timeout passes with
                        // nothing to send.
                        pendingConnect = reply.put("successful", true).put("clientId", clientId);
                    } else if ("/meta/disconnect".equals(channel)) {
                        // Only the subscriptions are dropped: the clientId stays accepted and the
                        // socket stays in the client list, whereas Bayeux ends the client's
                        // session.
                        channels.clear();
                        replies.put(reply.put("successful", true));
                    }
                }
                // A /meta/unsubscribe or a client publish matches no branch and gets no reply
                // here, though Bayeux answers both.
                if (replies.length() > 0) {
                    webSocket.send(replies.toString());
                }
            } catch (Exception e) {
                webSocket.close(1002, String.valueOf(e));
            }
        }

        synchronized boolean deliver(String channel, JSONObject data) throws Exception {
            if (!channels.contains(channel)) {
                return false;
            }
            JSONArray messages = new JSONArray().put(new JSONObject().put("channel", channel).put("data", data));
            if (pendingConnect != null) {
                messages.put(pendingConnect);
                pendingConnect = null;
            }
            return socket.send(messages.toString());
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            AuctionEndpoints.<FayeSocket>list(backend, FAYE_CLIENTS).remove(this);
            webSocket.close(code, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            AuctionEndpoints.<FayeSocket>list(backend, FAYE_CLIENTS).remove(this);
        }
    }

    private static MockResponse h5Version(StandInBackend backend) {
        return new MockResponse().setHeader("Content-Type", "text/plain").setBody(String.valueOf(backend.store.get(H5_VERSION)));
    }

    private static MockResponse zip(StandInBackend backend) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, String> file : h5Files(backend).entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return new MockResponse().setHeader("Content-Type", "application/zip").setBody(new Buffer().write(bytes.toByteArray()));
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> multipart(RecordedRequest request) {
        String type = request.getHeader("Content-Type");
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = request.getBody().readByteArray();
        Map<String, byte[]> parts = new ConcurrentHashMap<>();
        List<Integer> starts = new ArrayList<>();
        for (int i = indexOf(body, boundary, 0); i >= 0; i = indexOf(body, boundary, i + boundary.length)) {
            starts.add(i);
        }
        for (int p = 0; p + 1 < starts.size(); p++) {
            int from = starts.get(p) + boundary.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
            String headers = new String(body, from, headerEnd - from, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
            byte[] value = new byte[starts.get(p + 1) - 2 - (headerEnd + 4)];
            System.arraycopy(body, headerEnd + 4, value, 0, value.length);
            parts.put(name, value);
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static MockResponse ok(JSONObject data) throws Exception {
        return new MockResponse().setHeader("Content-Type", "application/json")
                .setBody(new JSONObject().put("success", true).put("code", 10000).put("msg", "").put("data", data).toString());
    }
}
