// Stand-in for the Sendbird v3 chat SDK (com.sendbird.android): the chat server's state, kept in memory for the
// whole process (users, channels by URL with their members and read marks, messages with ids and timestamps).
// The SDK classes reach it through package-private methods; its public methods are the controller's side, for the
// backend stand-in and tests in the same JVM: create channels, post messages as another user (a connected app's
// SendBird.ChannelHandler.onMessageReceived then fires on the main looper), mark messages read, read what the app sent.
package com.sendbird.android;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SendBirdServer {
    private SendBirdServer() {}

    private static final class UserRecord {
        final JsonObject json = new JsonObject();
        final Set<String> pushTokens = new LinkedHashSet<>();

        UserRecord(String userId) {
            json.addProperty("user_id", userId);
            json.addProperty("nickname", "");
            json.addProperty("profile_url", "");
        }
    }

    private static final class ChannelRecord {
        final String url;
        final AnalyticsTracker.ChannelType type;
        final String name;
        final long createdAt = System.currentTimeMillis();
        final Set<String> memberIds = new LinkedHashSet<>();
        final Set<String> operatorIds = new HashSet<>();
        final Map<String, Long> readAt = new HashMap<>();
        final List<JsonObject> messages = new ArrayList<>();

        ChannelRecord(String url, AnalyticsTracker.ChannelType type, String name) {
            this.url = url;
            this.type = type;
            this.name = name;
        }

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("channel_url", url);
            json.addProperty("name", name);
            json.addProperty("created_at", createdAt / 1000);
            // Cover URL, data, freeze and ephemeral flags are fixed values here; the Sendbird
            // server returns each channel's own settings.
            json.addProperty("cover_url", "");
            json.addProperty("data", "");
            json.addProperty("freeze", false);
            json.addProperty("is_ephemeral", false);
            return json;
        }

        JsonObject find(long messageId) {
            for (JsonObject m : messages) if (JsonUtils.lng(m, "msg_id") == messageId) return m;
            return null;
        }
    }

    private static final Map<String, UserRecord> USERS = new HashMap<>();
    private static final Map<String, ChannelRecord> CHANNELS = new LinkedHashMap<>();
    private static long lastMessageId;
    private static long lastTimestamp;

    // ---------------------------------------------------------------- the controller's side

    /** Forgets every user, channel and message, and resets the client (disconnected, no handlers). */
    public static void reset() {
        synchronized (SendBirdServer.class) {
            USERS.clear();
            CHANNELS.clear();
            lastMessageId = 0;
        }
        ChannelManager.reset();
    }

    public static synchronized void putUser(String userId, String nickname, String profileUrl) {
        UserRecord user = user(userId);
        user.json.addProperty("nickname", nickname == null ? "" : nickname);
        user.json.addProperty("profile_url", profileUrl == null ? "" : profileUrl);
    }

    /** Creates the group channel, or adds the users to it when it exists. */
    public static void createGroupChannel(String channelUrl, String name, List<String> userIds) {
        createGroupChannel(channelUrl, name, userIds, Collections.<String>emptyList());
    }

    public static synchronized void createGroupChannel(String channelUrl, String name, List<String> userIds, List<String> operatorIds) {
        ChannelRecord channel = CHANNELS.get(channelUrl);
        if (channel == null) {
            channel = new ChannelRecord(channelUrl, AnalyticsTracker.ChannelType.GROUP, name == null ? "" : name);
            CHANNELS.put(channelUrl, channel);
        }
        for (String id : userIds) {
            user(id);
            channel.memberIds.add(id);
        }
        for (String id : operatorIds) {
            user(id);
            channel.memberIds.add(id);
            channel.operatorIds.add(id);
        }
    }

    public static UserMessage postUserMessage(String channelUrl, String senderId, String message, String data, String customType) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        body.addProperty("data", data);
        body.addProperty("custom_type", customType);
        return (UserMessage) post(channelUrl, "MESG", senderId, body);
    }

    /** fileUrl may be any URL the app can load, e.g. a local file URI. */
    public static FileMessage postFileMessage(String channelUrl, String senderId, String fileUrl, String name, String type, int size) {
        JsonObject body = new JsonObject();
        body.add("file", FileMessage.fileJson(fileUrl, name, type, size, false));
        body.add("thumbnails", new JsonArray());
        return (FileMessage) post(channelUrl, "FILE", senderId, body);
    }

    private static BaseMessage post(String channelUrl, String type, String senderId, JsonObject body) {
        try {
            return BaseMessage.create(store(channelUrl, type, senderId, body), channelUrl, null);
        } catch (SendBirdException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /** Every message of the channel, oldest first. */
    public static synchronized List<BaseMessage> getMessages(String channelUrl) {
        List<BaseMessage> list = new ArrayList<>();
        for (JsonObject m : channel(channelUrl).messages) list.add(BaseMessage.create(m, channelUrl, null));
        return list;
    }

    public static synchronized Set<String> getPushTokens(String userId) {
        UserRecord user = USERS.get(userId);
        return user == null ? Collections.<String>emptySet() : new LinkedHashSet<>(user.pushTokens);
    }

    // ---------------------------------------------------------------- the SDK's side

    private static UserRecord user(String userId) {
        UserRecord user = USERS.get(userId);
        if (user == null) {
            user = new UserRecord(userId);
            USERS.put(userId, user);
        }
        return user;
    }

    private static ChannelRecord channel(String channelUrl) {
        ChannelRecord channel = CHANNELS.get(channelUrl);
        if (channel == null) throw new IllegalArgumentException("No channel " + channelUrl);
        return channel;
    }

    private static ChannelRecord find(String channelUrl) throws SendBirdException {
        ChannelRecord channel = CHANNELS.get(channelUrl);
        if (channel == null) throw new SendBirdException("Channel \"" + channelUrl + "\" not found.", 400201);
        return channel;
    }

    private static long nextTimestamp() {
        lastTimestamp = Math.max(System.currentTimeMillis(), lastTimestamp + 1);
        return lastTimestamp;
    }

    /** The user, created on first connection as the chat server does. */
    static synchronized User connectUser(String userId) {
        return new User(user(userId).json);
    }

    static synchronized User updateUser(String userId, String nickname, String profileUrl) {
        UserRecord user = user(userId);
        if (nickname != null) user.json.addProperty("nickname", nickname);
        if (profileUrl != null) user.json.addProperty("profile_url", profileUrl);
        return new User(user.json);
    }

    static synchronized void addPushToken(String userId, String token) {
        user(userId).pushTokens.add(token);
    }

    static synchronized void removePushToken(String userId, String token) {
        user(userId).pushTokens.remove(token);
    }

    /** The channel's JSON for the user; a group channel only for its members. */
    static synchronized JsonObject channelJson(String channelUrl, AnalyticsTracker.ChannelType type, String userId) throws SendBirdException {
        ChannelRecord channel = find(channelUrl);
        if (channel.type != type) throw new SendBirdException("Channel \"" + channelUrl + "\" not found.", 400201);
        if (type == AnalyticsTracker.ChannelType.GROUP && !channel.memberIds.contains(userId)) {
            throw new SendBirdException("Not authorized. \"" + userId + "\" is not a member.", 400108);
        }
        return channel.toJson();
    }

    static synchronized boolean isMember(String channelUrl, String userId) {
        ChannelRecord channel = CHANNELS.get(channelUrl);
        return channel != null && (channel.type == AnalyticsTracker.ChannelType.OPEN || channel.memberIds.contains(userId));
    }

    static synchronized List<Member> members(String channelUrl) {
        List<Member> members = new ArrayList<>();
        ChannelRecord channel = CHANNELS.get(channelUrl);
        if (channel == null) return members;
        for (String id : channel.memberIds) {
            JsonObject json = user(id).json.deepCopy();
            json.addProperty("role", roleOf(channel, id).value());
            members.add(new Member(json));
        }
        return members;
    }

    static synchronized Member.Role roleOf(String channelUrl, String userId) {
        ChannelRecord channel = CHANNELS.get(channelUrl);
        return channel == null ? Member.Role.NONE : roleOf(channel, userId);
    }

    private static Member.Role roleOf(ChannelRecord channel, String userId) {
        return channel.operatorIds.contains(userId) ? Member.Role.OPERATOR : Member.Role.NONE;
    }

    /** Messages by others that the user has not read. */
    static synchronized int unreadCount(String channelUrl, String userId) {
        ChannelRecord channel = CHANNELS.get(channelUrl);
        if (channel == null || userId == null) return 0;
        long readAt = channel.readAt.containsKey(userId) ? channel.readAt.get(userId) : 0L;
        int count = 0;
        for (JsonObject m : channel.messages) {
            if (JsonUtils.lng(m, "created_at") > readAt && !userId.equals(senderOf(m))) count++;
        }
        return count;
    }

    /** Members other than its sender who have not read the message. */
    static synchronized int unreadMemberCount(String channelUrl, BaseMessage message) {
        ChannelRecord channel = CHANNELS.get(channelUrl);
        if (channel == null || message == null) return 0;
        String senderId = message.getSender() == null ? null : message.getSender().getUserId();
        int count = 0;
        for (String id : channel.memberIds) {
            Long readAt = channel.readAt.get(id);
            if (!id.equals(senderId) && (readAt == null || readAt < message.getCreatedAt())) count++;
        }
        return count;
    }

    static void markRead(String channelUrl, String userId) {
        AnalyticsTracker.ChannelType type;
        synchronized (SendBirdServer.class) {
            ChannelRecord channel = channel(channelUrl);
            channel.readAt.put(userId, nextTimestamp());
            type = channel.type;
        }
        ChannelManager.onReadReceiptUpdated(channelUrl, type, userId);
    }

    private static String senderOf(JsonObject message) {
        return JsonUtils.str(JsonUtils.obj(message, "user"), "user_id");
    }

    /** Handles a command sent by the user's client; the answer is the acknowledgement carrying the stored message. */
    static MessageRequest receive(MessageRequest request, User user) throws SendBirdException {
        String channelUrl = request.getChannelUrl();
        JsonObject stored;
        if ("MEDI".equals(request.getCommand())) {
            stored = update(channelUrl, request.getBody(), user.getUserId());
        } else {
            stored = store(channelUrl, request.getCommand(), user.getUserId(), request.getBody());
        }
        return new MessageRequest(request.getCommand(), channelUrl,
                AnalyticsTracker.ChannelType.fromValue(JsonUtils.str(stored, "channel_type")), false, stored);
    }

    /**
     * Stores a message of the type (MESG, FILE, ADMM) sent by senderId (null for ADMM) into the channel: it gets
     * the next id and the server's time, and the members' clients are told.
     */
    static JsonObject store(String channelUrl, String type, String senderId, JsonObject body) throws SendBirdException {
        JsonObject stored = body.deepCopy();
        AnalyticsTracker.ChannelType channelType;
        synchronized (SendBirdServer.class) {
            ChannelRecord channel = find(channelUrl);
            channelType = channel.type;
            if (senderId != null) {
                // Any user can post to an open channel here, even without entering it; the
                // Sendbird server requires entering an open channel before sending.
                if (channelType == AnalyticsTracker.ChannelType.GROUP && !channel.memberIds.contains(senderId)) {
                    throw new SendBirdException("Not authorized. \"" + senderId + "\" is not a member.", 400108);
                }
                JsonObject sender = user(senderId).json.deepCopy();
                sender.addProperty("role", roleOf(channel, senderId).value());
                stored.add("user", sender);
            }
            stored.addProperty("type", type);
            stored.addProperty("msg_id", ++lastMessageId);
            stored.addProperty("created_at", nextTimestamp());
            stored.addProperty("updated_at", 0L);
            stored.addProperty("channel_url", channelUrl);
            stored.addProperty("channel_type", channelType.value());
            stored.remove("push_option");
            List<String> targets = JsonUtils.strings(stored, "target_langs");
            stored.remove("target_langs");
            if ("MESG".equals(type)) {
                JsonObject translations = new JsonObject();
                // Each target language gets an empty translation here; the Sendbird server fills
                // in the translated text.
                if (targets != null) for (String lang : targets) translations.addProperty(lang, "");
                stored.add("translations", translations);
            }
            channel.messages.add(stored);
            stored = stored.deepCopy();
        }
        ChannelManager.onMessageEvent("MESG", channelUrl, channelType, stored, senderId);
        return stored;
    }

    private static JsonObject update(String channelUrl, JsonObject body, String userId) throws SendBirdException {
        JsonObject updated;
        AnalyticsTracker.ChannelType channelType;
        synchronized (SendBirdServer.class) {
            ChannelRecord channel = find(channelUrl);
            channelType = channel.type;
            JsonObject message = channel.find(JsonUtils.lng(body, "msg_id"));
            if (message == null) throw new SendBirdException("Message not found.", 400201);
            if (!userId.equals(senderOf(message))) throw new SendBirdException("Not authorized to update this message.", 400108);
            for (String key : new String[]{"message", "data", "custom_type", "mention_type", "mentioned_user_ids", "metaarray"}) {
                if (JsonUtils.present(body, key)) message.add(key, body.get(key).deepCopy());
            }
            message.addProperty("updated_at", nextTimestamp());
            updated = message.deepCopy();
        }
        ChannelManager.onMessageEvent("MEDI", channelUrl, channelType, updated, userId);
        return updated;
    }

    static void delete(String channelUrl, long messageId, String userId) throws SendBirdException {
        AnalyticsTracker.ChannelType channelType;
        synchronized (SendBirdServer.class) {
            ChannelRecord channel = find(channelUrl);
            channelType = channel.type;
            JsonObject message = channel.find(messageId);
            if (message == null) throw new SendBirdException("Message not found.", 400201);
            if (!userId.equals(senderOf(message))) throw new SendBirdException("Not authorized to delete this message.", 400108);
            channel.messages.remove(message);
        }
        JsonObject event = new JsonObject();
        event.addProperty("msg_id", messageId);
        ChannelManager.onMessageEvent("DELM", channelUrl, channelType, event, userId);
    }

    /**
     * Messages of the channel around ts, oldest first: up to prevLimit older and nextLimit newer ones, or, with
     * isNext, prevLimit + nextLimit newer ones. inclusive takes messages at ts too. messageType (MESG, FILE, ADMM),
     * customType and senderIds filter when given; meta arrays are left out unless asked for.
     */
    static synchronized JsonArray load(String channelUrl, long ts, int prevLimit, int nextLimit, boolean isNext, boolean inclusive,
                                       String messageType, String customType, Collection<String> senderIds,
                                       boolean includeMetaArray) throws SendBirdException {
        ChannelRecord channel = find(channelUrl);
        List<JsonObject> older = new ArrayList<>();
        List<JsonObject> newer = new ArrayList<>();
        for (JsonObject m : channel.messages) {
            if (messageType != null && !messageType.equals(JsonUtils.str(m, "type"))) continue;
            if (customType != null && !customType.equals(JsonUtils.str(m, "custom_type"))) continue;
            if (senderIds != null && !senderIds.contains(senderOf(m))) continue;
            long createdAt = JsonUtils.lng(m, "created_at");
            if (createdAt < ts || (inclusive && createdAt == ts)) older.add(m);
            if (createdAt > ts || (inclusive && createdAt == ts && isNext)) newer.add(m);
        }
        int olderCount = isNext ? 0 : Math.min(prevLimit, older.size());
        int newerCount = Math.min(isNext ? prevLimit + nextLimit : nextLimit, newer.size());
        List<JsonObject> result = new ArrayList<>(older.subList(older.size() - olderCount, older.size()));
        result.addAll(newer.subList(0, newerCount));
        JsonArray array = new JsonArray();
        for (JsonObject m : result) {
            JsonObject copy = m.deepCopy();
            if (!includeMetaArray) copy.remove("metaarray");
            array.add(copy);
        }
        return array;
    }
}
