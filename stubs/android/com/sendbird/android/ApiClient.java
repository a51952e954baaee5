// Stand-in for the Sendbird v3 chat SDK (com.sendbird.android): the SDK's API requests (message lists, file
// messages, uploads, deletes), answered by the in-process chat server (SendBirdServer). Each needs a connected user.
// An upload keeps the file where it is: its URL is the file's local URI.
package com.sendbird.android;

import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Collection;
import java.util.List;

final class ApiClient {

    interface ProgressListener {
        void onProgress(String requestId, long bytesSent, long totalBytesSent, long totalBytesToSend);
    }

    private static final ApiClient INSTANCE = new ApiClient();

    private ApiClient() {}

    static ApiClient getInstance() {
        return INSTANCE;
    }

    private static User session() throws SendBirdException {
        User user = ChannelManager.getCurrentUser();
        if (user == null) throw new SendBirdException("Connection must be made.", 800101);
        return user;
    }

    /**
     * {"messages": [...]} around ts (see SendBirdServer.load). The channel logic anchors by ts and passes 0 as
     * messageId; there are no reactions, threads or polls in the stand-in to include.
     */
    JsonElement loadMessages(boolean isOpenChannel, String channelUrl, long messageId, long ts, int prevLimit, int nextLimit,
                             boolean isNext, boolean inclusive, String messageType, String customType,
                             Collection<String> senderIds, boolean includeMetaArray, boolean includeReactions,
                             boolean includeThreadInfo, boolean includeParentMessage, boolean includePollDetails,
                             boolean includeVoterIds) throws SendBirdException {
        session();
        JsonArray messages = SendBirdServer.load(channelUrl, ts, prevLimit, nextLimit, isNext, inclusive, messageType,
                customType, senderIds, includeMetaArray);
        JsonObject result = new JsonObject();
        result.add("messages", messages);
        return result;
    }

    /** Stores a file message whose file is already uploaded; the answer is the stored message. */
    JsonElement sendFileMessage(boolean isOpenChannel, long operatorId, long createdAt, String channelUrl, String fileUrl,
                                String name, int size, String type, String customType, String data, String thumbnails,
                                boolean requireAuth, MessageParams.MentionType mentionType, List<String> mentionedUserIds,
                                MessageParams.PushOption pushOption, List<MetaArray> metaArrays) throws SendBirdException {
        User user = session();
        MessageRequest request = MessageRequest.createFileMessageRequest(null, operatorId, createdAt, channelUrl, fileUrl,
                name, type, size, data, customType, thumbnails, requireAuth, mentionType, mentionedUserIds, pushOption, metaArrays);
        return SendBirdServer.store(channelUrl, "FILE", user.getUserId(), request.getBody());
    }

    /** The upload's pace, a mobile network's (8 KB each 40 ms): the app's progress shows as it goes. */
    private static final long UPLOAD_MILLIS_PER_BUFFER = 40;

    /**
     * Reads the file through, reporting progress, and answers {url, file_size, require_auth, thumbnails}. A
     * requested thumbnail size is answered with the file itself as its image.
     */
    JsonElement uploadFile(File file, String mimeType, List<FileMessage.ThumbnailSize> thumbnailSizes, String channelUrl,
                           String requestId, ProgressListener listener) throws SendBirdException {
        session();
        if (file == null || !file.isFile()) throw new SendBirdException("File not found: " + file, 800220);
        long total = file.length();
        long sent = 0;
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                Thread.sleep(UPLOAD_MILLIS_PER_BUFFER);
                sent += n;
                if (listener != null) listener.onProgress(requestId, n, sent, total);
            }
        } catch (IOException e) {
            throw new SendBirdException("Upload failed: " + e.getMessage(), 800220);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new SendBirdException("Upload interrupted", 800220);
        }
        String url = Uri.fromFile(file).toString();
        JsonArray thumbnails = new JsonArray();
        if (thumbnailSizes != null) {
            for (FileMessage.ThumbnailSize size : thumbnailSizes) {
                JsonObject thumbnail = new JsonObject();
                thumbnail.addProperty("width", size.getWidth());
                thumbnail.addProperty("height", size.getHeight());
                thumbnail.addProperty("url", url);
                thumbnails.add(thumbnail);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("url", url);
        result.addProperty("file_size", sent);
        result.addProperty("require_auth", false);
        result.add("thumbnails", thumbnails);
        return result;
    }

    JsonElement deleteMessage(boolean isOpenChannel, String channelUrl, long messageId) throws SendBirdException {
        User user = session();
        SendBirdServer.delete(channelUrl, messageId, user.getUserId());
        return new JsonObject();
    }

    /** The given type, else the one the file name suggests (null when none). */
    static String getMimeType(File file, String type) throws SendBirdException {
        if (type != null && type.length() > 0) return type;
        if (file == null) throw new SendBirdException("Invalid arguments.", 800110);
        return URLConnection.guessContentTypeFromName(file.getName());
    }
}
