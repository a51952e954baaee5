// Stand-in for the Sendbird v3 chat SDK (com.sendbird.android): a message meta array (a key with string values).
package com.sendbird.android;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MetaArray {
    private final String key;
    private final List<String> value;

    public MetaArray(String key, List<String> value) {
        this.key = key;
        this.value = value == null ? new ArrayList<>() : new ArrayList<>(value);
    }

    JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("key", key);
        json.add("value", JsonUtils.array(value));
        return json;
    }
}
