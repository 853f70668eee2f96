package com.saulpower.fayeclient2;

import android.os.Handler;

import java.net.URI;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for saulpower's Faye client (the multi-channel fayeclient2, not served): speaks Bayeux over okhttp's
 * WebSocket. {@link #connectToServer} opens the socket and sends {@code /meta/handshake}; the handshake's clientId
 * then goes with {@code /meta/connect} (sent again after each connect reply) and one {@code /meta/subscribe} per
 * channel; a message on a channel is handed to {@link FayeListener#messageReceived} on the socket's thread.
 */
public class FayeClient {

    public interface FayeListener {
        void connectedToServer();

        void disconnectedFromServer();

        void subscribedToChannel(String subscription);

        void messageReceived(String channel, JSONObject json);

        void connecting();

        void connectFailed();
    }

    private final URI uri;
    private final List<String> channels;
    private final OkHttpClient client = new OkHttpClient();
    private FayeListener listener;
    private WebSocket webSocket;
    private String clientId;
    private boolean connected;

    public FayeClient(Handler handler, URI uri, List<String> channels) {
        this.uri = uri;
        this.channels = channels;
    }

    public void setFayeListener(FayeListener listener) {
        this.listener = listener;
    }

    public synchronized void connectToServer(final JSONObject extension) {
        closeSocket();
        listener.connecting();
        webSocket = client.newWebSocket(new Request.Builder().url(uri.toString()).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                send(socket, message("/meta/handshake").putOpt("version", "1.0")
                        .putOpt("supportedConnectionTypes", new JSONArray().put("websocket")).putOpt("ext", extension));
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                try {
                    JSONArray messages = text.trim().startsWith("[") ? new JSONArray(text) : new JSONArray().put(new JSONObject(text));
                    for (int i = 0; i < messages.length(); i++) {
                        handle(socket, messages.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    // not a Bayeux message: ignored
                }
            }

            @Override
            public void onClosed(WebSocket socket, int code, String reason) {
                ended(socket);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                ended(socket);
            }
        });
    }

    public synchronized void disconnectFromServer() {
        if (webSocket != null && clientId != null) {
            send(webSocket, message("/meta/disconnect").putOpt("clientId", clientId));
        }
        closeSocket();
        if (connected) {
            connected = false;
            listener.disconnectedFromServer();
        }
    }

    private void closeSocket() {
        if (webSocket != null) {
            webSocket.close(1000, null);
            webSocket = null;
        }
        clientId = null;
    }

    private void handle(WebSocket socket, JSONObject message) {
        String channel = message.optString("channel");
        boolean successful = message.optBoolean("successful");
        if ("/meta/handshake".equals(channel)) {
            if (!successful) {
                ended(socket);
                return;
            }
            synchronized (this) {
                clientId = message.optString("clientId");
                connected = true;
            }
            listener.connectedToServer();
            sendConnect(socket);
            for (String subscription : channels) {
                send(socket, message("/meta/subscribe").putOpt("clientId", clientId).putOpt("subscription", subscription));
            }
        } else if ("/meta/connect".equals(channel)) {
            if (successful) {
                sendConnect(socket);
            }
        } else if ("/meta/subscribe".equals(channel)) {
            if (successful) {
                listener.subscribedToChannel(message.optString("subscription"));
            }
        } else if (!channel.startsWith("/meta/") && message.has("data")) {
            listener.messageReceived(channel, message.optJSONObject("data"));
        }
    }

    private void sendConnect(WebSocket socket) {
        send(socket, message("/meta/connect").putOpt("clientId", clientId).putOpt("connectionType", "websocket"));
    }

    private void ended(WebSocket socket) {
        boolean wasConnected;
        synchronized (this) {
            if (socket != webSocket) {
                return;
            }
            webSocket = null;
            clientId = null;
            wasConnected = connected;
            connected = false;
        }
        if (wasConnected) {
            listener.disconnectedFromServer();
        } else {
            listener.connectFailed();
        }
    }

    private static Message message(String channel) {
        return new Message(channel);
    }

    private static void send(WebSocket socket, Message message) {
        socket.send(new JSONArray().put(message.json).toString());
    }

    /** One Bayeux message being built. */
    private static final class Message {
        final JSONObject json = new JSONObject();

        Message(String channel) {
            putOpt("channel", channel);
        }

        Message putOpt(String key, Object value) {
            try {
                json.putOpt(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }
    }
}
