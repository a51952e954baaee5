// Stand-in for the Sendbird v3 chat SDK (com.sendbird.android): a channel message. Messages are kept as JSON in the
// stand-in's store (SendBirdServer) and built from it here; "type" picks the class: MESG UserMessage, FILE
// FileMessage, ADMM AdminMessage.
package com.sendbird.android;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

public abstract class BaseMessage {
    public enum MessageStatus { PENDING, SUCCEEDED, FAILED, CANCELED }

    protected long messageId;
    protected String requestId;
    protected String channelUrl;
    protected AnalyticsTracker.ChannelType channelType;
    protected long createdAt;
    protected long updatedAt;
    protected long operatorId;
    protected String data;
    protected String customType;
    protected MessageParams.MentionType mentionType;
    protected List<String> mentionedUserIds;
    protected String metaArrays;
    protected boolean isOperatorMessage;
    protected Sender sender;
    private MessageStatus sendingStatus = MessageStatus.SUCCEEDED;
    int errorCode;

    protected BaseMessage(JsonElement json) {
        JsonObject o = json.getAsJsonObject();
        messageId = JsonUtils.lng(o, "msg_id");
        requestId = JsonUtils.str(o, "req_id");
        channelUrl = JsonUtils.str(o, "channel_url");
        channelType = AnalyticsTracker.ChannelType.fromValue(JsonUtils.str(o, "channel_type"));
        createdAt = JsonUtils.lng(o, "created_at");
        updatedAt = JsonUtils.lng(o, "updated_at");
        operatorId = JsonUtils.lng(o, "operator_id");
        data = JsonUtils.str(o, "data");
        customType = JsonUtils.str(o, "custom_type");
        mentionType = MessageParams.MentionType.fromValue(JsonUtils.str(o, "mention_type"));
        mentionedUserIds = JsonUtils.strings(o, "mentioned_user_ids");
        metaArrays = JsonUtils.present(o, "metaarray") ? o.get("metaarray").toString() : null;
        isOperatorMessage = JsonUtils.bool(o, "is_op_msg");
        JsonObject user = JsonUtils.obj(o, "user");
        sender = user == null ? null : new Sender(user);
    }

    /** Fills the fields of a message being built on this device (not yet stored). */
    void init(String requestId, long operatorId, long createdAt, String channelUrl, AnalyticsTracker.ChannelType channelType,
              String data, String customType, MessageParams.MentionType mentionType, List<String> mentionedUserIds,
              String metaArrays, boolean isOperatorMessage) {
        this.requestId = requestId;
        this.operatorId = operatorId;
        this.createdAt = createdAt;
        this.channelUrl = channelUrl;
        this.channelType = channelType;
        this.data = data;
        this.customType = customType;
        this.mentionType = mentionType;
        this.mentionedUserIds = mentionedUserIds;
        this.metaArrays = metaArrays;
        this.isOperatorMessage = isOperatorMessage;
    }

    abstract String type();

    JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("type", type());
        o.addProperty("msg_id", messageId);
        o.addProperty("req_id", requestId);
        o.addProperty("channel_url", channelUrl);
        o.addProperty("channel_type", channelType == null ? null : channelType.value());
        o.addProperty("created_at", createdAt);
        o.addProperty("updated_at", updatedAt);
        o.addProperty("operator_id", operatorId);
        o.addProperty("data", data);
        o.addProperty("custom_type", customType);
        if (mentionType != null) o.addProperty("mention_type", mentionType.value());
        if (mentionedUserIds != null) o.add("mentioned_user_ids", JsonUtils.array(mentionedUserIds));
        if (metaArrays != null) o.add("metaarray", JsonParser.parseString(metaArrays));
        o.addProperty("is_op_msg", isOperatorMessage);
        if (sender != null) o.add("user", sender.toJson());
        return o;
    }

    /** The message the JSON describes, or null for an unknown type. channelUrl and channelType override the JSON's. */
    static BaseMessage create(JsonElement json, String channelUrl, AnalyticsTracker.ChannelType channelType) {
        if (json == null || !json.isJsonObject()) return null;
        JsonObject o = json.getAsJsonObject().deepCopy();
        if (channelUrl != null) o.addProperty("channel_url", channelUrl);
        if (channelType != null) o.addProperty("channel_type", channelType.value());
        String type = JsonUtils.str(o, "type");
        if ("MESG".equals(type)) return new UserMessage(o);
        if ("FILE".equals(type)) return new FileMessage(o);
        if ("ADMM".equals(type)) return new AdminMessage(o);
        return null;
    }

    /** A copy of the message with the same sending status, or null for null. */
    static BaseMessage copy(BaseMessage message) {
        if (message == null) return null;
        BaseMessage copy = create(message.toJson(), message.channelUrl, message.channelType);
        if (copy != null) copy.setSendingStatus(message.sendingStatus);
        return copy;
    }

    /** The message an acknowledgement from the server carries. */
    static BaseMessage fromRequest(MessageRequest request) {
        if (request == null) return null;
        return create(request.getBody(), request.getChannelUrl(), request.getChannelType());
    }

    void setSendingStatus(MessageStatus status) {
        this.sendingStatus = status;
    }

    public MessageStatus getSendingStatus() {
        return sendingStatus;
    }

    public long getMessageId() {
        return messageId;
    }

    public String getRequestId() {
        return requestId == null ? "" : requestId;
    }

    public String getChannelUrl() {
        return channelUrl;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public long getOperatorId() {
        return operatorId;
    }

    public String getData() {
        return data == null ? "" : data;
    }

    public String getCustomType() {
        return customType == null ? "" : customType;
    }

    /** Null for admin messages. */
    public Sender getSender() {
        return sender;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof BaseMessage)) return false;
        BaseMessage other = (BaseMessage) obj;
        // Stored messages are the same by id, pending ones by request id.
        return messageId != 0 ? messageId == other.messageId
                : other.messageId == 0 && ObjectUtils.equals(requestId, other.requestId);
    }

    @Override
    public int hashCode() {
        return messageId != 0 ? HashUtils.hash(messageId) : HashUtils.hash(requestId);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + toJson();
    }
}
