// Stand-in for the Sendbird v3 chat SDK (com.sendbird.android): the public channel API. The channel logic itself
// (fields from JSON, text and file sends with their callbacks, message loading) is the project's AnalyticsTracker,
// which BaseChannel extends; the calls here hand over to it.
package com.sendbird.android;

import com.google.gson.JsonElement;

public abstract class BaseChannel extends AnalyticsTracker {

    public interface SendUserMessageHandler {
        void onSent(UserMessage userMessage, SendBirdException e);
    }

    public interface SendFileMessageHandler {
        void onSent(FileMessage fileMessage, SendBirdException e);
    }

    public interface SendFileMessageWithProgressHandler extends SendFileMessageHandler {
        void onProgress(int bytesSent, int totalBytesSent, int totalBytesToSend);
    }

    protected BaseChannel(JsonElement json) {
        super(json);
    }

    public String getName() {
        return name;
    }

    /** Returns the PENDING message; the handler gets the stored one (or a FAILED copy) on the main thread. */
    public UserMessage sendUserMessage(String message, String data, String customType, SendUserMessageHandler handler) {
        return (UserMessage) sendMessage(message, data, customType, null, toBaseMessageHandler(handler));
    }

    public UserMessage sendUserMessage(UserMessageParams params, SendUserMessageHandler handler) {
        return (UserMessage) sendMessage(params.message, params.data, params.customType, null, toBaseMessageHandler(handler));
    }

    private static BaseMessageHandler toBaseMessageHandler(final SendUserMessageHandler handler) {
        if (handler == null) return null;
        return (message, e) -> handler.onSent((UserMessage) message, e);
    }

    /**
     * Sends params' file (its size, when not given, read from the file); returns the PENDING message. A
     * SendFileMessageWithProgressHandler also hears the upload's progress.
     */
    public FileMessage sendFileMessage(FileMessageParams params, final SendFileMessageHandler handler) {
        int size = params.fileSize != null ? params.fileSize : params.file != null ? (int) params.file.length() : 0;
        return sendFileMessage(params.file, params.fileName, params.mimeType, size, params.data, params.customType,
                params.thumbnailSizes, new FileMessageProgressHandler() {
                    @Override
                    public void onResult(FileMessage fileMessage, SendBirdException e) {
                        if (handler != null) handler.onSent(fileMessage, e);
                    }

                    @Override
                    public void onProgress(int bytesSent, int totalBytesSent, int totalBytesToSend) {
                        if (handler instanceof SendFileMessageWithProgressHandler) {
                            ((SendFileMessageWithProgressHandler) handler).onProgress(bytesSent, totalBytesSent, totalBytesToSend);
                        }
                    }
                });
    }

    public PreviousMessageListQuery createPreviousMessageListQuery() {
        return new PreviousMessageListQuery(this);
    }
}
