// Stand-in for the Sendbird v3 chat SDK (com.sendbird.android): a user as a member of a group channel, with its role.
package com.sendbird.android;

import com.google.gson.JsonObject;

public class Member extends User {
    public enum Role {
        NONE("none"), OPERATOR("operator");

        private final String value;

        Role(String value) {
            this.value = value;
        }

        String value() {
            return value;
        }

        static Role fromValue(String value) {
            return OPERATOR.value.equals(value) ? OPERATOR : NONE;
        }
    }

    private final Role role;

    Member(JsonObject json) {
        super(json);
        role = Role.fromValue(JsonUtils.str(json, "role"));
    }

    public Role getRole() {
        return role;
    }
}
