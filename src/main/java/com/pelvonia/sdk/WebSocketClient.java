package com.pelvonia.sdk;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Socket client of the chat presence endpoint over Java-WebSocket. Each connect opens a new
 * socket, as that library cannot reuse one, and callbacks run on the socket's own thread. An
 * http(s) URI is taken as ws(s). connect() may be called again from onDisconnect and onError; it
 * opens at most MAX_ATTEMPTS sockets in a row that never reach open.
 */
class WebSocketClient {

    private static final int MAX_ATTEMPTS = 5;

    private final URI uri;
    private final WebSocketCallbacks listener;
    private final Map<String, String> headers = new HashMap<>();
    private org.java_websocket.client.WebSocketClient socket;
    /**
     * True from connect() until the socket closes, so a socket still connecting is not opened
     * twice.
     */
    private volatile boolean active;
    private volatile int attempts;

    WebSocketClient(URI uri, WebSocketCallbacks listener, List<BasicNameValuePair> extraHeaders) {
        this.uri = toWebSocketUri(uri);
        this.listener = listener;
        for (BasicNameValuePair header : extraHeaders) {
            headers.put(header.getName(), header.getValue());
        }
    }

    private static URI toWebSocketUri(URI uri) {
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return URI.create(("http".equals(scheme) ? "ws" : "wss") + uri.toString().substring(scheme.length()));
        }
        return uri;
    }

    synchronized void connect() {
        if (active) {
            return;
        }
        if (attempts >= MAX_ATTEMPTS) {
            Log.e("Chat socket: " + attempts + " connections failed, not trying again");
            return;
        }
        attempts++;
        active = true;
        socket = new org.java_websocket.client.WebSocketClient(uri, headers) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                attempts = 0;
                listener.onConnect();
            }

            @Override
            public void onMessage(String message) {
                listener.onMessage(message);
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                listener.onMessage(data);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                active = false;
                listener.onDisconnect(code, reason);
            }

            @Override
            public void onError(Exception ex) {
                listener.onError(ex);
            }
        };
        socket.connect();
    }

    void disconnect() {
        if (socket != null) {
            socket.close();
        }
    }

    /**
     * Frames are sent only while the socket is open.
     */
    void send(String message) {
        if (socket != null && socket.isOpen()) {
            socket.send(message);
        }
    }

    boolean isConnected() {
        return active;
    }

    interface WebSocketCallbacks {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(Exception error);
    }
}
