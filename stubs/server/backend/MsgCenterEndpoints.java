package backend;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The message centre's endpoints (com.lanvitor.sysmsglib): message types, pages of messages, read and click marks,
 * and push device registrations, over three lists in the store. A message is a map in the form the list returns
 * (messageId, timeDisplay, traceId, isClick, cardDef) with the owner's userId, its type code and isRead; a type has
 * code, name and parentCode; a registration holds the posted fields. The types are those under parentCode with their
 * unread counts (those without messages only with isReturnAll); a type's messages include its child types'; a page
 * starts after lastId.
 */
public final class MsgCenterEndpoints {
    public static final String MESSAGES = "msgcenter.messages";
    public static final String TYPES = "msgcenter.types";
    public static final String REGISTRATIONS = "msgcenter.registrations";

    private static final Gson GSON = new Gson();

    private MsgCenterEndpoints() {
    }

    public static void install(final StandInBackend backend) {
        backend.store.put(MESSAGES, new CopyOnWriteArrayList<Map<String, Object>>());
        backend.store.put(TYPES, new CopyOnWriteArrayList<Map<String, Object>>());
        backend.store.put(REGISTRATIONS, new CopyOnWriteArrayList<Map<String, Object>>());

        backend.on("GET", "/v1/message/type", request -> {
            HttpUrl url = request.getRequestUrl();
            String parent = url.queryParameter("parentCode");
            String code = url.queryParameter("code");
            List<Map<String, Object>> types = new ArrayList<>();
            for (Map<String, Object> type : list(backend, TYPES)) {
                if ((parent == null || parent.equals(type.get("parentCode")))
                        && (code == null || code.equals(type.get("code")))) {
                    int unread = 0;
                    int all = 0;
                    String userId = url.queryParameter("userId");
                    for (Map<String, Object> message : messages(backend, userId, (String) type.get("code"))) {
                        all++;
                        unread += Boolean.TRUE.equals(message.get("isRead")) ? 0 : 1;
                    }
                    if (all > 0 || "true".equals(url.queryParameter("isReturnAll"))) {
                        Map<String, Object> entity = new HashMap<>(type);
                        entity.put("unReadCount", unread);
                        types.add(entity);
                    }
                }
            }
            return ok(types);
        });

        backend.on("GET", "/v1/message/list", request -> {
            HttpUrl url = request.getRequestUrl();
            List<Map<String, Object>> all = messages(backend, url.queryParameter("userId"), url.queryParameter("type"));
            String lastId = url.queryParameter("lastId");
            int from = 0;
            for (int i = 0; lastId != null && i < all.size(); i++) {
                if (lastId.equals(String.valueOf(all.get(i).get("messageId")))) {
                    from = i + 1;
                }
            }
            String size = url.queryParameter("size");
            List<Map<String, Object>> page = all.subList(Math.min(from, all.size()),
                    size == null ? all.size() : Math.min(from + Integer.parseInt(size), all.size()));
            List<Map<String, Object>> answer = new ArrayList<>();
            for (Map<String, Object> message : page) {
                answer.add(new HashMap<>(message));
                if ("true".equals(url.queryParameter("isMarkRead"))) {
                    message.put("isRead", true);
                }
            }
            return ok(answer);
        });

        backend.on("PUT", "/v1/message/markMessage", request -> {
            HttpUrl form = form(request);
            String messageId = form.queryParameter("messageId");
            String type = form.queryParameter("typeMarkedAsRead");
            List<Map<String, Object>> marked = new ArrayList<>();
            for (Map<String, Object> message : messages(backend, form.queryParameter("userId"), type)) {
                if (messageId == null ? type != null : messageId.equals(String.valueOf(message.get("messageId")))) {
                    marked.add(message);
                }
            }
            if (marked.isEmpty()) {
                return fail("no such message");
            }
            for (Map<String, Object> message : marked) {
                if ("true".equals(form.queryParameter("isRead"))) {
                    message.put("isRead", true);
                }
                if ("true".equals(form.queryParameter("isClick"))) {
                    message.put("isClick", true);
                }
            }
            return ok(null);
        });

        backend.on("POST", "/v1/util/jpush/reginfo", request -> {
            HttpUrl form = form(request);
            Map<String, Object> registration = new HashMap<>();
            for (String name : form.queryParameterNames()) {
                registration.put(name, form.queryParameter(name));
            }
            removeRegistration(backend, form);
            list(backend, REGISTRATIONS).add(registration);
            return ok(null);
        });

        backend.on("DELETE", "/v1/util/jpush/reginfo", request ->
                removeRegistration(backend, request.getRequestUrl()) ? ok(null) : fail("device not registered"));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(StandInBackend backend, String key) {
        return (List<Map<String, Object>>) backend.store.get(key);
    }

    /**
     * The user's messages of a type, or of its child types; all of the user's when no type is given.
     */
    private static List<Map<String, Object>> messages(StandInBackend backend, String userId, String type) {
        List<String> codes = new ArrayList<>();
        codes.add(type);
        for (Map<String, Object> each : list(backend, TYPES)) {
            if (type != null && type.equals(each.get("parentCode"))) {
                codes.add((String) each.get("code"));
            }
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> message : list(backend, MESSAGES)) {
            if (String.valueOf(message.get("userId")).equals(userId)
                    && (type == null || type.isEmpty() || codes.contains(message.get("type")))) {
                found.add(message);
            }
        }
        return found;
    }

    private static boolean removeRegistration(StandInBackend backend, HttpUrl fields) {
        boolean removed = false;
        for (Iterator<Map<String, Object>> it = list(backend, REGISTRATIONS).iterator(); it.hasNext(); ) {
            Map<String, Object> registration = it.next();
            if (registration.get("regId").equals(fields.queryParameter("regId"))
                    && registration.get("userId").equals(fields.queryParameter("userId"))) {
                list(backend, REGISTRATIONS).remove(registration);
                removed = true;
            }
        }
        return removed;
    }

    /** A form body read as the query of a URL. */
    private static HttpUrl form(RecordedRequest request) {
        return HttpUrl.parse("http://form/?" + request.getBody().readUtf8());
    }

    private static MockResponse ok(Object list) {
        Map<String, Object> body = new HashMap<>();
        body.put("success", true);
        body.put("code", 10000);
        body.put("msg", "ok");
        if (list != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("list", list);
            body.put("data", data);
        }
        return new MockResponse().setBody(GSON.toJson(body));
    }

    private static MockResponse fail(String msg) {
        Map<String, Object> body = new HashMap<>();
        body.put("success", false);
        body.put("code", 40400);
        body.put("msg", msg);
        return new MockResponse().setBody(GSON.toJson(body));
    }
}
