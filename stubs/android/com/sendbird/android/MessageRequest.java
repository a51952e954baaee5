// Stand-in for the Sendbird v3 chat SDK (com.sendbird.android): a command between the client and the chat server:
// a send (MESG, FILE) or update (MEDI) from this device, and the server's acknowledgement or event, whose body is
// the stored message.
package com.sendbird.android;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.UUID;

final class MessageRequest {

    interface MessageRequestListener {
        void onResult(MessageRequest request, SendBirdException e);
    }

    private final String command;
    private final String channelUrl;
    private final AnalyticsTracker.ChannelType channelType;
    private final boolean withoutCache;
    private final JsonObject body;

    MessageRequest(String command, String channelUrl, AnalyticsTracker.ChannelType channelType, boolean withoutCache, JsonObject body) {
        this.command = command;
        this.channelUrl = channelUrl;
        this.channelType = channelType;
        this.withoutCache = withoutCache;
        this.body = body;
    }

    static String generateRequestId() {
        return UUID.randomUUID().toString();
    }

    static MessageRequest createMessageRequest(String requestId, long operatorId, long createdAt, String channelUrl,
                                               String message, String data, String customType,
                                               MessageParams.MentionType mentionType, List<String> mentionedUserIds,
                                               MessageParams.PushOption pushOption, List<MetaArray> metaArrays,
                                               List<String> targetLanguages) {
        JsonObject body = common(requestId, operatorId, createdAt, channelUrl, data, customType, mentionType, mentionedUserIds, pushOption, metaArrays);
        body.addProperty("message", message);
        if (targetLanguages != null) body.add("target_langs", JsonUtils.array(targetLanguages));
        return new MessageRequest("MESG", channelUrl, null, false, body);
    }

    static MessageRequest createFileMessageRequest(String requestId, long operatorId, long createdAt, String channelUrl,
                                                   String fileUrl, String name, String type, int size, String data,
                                                   String customType, String thumbnails, boolean requireAuth,
                                                   MessageParams.MentionType mentionType, List<String> mentionedUserIds,
                                                   MessageParams.PushOption pushOption, List<MetaArray> metaArrays) {
        JsonObject body = common(requestId, operatorId, createdAt, channelUrl, data, customType, mentionType, mentionedUserIds, pushOption, metaArrays);
        body.add("file", FileMessage.fileJson(fileUrl, name, type, size, requireAuth));
        if (thumbnails != null) body.add("thumbnails", com.google.gson.JsonParser.parseString(thumbnails));
        return new MessageRequest("FILE", channelUrl, null, false, body);
    }

    /** The fields left null are left as they are. */
    static MessageRequest createUpdateMessageRequest(String channelUrl, long messageId, String message, String data,
                                                     String customType, MessageParams.MentionType mentionType,
                                                     List<String> mentionedUserIds, MessageParams.PushOption pushOption,
                                                     List<MetaArray> metaArrays, List<String> targetLanguages) {
        JsonObject body = common(null, 0L, 0L, channelUrl, data, customType, mentionType, mentionedUserIds, pushOption, metaArrays);
        body.addProperty("msg_id", messageId);
        if (message != null) body.addProperty("message", message);
        if (targetLanguages != null) body.add("target_langs", JsonUtils.array(targetLanguages));
        return new MessageRequest("MEDI", channelUrl, null, false, body);
    }

    private static JsonObject common(String requestId, long operatorId, long createdAt, String channelUrl, String data,
                                     String customType, MessageParams.MentionType mentionType, List<String> mentionedUserIds,
                                     MessageParams.PushOption pushOption, List<MetaArray> metaArrays) {
        JsonObject body = new JsonObject();
        if (requestId != null) body.addProperty("req_id", requestId);
        if (operatorId != 0L) body.addProperty("operator_id", operatorId);
        if (createdAt != 0L) body.addProperty("created_at", createdAt);
        body.addProperty("channel_url", channelUrl);
        if (data != null) body.addProperty("data", data);
        if (customType != null) body.addProperty("custom_type", customType);
        if (mentionType != null) body.addProperty("mention_type", mentionType.value());
        if (mentionedUserIds != null) body.add("mentioned_user_ids", JsonUtils.array(mentionedUserIds));
        if (pushOption != null) body.addProperty("push_option", pushOption.value());
        if (metaArrays != null) {
            JsonArray array = new JsonArray();
            for (MetaArray metaArray : metaArrays) array.add(metaArray.toJson());
            body.add("metaarray", array);
        }
        return body;
    }

    String getCommand() {
        return command;
    }

    String getChannelUrl() {
        return channelUrl;
    }

    AnalyticsTracker.ChannelType getChannelType() {
        return channelType;
    }

    boolean isWithoutCache() {
        return withoutCache;
    }

    JsonObject getBody() {
        return body;
    }
}
