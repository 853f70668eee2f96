package backend;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the app's servers (account, auction, wallet, message centre, upgrade check, push and download hosts),
 * which can't be had here: one okhttp MockWebServer on this machine. Each module registers the endpoints its code
 * calls (see the *Endpoints classes beside this one); each answers from the request and the in-memory {@link #store},
 * never with a fixed canned body. {@link #start()} points the app at it through the {@code server.url} setting.
 * It answers one request at a time, so an endpoint sees and changes the store alone.
 */
public class StandInBackend extends Dispatcher {

    /** Answers one endpoint. */
    public interface Endpoint {
        MockResponse answer(RecordedRequest request) throws Exception;
    }

    /** What the stand-in servers hold: the modules' endpoints read and change it. */
    public final Map<String, Object> store = new ConcurrentHashMap<>();

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();

    public StandInBackend() {
        server.setDispatcher(this);
    }

    /** Registers an endpoint by method and path (the path without its query). */
    public StandInBackend on(String method, String path, Endpoint endpoint) {
        endpoints.put(method + " " + path, endpoint);
        return this;
    }

    /** Starts the server and sets {@code server.url} to it. */
    public StandInBackend start() throws IOException {
        server.start();
        return pointHere();
    }

    /** Sets {@code server.url} to this server (again, where another backend took the setting since). */
    public StandInBackend pointHere() {
        String url = server.url("/").toString();
        System.setProperty("server.url", url.substring(0, url.length() - 1));
        return this;
    }

    public void stop() throws IOException {
        System.clearProperty("server.url");
        server.shutdown();
    }

    /** The next request the server received, or null when none came within a second. */
    public RecordedRequest takeRequest() throws InterruptedException {
        return server.takeRequest(1, TimeUnit.SECONDS);
    }

    public String url(String path) {
        return server.url(path).toString();
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        int query = path.indexOf('?');
        Endpoint endpoint = endpoints.get(request.getMethod() + " " + (query < 0 ? path : path.substring(0, query)));
        if (endpoint == null) {
            return new MockResponse().setResponseCode(404);
        }
        try {
            return endpoint.answer(request);
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }
}
