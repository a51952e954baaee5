/*
 * Delivers the outcome of a socket file send to the handler or progress handler held by a
 * ChannelSendCallback, and is posted through runOnUiThread. On error it reports a FAILED copy of
 * the pending message with the error code; on success it reports the message rebuilt from the
 * request, marked SUCCEEDED.
 */
package com.sendbird.android;

class SendResultRunnable implements Runnable {
    final ChannelSendCallback callback;
    final SendBirdException e;
    final MessageRequest request;

    @Override
    public void run() {
        if (e != null) {
            // Rebuilt from JSON so the pending message the caller already holds keeps its PENDING
            // status; the copy is made even when no listener will receive it.
            FileMessage tempMessage = new FileMessage(callback.fileMessage.toJson());
            tempMessage.setSendingStatus(BaseMessage.MessageStatus.FAILED);
            tempMessage.errorCode = e.getCode();

            // The handler takes precedence: the progress handler is reached only when the handler
            // is null, so when both are set only the handler is told, and an object of neither
            // expected interface is skipped without notice. In the queue path the handler is the
            // queue's own wrapper.
            if (callback.handler != null) {
                if (callback.handler instanceof AnalyticsTracker.UserMessageHandler) {
                    AnalyticsTracker.UserMessageHandler userMessageHandler = (AnalyticsTracker.UserMessageHandler) callback.handler;
                    userMessageHandler.onResult(tempMessage, e);
                } else if (callback.handler instanceof AnalyticsTracker.UserMessageCallback) {
                    AnalyticsTracker.UserMessageCallback userMessageCallback = (AnalyticsTracker.UserMessageCallback) callback.handler;
                    userMessageCallback.onResult(tempMessage, e);
                }
            } else if (callback.progressHandler != null) {
                if (callback.progressHandler instanceof AnalyticsTracker.FileMessageProgressHandler) {
                    AnalyticsTracker.FileMessageProgressHandler fileMessageProgressHandler = (AnalyticsTracker.FileMessageProgressHandler) callback.progressHandler;
                    fileMessageProgressHandler.onResult(tempMessage, e);
                } else if (callback.progressHandler instanceof AnalyticsTracker.FileMessageCallback) {
                    AnalyticsTracker.FileMessageCallback fileMessageCallback = (AnalyticsTracker.FileMessageCallback) callback.progressHandler;
                    fileMessageCallback.onResult(tempMessage, e);
                }
            }
        } else {
            // The cast assumes the request rebuilds a file message; a null result is still
            // delivered, without a status.
            FileMessage result = (FileMessage) BaseMessage.fromRequest(request);
            if (result != null) {
                result.setSendingStatus(BaseMessage.MessageStatus.SUCCEEDED);
            }

            // Same precedence as the error branch, with a null exception.
            if (callback.handler != null) {
                if (callback.handler instanceof AnalyticsTracker.UserMessageHandler) {
                    AnalyticsTracker.UserMessageHandler userMessageHandler = (AnalyticsTracker.UserMessageHandler) callback.handler;
                    userMessageHandler.onResult(result, null);
                } else if (callback.handler instanceof AnalyticsTracker.UserMessageCallback) {
                    AnalyticsTracker.UserMessageCallback userMessageCallback = (AnalyticsTracker.UserMessageCallback) callback.handler;
                    userMessageCallback.onResult(result, null);
                }
            } else if (callback.progressHandler != null) {
                if (callback.progressHandler instanceof AnalyticsTracker.FileMessageProgressHandler) {
                    AnalyticsTracker.FileMessageProgressHandler fileMessageProgressHandler = (AnalyticsTracker.FileMessageProgressHandler) callback.progressHandler;
                    fileMessageProgressHandler.onResult(result, null);
                } else if (callback.progressHandler instanceof AnalyticsTracker.FileMessageCallback) {
                    AnalyticsTracker.FileMessageCallback fileMessageCallback = (AnalyticsTracker.FileMessageCallback) callback.progressHandler;
                    fileMessageCallback.onResult(result, null);
                }
            }
        }
    }

    SendResultRunnable(ChannelSendCallback callback, SendBirdException e, MessageRequest request) {
        this.callback = callback;
        this.e = e;
        this.request = request;
    }
}
