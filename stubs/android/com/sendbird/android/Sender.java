// Stand-in for the Sendbird v3 chat SDK (com.sendbird.android): the user who sent a message, with the role they
// had in the channel when sending.
package com.sendbird.android;

import com.google.gson.JsonObject;

public class Sender extends User {
    private final Member.Role role;

    Sender(JsonObject json) {
        super(json);
        role = Member.Role.fromValue(JsonUtils.str(json, "role"));
    }

    /** Null when there is no user (not connected). */
    static Sender create(User user, Member.Role role) {
        if (user == null) return null;
        JsonObject json = user.toJson();
        json.addProperty("role", (role == null ? Member.Role.NONE : role).value());
        return new Sender(json);
    }

    public Member.Role getRole() {
        return role;
    }

    @Override
    JsonObject toJson() {
        JsonObject json = super.toJson();
        json.addProperty("role", role.value());
        return json;
    }
}
