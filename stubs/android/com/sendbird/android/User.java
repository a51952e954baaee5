// Stand-in for the Sendbird v3 chat SDK (com.sendbird.android): a chat user (id, nickname, profile image URL).
package com.sendbird.android;

import com.google.gson.JsonObject;

public class User {
    protected final String userId;
    protected String nickname;
    protected String profileUrl;

    User(JsonObject json) {
        userId = JsonUtils.str(json, "user_id");
        nickname = JsonUtils.str(json, "nickname");
        profileUrl = JsonUtils.str(json, "profile_url");
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname == null ? "" : nickname;
    }

    public String getProfileUrl() {
        return profileUrl == null ? "" : profileUrl;
    }

    JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("user_id", userId);
        json.addProperty("nickname", nickname);
        json.addProperty("profile_url", profileUrl);
        return json;
    }

    @Override
    public String toString() {
        return "User{userId='" + userId + "', nickname='" + nickname + "'}";
    }
}
