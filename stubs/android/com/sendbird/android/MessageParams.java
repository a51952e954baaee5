// Stand-in for the Sendbird v3 chat SDK (com.sendbird.android): what every message send carries besides its content.
package com.sendbird.android;

import java.util.ArrayList;
import java.util.List;

public abstract class MessageParams {
    public enum MentionType {
        USERS("users"), CHANNEL("channel");

        private final String value;

        MentionType(String value) {
            this.value = value;
        }

        String value() {
            return value;
        }

        static MentionType fromValue(String value) {
            for (MentionType t : values()) if (t.value.equals(value)) return t;
            return null;
        }
    }

    public enum PushOption {
        DEFAULT("default"), SUPPRESS("suppress");

        private final String value;

        PushOption(String value) {
            this.value = value;
        }

        String value() {
            return value;
        }
    }

    /**
     * Only data and custom type have setters here; the SDK's MessageParams can also set the
     * mention type and mentioned users.
     */
    String data;
    String customType;
    MentionType mentionType;
    List<String> mentionedUserIds;
    PushOption pushOption;
    List<MetaArray> metaArrays;

    public MessageParams setData(String data) {
        this.data = data;
        return this;
    }

    public MessageParams setCustomType(String customType) {
        this.customType = customType;
        return this;
    }
}
