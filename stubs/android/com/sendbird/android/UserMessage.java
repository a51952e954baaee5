// Stand-in for the Sendbird v3 chat SDK (com.sendbird.android): a text message sent by a user (see AdminMessage for
// why it extends AdminMessage).
package com.sendbird.android;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class UserMessage extends AdminMessage {
    /** Target language -> translated text; the stand-in has no translator, so the texts stay empty. */
    private final JsonObject translations;

    UserMessage(JsonElement json) {
        super(json);
        JsonObject t = JsonUtils.obj(json.getAsJsonObject(), "translations");
        translations = t == null ? new JsonObject() : t;
    }

    @Override
    String type() {
        return "MESG";
    }

    @Override
    JsonObject toJson() {
        JsonObject o = super.toJson();
        o.add("translations", translations.deepCopy());
        return o;
    }
}
