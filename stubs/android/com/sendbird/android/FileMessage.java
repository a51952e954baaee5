// Stand-in for the Sendbird v3 chat SDK (com.sendbird.android): a message carrying a file (URL, name, MIME type,
// size) and its thumbnails. In the stand-in the URL of an uploaded file is its local file URI.
package com.sendbird.android;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class FileMessage extends BaseMessage {

    /** A thumbnail size asked for when sending an image. */
    public static class ThumbnailSize {
        private final int width;
        private final int height;

        public ThumbnailSize(int maxWidth, int maxHeight) {
            this.width = maxWidth;
            this.height = maxHeight;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /** A thumbnail of the file, as stored with the message. */
    public static class Thumbnail {
        private final int maxWidth;
        private final int maxHeight;
        private final String url;

        Thumbnail(JsonObject json) {
            maxWidth = JsonUtils.integer(json, "width");
            maxHeight = JsonUtils.integer(json, "height");
            url = JsonUtils.str(json, "url");
        }

        public String getUrl() {
            return url == null ? "" : url;
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("width", maxWidth);
            o.addProperty("height", maxHeight);
            o.addProperty("url", url);
            return o;
        }
    }

    private String url;
    private String name;
    private String type;
    private int size;
    private boolean requireAuth;
    private final ArrayList<Thumbnail> thumbnails = new ArrayList<>();

    FileMessage(JsonElement json) {
        super(json);
        JsonObject o = json.getAsJsonObject();
        JsonObject file = JsonUtils.obj(o, "file");
        url = JsonUtils.str(file, "url");
        name = JsonUtils.str(file, "name");
        type = JsonUtils.str(file, "type");
        size = JsonUtils.integer(file, "size");
        requireAuth = JsonUtils.bool(file, "require_auth");
        if (JsonUtils.present(o, "thumbnails") && o.get("thumbnails").isJsonArray()) {
            for (JsonElement t : o.getAsJsonArray("thumbnails")) thumbnails.add(new Thumbnail(t.getAsJsonObject()));
        }
    }

    /**
     * Builds the PENDING file message a user sends from this device. thumbnails is a JSON array text of
     * {width, height, url}; mentionedUsers is passed as null by the channel logic.
     */
    static FileMessage create(String requestId, long operatorId, long createdAt, Sender sender, String channelUrl,
                              AnalyticsTracker.ChannelType channelType, String url, String name, String type, int size,
                              String data, String customType, String thumbnails, boolean requireAuth, long timestamp,
                              MessageParams.MentionType mentionType, List<String> mentionedUserIds, List<User> mentionedUsers,
                              String metaArrays, MessageExtras extras, boolean isOperatorMessage) {
        JsonObject json = new JsonObject();
        json.addProperty("type", "FILE");
        json.add("file", fileJson(url, name, type, size, requireAuth));
        if (thumbnails != null) json.add("thumbnails", JsonParser.parseString(thumbnails));
        if (sender != null) json.add("user", sender.toJson());
        FileMessage m = new FileMessage(json);
        m.init(requestId, operatorId, createdAt > 0 ? createdAt : timestamp, channelUrl, channelType, data, customType,
                mentionType, mentionedUserIds, metaArrays, isOperatorMessage);
        return m;
    }

    static JsonObject fileJson(String url, String name, String type, int size, boolean requireAuth) {
        JsonObject file = new JsonObject();
        file.addProperty("url", url);
        file.addProperty("name", name);
        file.addProperty("type", type);
        file.addProperty("size", size);
        file.addProperty("require_auth", requireAuth);
        return file;
    }

    @Override
    String type() {
        return "FILE";
    }

    @Override
    JsonObject toJson() {
        JsonObject o = super.toJson();
        o.add("file", fileJson(url, name, type, size, requireAuth));
        JsonArray array = new JsonArray();
        for (Thumbnail t : thumbnails) array.add(t.toJson());
        o.add("thumbnails", array);
        return o;
    }

    /**
     * The SDK's getUrl adds an auth token to the URL of a file stored with require_auth set; this
     * stub ignores requireAuth and returns the stored URL as it is, or "" when there is none.
     */
    public String getUrl() {
        return url == null ? "" : url;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public int getSize() {
        return size;
    }

    /** An ArrayList (callers cast it). */
    public List<Thumbnail> getThumbnails() {
        return thumbnails;
    }
}
