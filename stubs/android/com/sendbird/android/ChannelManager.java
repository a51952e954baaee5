// Stand-in for the Sendbird v3 chat SDK (com.sendbird.android): the client's connection (current user, state),
// its command channel to the chat server (SendBirdServer, in the same process), its channel cache, and the
// delivery of the server's events to the registered SendBird handlers on the main looper.
package com.sendbird.android;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class ChannelManager {

    enum ConnectionState { CONNECTING, OPEN, CLOSED }

    private static final ChannelManager INSTANCE = new ChannelManager();

    /** Commands go out one at a time, in the order they were sent. */
    private static final ExecutorService COMMANDS = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "SendBird-command");
        t.setDaemon(true);
        return t;
    });

    private static volatile User currentUser;
    private static volatile ConnectionState connectionState = ConnectionState.CLOSED;
    private static final Map<String, SendBird.ChannelHandler> CHANNEL_HANDLERS = new LinkedHashMap<>();
    private static final Map<String, SendBird.ConnectionHandler> CONNECTION_HANDLERS = new LinkedHashMap<>();
    private static final Map<String, BaseChannel> CHANNELS = new HashMap<>();

    private ChannelManager() {}

    static ChannelManager getInstance() {
        return INSTANCE;
    }

    static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static User getCurrentUser() {
        return currentUser;
    }

    static ConnectionState getConnectionState() {
        return connectionState;
    }

    /**
     * A fixed label in this stub, whereas the real SDK reports the number of its own release.
     */
    static String getSdkVersion() {
        return "3-stand-in";
    }

    /** Sends the command to the chat server; the listener gets its acknowledgement (on a worker thread). */
    void sendCommand(final MessageRequest request, final boolean ackRequired, final MessageRequest.MessageRequestListener listener) {
        // Commands run on one daemon thread against the in-process chat server, not over the real
        // SDK's WebSocket connection to the chat service. Without a connected user, the listener
        // gets error 800101 and a null acknowledgement.
        COMMANDS.execute(() -> {
            MessageRequest ack = null;
            SendBirdException error = null;
            User user = currentUser;
            try {
                if (user == null) throw new SendBirdException("Connection must be made.", 800101);
                ack = SendBirdServer.receive(request, user);
            } catch (SendBirdException e) {
                error = e;
            }
            if (ackRequired && listener != null) listener.onResult(ack, error);
        });
    }

    // ---------------------------------------------------------------- connection

    static synchronized void opened(User user) {
        if (currentUser == null || !currentUser.getUserId().equals(user.getUserId())) {
            synchronized (CHANNELS) {
                CHANNELS.clear();
            }
        }
        currentUser = user;
        connectionState = ConnectionState.OPEN;
    }

    static synchronized void closed() {
        currentUser = null;
        connectionState = ConnectionState.CLOSED;
    }

    static void setCurrentUser(User user) {
        currentUser = user;
    }

    static void reset() {
        closed();
        synchronized (CHANNEL_HANDLERS) {
            CHANNEL_HANDLERS.clear();
            CONNECTION_HANDLERS.clear();
        }
        synchronized (CHANNELS) {
            CHANNELS.clear();
        }
    }

    // ---------------------------------------------------------------- handlers

    static void putChannelHandler(String identifier, SendBird.ChannelHandler handler) {
        synchronized (CHANNEL_HANDLERS) {
            CHANNEL_HANDLERS.put(identifier, handler);
        }
    }

    static void removeChannelHandler(String identifier) {
        synchronized (CHANNEL_HANDLERS) {
            CHANNEL_HANDLERS.remove(identifier);
        }
    }

    static void putConnectionHandler(String identifier, SendBird.ConnectionHandler handler) {
        synchronized (CHANNEL_HANDLERS) {
            CONNECTION_HANDLERS.put(identifier, handler);
        }
    }

    static void removeConnectionHandler(String identifier) {
        synchronized (CHANNEL_HANDLERS) {
            CONNECTION_HANDLERS.remove(identifier);
        }
    }

    private static List<SendBird.ChannelHandler> channelHandlers() {
        synchronized (CHANNEL_HANDLERS) {
            return new ArrayList<>(CHANNEL_HANDLERS.values());
        }
    }

    // ---------------------------------------------------------------- channels

    /** The channel from the cache, or (withoutCache, or not cached) from the chat server. Needs a connection. */
    static BaseChannel loadChannel(String channelUrl, AnalyticsTracker.ChannelType type, boolean withoutCache) throws SendBirdException {
        User user = currentUser;
        if (user == null) throw new SendBirdException("Connection must be made before you get a channel.", 800101);
        synchronized (CHANNELS) {
            BaseChannel cached = CHANNELS.get(channelUrl);
            if (cached != null && cached.getChannelType() != type) cached = null;
            if (cached != null && !withoutCache) return cached;
            JsonObject json = SendBirdServer.channelJson(channelUrl, type, user.getUserId());
            if (cached != null) {
                cached.applyJson(json);
                return cached;
            }
            BaseChannel channel = type == AnalyticsTracker.ChannelType.OPEN ? new OpenChannel(json) : new GroupChannel(json);
            CHANNELS.put(channelUrl, channel);
            return channel;
        }
    }

    // ---------------------------------------------------------------- events from the chat server

    /** Whether the connected user's client hears the channel's events. */
    private static User listener(String channelUrl) {
        User user = currentUser;
        if (user == null || connectionState != ConnectionState.OPEN) return null;
        return SendBirdServer.isMember(channelUrl, user.getUserId()) ? user : null;
    }

    /**
     * A message was stored (MESG), updated (MEDI) or deleted (DELM; the JSON holds only msg_id) by actorId. Others'
     * messages reach onMessageReceived / onMessageUpdated; every new message changes the channel (onChannelChanged).
     */
    static void onMessageEvent(final String command, final String channelUrl, final AnalyticsTracker.ChannelType type,
                               final JsonObject message, final String actorId) {
        final User user = listener(channelUrl);
        if (user == null) return;
        final boolean byOther = !user.getUserId().equals(actorId);
        AnalyticsTracker.loadChannel(new MessageRequest(command, channelUrl, type, true, message), (channel, e) -> {
            if (!(channel instanceof BaseChannel)) return;
            BaseChannel baseChannel = (BaseChannel) channel;
            for (SendBird.ChannelHandler h : channelHandlers()) {
                if ("DELM".equals(command)) {
                    h.onMessageDeleted(baseChannel, JsonUtils.lng(message, "msg_id"));
                } else if (byOther) {
                    BaseMessage m = BaseMessage.create(message, channelUrl, type);
                    if ("MESG".equals(command)) h.onMessageReceived(baseChannel, m);
                    else h.onMessageUpdated(baseChannel, m);
                }
            }
            if ("MESG".equals(command)) {
                for (SendBird.ChannelHandler h : channelHandlers()) h.onChannelChanged(baseChannel);
            }
        });
    }

    /** readerId read the group channel: its members' clients see the read receipts; the reader's own unread count changed. */
    static void onReadReceiptUpdated(final String channelUrl, final AnalyticsTracker.ChannelType type, final String readerId) {
        final User user = listener(channelUrl);
        if (user == null || type != AnalyticsTracker.ChannelType.GROUP) return;
        JsonObject event = new JsonObject();
        event.addProperty("user_id", readerId);
        AnalyticsTracker.loadChannel(new MessageRequest("READ", channelUrl, type, true, event), (channel, e) -> {
            if (!(channel instanceof GroupChannel)) return;
            for (SendBird.ChannelHandler h : channelHandlers()) h.onReadReceiptUpdated((GroupChannel) channel);
            if (user.getUserId().equals(readerId)) {
                for (SendBird.ChannelHandler h : channelHandlers()) h.onChannelChanged((GroupChannel) channel);
            }
        });
    }
}
