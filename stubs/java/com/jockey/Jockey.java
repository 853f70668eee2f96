package com.jockey;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.jockey.util.JockeyUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Jockey JS bridge in the form the web view module calls (the published library has another API and
 * is not served; see README "Stand-ins"). The page fires an event by loading
 * {@code jockey://event/<id>?<url-encoded JSON {"type": name, "payload": {...}}>}; the web view client hands that URL
 * to {@link #handleUrl}, which runs the handler registered with {@link #on} (asking the intercept listener first when
 * there is none) and answers with {@code javascript:Jockey.triggerCallback("<id>", <result as a JSON string>)}.
 * {@link #send} hands an event to the page as {@code javascript:Jockey.trigger("<name>", <id>, <payload JSON>)}; the
 * page answers {@code jockey://callback/<id>?<url-encoded JSON {"payload": {...}}>}, which runs the send's callback.
 */
public class Jockey {

    public interface OnInterceptEventListener {
        boolean onIntercept(String eventName);
    }

    private static final String SCHEME = "jockey://";

    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, JockeyHandler> handlers = new HashMap<>();
    private final Map<Integer, JockeyCallback> callbacks = new HashMap<>();
    private OnInterceptEventListener interceptListener;
    private int nextId;

    public void on(String name, JockeyHandler handler) {
        handlers.put(name, handler);
    }

    public void setOnInterceptEventListener(OnInterceptEventListener listener) {
        this.interceptListener = listener;
    }

    public void send(String name, WebView webView) {
        send(name, webView, null, null);
    }

    public void send(String name, WebView webView, JockeyCallback complete) {
        send(name, webView, null, complete);
    }

    public void send(String name, WebView webView, Object payload) {
        send(name, webView, payload, null);
    }

    private void send(String name, WebView webView, Object payload, JockeyCallback complete) {
        int id = ++nextId;
        if (complete != null) {
            callbacks.put(id, complete);
        }
        load(webView, "javascript:Jockey.trigger(" + gson.toJson(name) + ", " + id + ", "
                + (payload == null ? "{}" : gson.toJson(payload)) + ")");
    }

    /**
     * Takes a URL that the page loads: a {@code jockey://} event or answer is handled here and true returned; any other
     * URL is left to the web view.
     */
    public boolean handleUrl(final WebView webView, String url) {
        if (url == null || !url.startsWith(SCHEME)) {
            return false;
        }
        log("page: " + url);
        Uri uri = Uri.parse(url);
        final String id = uri.getLastPathSegment();
        String json = uri.getEncodedQuery() == null ? null : Uri.decode(uri.getEncodedQuery());
        Map<?, ?> envelope = json == null ? null : gson.fromJson(json, Map.class);
        Map<Object, Object> payload = new HashMap<>();
        if (envelope != null && envelope.get("payload") instanceof Map) {
            payload.putAll((Map<?, ?>) envelope.get("payload"));
        }
        if ("callback".equals(uri.getHost())) {
            JockeyCallback callback = callbacks.remove(Integer.valueOf(id));
            if (callback != null) {
                callback.call(payload);
            }
            return true;
        }
        String name = envelope == null ? null : (String) envelope.get("type");
        JockeyHandler handler = handlers.get(name);
        if (handler == null && name != null && interceptListener != null && interceptListener.onIntercept(name)) {
            handler = handlers.get(name);
        }
        if (handler != null) {
            handler.doPerform(payload, new JockeyHandler.OnCompletedListener() {
                @Override
                public void onCompleted(String result) {
                    load(webView, "javascript:Jockey.triggerCallback(" + gson.toJson(id) + ", " + gson.toJson(result) + ")");
                }
            });
        }
        return true;
    }

    private void load(final WebView webView, final String script) {
        log("native: " + script);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.loadUrl(script);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(script);
                }
            });
        }
    }

    private static void log(String message) {
        if (JockeyUtil.DEBUG) {
            Log.d("Jockey", message);
        }
    }
}
