// Stand-in for the Sendbird v3 chat SDK (com.sendbird.android): null-safe reads of the JSON the stand-in keeps
// its users, channels and messages in.
package com.sendbird.android;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class JsonUtils {
    private JsonUtils() {}

    static boolean present(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull();
    }

    static String str(JsonObject o, String key) {
        return present(o, key) ? o.get(key).getAsString() : null;
    }

    static long lng(JsonObject o, String key) {
        return present(o, key) ? o.get(key).getAsLong() : 0L;
    }

    static int integer(JsonObject o, String key) {
        return present(o, key) ? o.get(key).getAsInt() : 0;
    }

    static boolean bool(JsonObject o, String key) {
        return present(o, key) && o.get(key).getAsBoolean();
    }

    static JsonObject obj(JsonObject o, String key) {
        return present(o, key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    static List<String> strings(JsonObject o, String key) {
        if (!present(o, key) || !o.get(key).isJsonArray()) return null;
        List<String> list = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray(key)) list.add(e.getAsString());
        return list;
    }

    static JsonArray array(Collection<String> values) {
        if (values == null) return null;
        JsonArray array = new JsonArray();
        for (String v : values) array.add(v);
        return array;
    }
}
