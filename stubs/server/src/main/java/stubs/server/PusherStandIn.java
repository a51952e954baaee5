/*
 * Stand-in for the Pusher Channels service (the hosted WebSocket server the app's
 * com.pusher:pusher-java-client talks to): a small WebSocket server on localhost speaking the part of
 * the Channels protocol that client uses on public channels. A client configured with
 * PusherOptions.setHost(host()).setWsPort(port()).setUseTLS(false) and the key appKey() connects to
 * ws://host:port/app/<key>?client=java-client&protocol=...&version=...; this server answers
 * pusher:connection_established (data = JSON text {socket_id, activity_timeout}), pusher:subscribe
 * with pusher_internal:subscription_succeeded, pusher:unsubscribe, pusher:ping with pusher:pong, and
 * delivers what publish() is given as {"event","channel","data": "<JSON text>"} to every connection
 * subscribed to that channel. A wrong key gets pusher:error 4001 and the socket is closed.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class PusherStandIn {

    /** The app key used when none is given. */
    public static final String DEFAULT_APP_KEY = "stand-in-app-key";

    /** One event handed to publish(), kept in order for tests. */
    public static final class Published {
        public final String channel;
        public final String event;
        public final String data;
        /** How many open connections were subscribed to the channel when it was sent. */
        public final int delivered;

        Published(String channel, String event, String data, int delivered) {
            this.channel = channel;
            this.event = event;
            this.data = data;
            this.delivered = delivered;
        }

        @Override
        public String toString() {
            return channel + " / " + event + " " + data + " (to " + delivered + ")";
        }
    }

    private final String appKey;
    private final Gson gson = new Gson();
    private final AtomicLong socketIds = new AtomicLong(1000);
    private final Set<Connection> connections = ConcurrentHashMap.newKeySet();
    private final List<Published> published = new CopyOnWriteArrayList<>();
    private MockWebServer server;

    public PusherStandIn() {
        this(DEFAULT_APP_KEY);
    }

    public PusherStandIn(String appKey) {
        this.appKey = appKey;
    }

    public synchronized void start() throws IOException {
        if (server != null) return;
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl() == null ? "" : request.getRequestUrl().encodedPath();
                if (!path.startsWith("/app/")) {
                    return new MockResponse().setResponseCode(404);
                }
                String key = path.substring("/app/".length());
                return new MockResponse().withWebSocketUpgrade(new Connection(key));
            }
        });
        server.start(InetAddress.getLoopbackAddress(), 0);
    }

    public synchronized void stop() throws IOException {
        if (server == null) return;
        for (Connection c : connections) {
            c.socket.close(1001, "server stopping");
        }
        connections.clear();
        server.shutdown();
        server = null;
    }

    public String host() {
        return InetAddress.getLoopbackAddress().getHostAddress();
    }

    public int port() {
        return server.getPort();
    }

    public String appKey() {
        return appKey;
    }

    /**
     * Sends an event on a channel. data is sent as JSON text: a String is taken as already being
     * JSON, anything else is serialised with Gson. Returns how many connections received it.
     */
    public int publish(String channel, String event, Object data) {
        String dataText = data instanceof String ? (String) data : gson.toJson(data);
        JsonObject message = new JsonObject();
        message.addProperty("event", event);
        message.addProperty("channel", channel);
        message.addProperty("data", dataText);
        String text = gson.toJson(message);
        int sent = 0;
        for (Connection c : connections) {
            if (c.channels.contains(channel) && c.socket.send(text)) sent++;
        }
        published.add(new Published(channel, event, dataText, sent));
        return sent;
    }

    /** Every event published so far, oldest first. */
    public List<Published> published() {
        return new ArrayList<>(published);
    }

    /** Number of open connections subscribed to the channel. */
    public int subscribers(String channel) {
        int n = 0;
        for (Connection c : connections) if (c.channels.contains(channel)) n++;
        return n;
    }

    /** Number of open connections. */
    public int connectionCount() {
        return connections.size();
    }

    /** Waits until some connection has subscribed to the channel; false on timeout. */
    public boolean awaitSubscription(String channel, long timeout, TimeUnit unit) throws InterruptedException {
        long end = System.nanoTime() + unit.toNanos(timeout);
        while (System.nanoTime() < end) {
            if (subscribers(channel) > 0) return true;
            Thread.sleep(20);
        }
        return subscribers(channel) > 0;
    }

    /** One client socket and the channels it subscribed to. */
    private final class Connection extends WebSocketListener {
        final String key;
        final Set<String> channels = ConcurrentHashMap.newKeySet();
        WebSocket socket;

        Connection(String key) {
            this.key = key;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
            if (!appKey.equals(key)) {
                JsonObject data = new JsonObject();
                data.addProperty("code", 4001);
                data.addProperty("message", "App key " + key + " not in this cluster. Did you forget to specify the cluster?");
                send("pusher:error", null, data);
                webSocket.close(4001, "Unknown app key");
                return;
            }
            connections.add(this);
            JsonObject data = new JsonObject();
            data.addProperty("socket_id", socketIds.incrementAndGet() + "." + (System.nanoTime() % 1_000_000));
            data.addProperty("activity_timeout", 120);
            send("pusher:connection_established", null, data);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject message;
            try {
                message = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                return;
            }
            String event = message.has("event") ? message.get("event").getAsString() : "";
            JsonObject data = dataObject(message.get("data"));
            switch (event) {
                case "pusher:ping":
                    send("pusher:pong", null, new JsonObject());
                    break;
                case "pusher:subscribe": {
                    String channel = data.has("channel") ? data.get("channel").getAsString() : null;
                    if (channel == null) break;
                    if (channel.startsWith("private-") || channel.startsWith("presence-")) {
                        JsonObject error = new JsonObject();
                        error.addProperty("code", 4009);
                        error.addProperty("message", "Only public channels are served by this stand-in");
                        send("pusher:error", null, error);
                        break;
                    }
                    channels.add(channel);
                    send("pusher_internal:subscription_succeeded", channel, new JsonObject());
                    break;
                }
                case "pusher:unsubscribe":
                    if (data.has("channel")) channels.remove(data.get("channel").getAsString());
                    break;
                default:
                    // client events need private channels, which this stand-in does not serve
                    break;
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            connections.remove(this);
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            connections.remove(this);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            connections.remove(this);
        }

        private void send(String event, String channel, JsonObject data) {
            JsonObject message = new JsonObject();
            message.addProperty("event", event);
            if (channel != null) message.addProperty("channel", channel);
            message.addProperty("data", gson.toJson(data));
            socket.send(gson.toJson(message));
        }

        /** The client sends data as an object; other clients send it as JSON text. */
        private JsonObject dataObject(JsonElement data) {
            if (data == null || data.isJsonNull()) return new JsonObject();
            if (data.isJsonObject()) return data.getAsJsonObject();
            try {
                JsonElement parsed = JsonParser.parseString(data.getAsString());
                return parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }
    }
}
