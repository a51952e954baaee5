// Stand-in for the Sendbird v3 chat SDK (com.sendbird.android): a text message. Plain instances are admin
// messages (without a sender); UserMessage
// extends it, because the channel logic (AnalyticsTracker.sendMessage) builds and returns the sender's text
// messages as AdminMessage. Test `is UserMessage` before `is AdminMessage`.
package com.sendbird.android;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

public class AdminMessage extends BaseMessage {
    protected String message;

    AdminMessage(JsonElement json) {
        super(json);
        message = JsonUtils.str(json.getAsJsonObject(), "message");
    }

    /**
     * Builds the PENDING text message a user sends from this device (a UserMessage). The channel logic passes the
     * message's data in the slot it names sourceLanguage; ogMetaData and parentMessage are passed as null by it.
     */
    static AdminMessage create(String requestId, long operatorId, long createdAt, Sender sender, String channelUrl,
                               AnalyticsTracker.ChannelType channelType, String message, String data, String customType,
                               String translations, long timestamp, MessageParams.MentionType mentionType,
                               List<String> mentionedUserIds, List<User> mentionedUsers, String metaArrays,
                               MessageExtras extras, String ogMetaData, boolean isOperatorMessage, BaseMessage parentMessage) {
        JsonObject json = new JsonObject();
        json.addProperty("type", "MESG");
        json.addProperty("message", message);
        if (sender != null) json.add("user", sender.toJson());
        if (translations != null) json.add("translations", com.google.gson.JsonParser.parseString(translations));
        UserMessage m = new UserMessage(json);
        m.init(requestId, operatorId, createdAt > 0 ? createdAt : timestamp, channelUrl, channelType, data, customType,
                mentionType, mentionedUserIds, metaArrays, isOperatorMessage);
        return m;
    }

    @Override
    String type() {
        return "ADMM";
    }

    @Override
    JsonObject toJson() {
        JsonObject o = super.toJson();
        o.addProperty("message", message);
        return o;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }
}
