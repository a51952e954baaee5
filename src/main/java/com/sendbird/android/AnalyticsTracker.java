/*
 * Abstract channel base that keeps channel fields parsed from JSON and sends, updates, deletes and
 * loads messages, choosing the open or group variant by whether the instance is an OpenChannel.
 * File sends go through one shared queue: sendFileMessage builds or reuses a PENDING message,
 * queues a FileMessageData for it and, for a File, starts an upload whose result fills in the
 * entry's server-side data. processPendingFileQueue then sends queued entries one at a time in
 * queue order, guarded by the isSendingFileMessage flag and a lock on the queue, through
 * sendPendingMessage, which uses a socket command when the connection is OPEN and a REST call
 * otherwise. Results reach callers through whichever handler interface the Object-typed handler or
 * progress handler implements, and the handler always takes precedence over the progress handler.
 */
package com.sendbird.android;

import android.text.TextUtils;
import android.util.Base64;

import com.sendbird.android.FileMessage.ThumbnailSize;
import com.sendbird.android.MessageParams.MentionType;
import com.sendbird.android.MessageParams.PushOption;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class AnalyticsTracker {

    /**
     * Checks the request, then fetches the channel by URL through OpenChannel or GroupChannel,
     * skipping the cache when the request asks for it. Both typed adapters forward to the one
     * ChannelHandler, so callers receive either kind as an AnalyticsTracker.
     */
    static void loadChannel(final MessageRequest request, final ChannelHandler handler) {
        final String channelUrl = request.getChannelUrl();
        final ChannelType channelType = request.getChannelType();
        final boolean withoutCache = request.isWithoutCache();
        Logs.Logger.debug("++ channelUrl=%s, channelType = %s, withoutCache=%s", channelUrl, channelType, withoutCache);

        // An empty or null URL, or a missing channel type, fails at once with code 800110 posted
        // through runOnUiThread, and no lookup is made. The handler is optional, so it is
        // null-checked inside the runnable.
        if (TextUtils.isEmpty(channelUrl) || channelType == null) {
            ChannelManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (handler != null) {
                        handler.onResult(null, new SendBirdException("Invalid arguments.", 800110));
                    }
                }
            });
            return;
        }

        // Two adapters are needed because the open and group lookups take different handler types;
        // each only passes the typed channel and error on unchanged.
        OpenChannel.OpenChannelHandler openChannelHandler = new OpenChannel.OpenChannelHandler() {
            @Override
            public void onResult(OpenChannel channel, SendBirdException e) {
                if (handler != null) {
                    handler.onResult(channel, e);
                }
            }
        };
        GroupChannel.GroupChannelHandler groupChannelHandler = new GroupChannel.GroupChannelHandler() {
            @Override
            public void onResult(GroupChannel channel, SendBirdException e) {
                if (handler != null) {
                    handler.onResult(channel, e);
                }
            }
        };

        // Only OPEN is tested, so GROUP and any other value take the group lookup in both the
        // cached and the uncached branch.
        if (withoutCache) {
            if (channelType == ChannelType.OPEN) {
                OpenChannel.getChannelWithoutCache(channelUrl, openChannelHandler);
            } else {
                GroupChannel.getChannelWithoutCache(channelUrl, groupChannelHandler);
            }
        } else {
            if (channelType == ChannelType.OPEN) {
                OpenChannel.getChannel(channelUrl, openChannelHandler);
            } else {
                GroupChannel.getChannel(channelUrl, groupChannelHandler);
            }
        }
    }

    /**
     * Loads messages of this channel around {@code ts}.
     * @param ts                    The reference timestamp.
     * @param isNext                Whether newer messages are requested.
     * @param prevResultSize        The number of messages to get in older direction.
     * @param nextResultSize        The number of messages to get in newer direction.
     * @param isInclusive           Whether messages with the same timestamp as {@code ts} are included.
     * @param messageTypeFilter     The type of messages.
     * @param customType            The custom type of the messages to be retrieved.
     * @param senderIds             The user IDs of the senders to filter by.
     * @param includeMetaArray      Whether to include metaarray or not.
     * @param includeReaction       Whether to include reaction information or not.
     * @param includeThreadInfo     Whether to include thread information or not.
     * @param includeParentMessage  Whether to include parent message or not.
     * @param includePollDetails    Whether to include poll details or not.
     * @param includeVoterIds       Whether to include voter IDs or not.
     * @param handler               The handler to manage the result of the request.
     */
    private void loadMessages(final long ts, final boolean isNext, final int prevResultSize, final int nextResultSize, final boolean isInclusive,
                              final MessageTypeFilter messageTypeFilter, final String customType, final List<String> senderIds,
                              final boolean includeMetaArray, final boolean includeReaction, final boolean includeThreadInfo, final boolean includeParentMessage,
                              final boolean includePollDetails, final boolean includeVoterIds, final MessageListHandler handler) {
        // Worked out before the task is queued and passed to the API as its first flag, so the
        // request goes to the open or the group form of the call.
        final boolean isOpenChannel = this instanceof OpenChannel;
        // call() does the request and the parsing; onResult forwards whatever list or error it is
        // given to the handler, which may be null.
        TaskRunner.run(new AsyncCallback<List<BaseMessage>>() {
            @Override
            public List<BaseMessage> call() throws Exception {
                // ALL and null both mean no type filter, so null is sent; any other filter sends
                // its code, for example FILE sends "FILE".
                String filterMessageType = messageTypeFilter != null && messageTypeFilter != MessageTypeFilter.ALL
                        ? messageTypeFilter.value() : null;
                // The LinkedHashSet drops duplicate sender IDs while keeping first-seen order, for
                // example [a, b, a] becomes [a, b]; null means no sender filter.
                LinkedHashSet<String> senderIdSet = senderIds != null ? new LinkedHashSet<>(senderIds) : null;

                // The 0L is passed ahead of ts in every call here. The body must be an object
                // holding a "messages" array; a missing key or another shape makes this chain
                // throw out of call().
                JsonArray responseJson = ApiClient.getInstance()
                        .loadMessages(isOpenChannel, AnalyticsTracker.this.getUrl(), 0L, ts, prevResultSize, nextResultSize, isNext, isInclusive,
                                filterMessageType, customType, senderIdSet, includeMetaArray, includeReaction,
                                includeThreadInfo, includeParentMessage, includePollDetails, includeVoterIds)
                        .getAsJsonObject().get("messages").getAsJsonArray();

                List<BaseMessage> messageList = new ArrayList<>();
                // Entries that BaseMessage.create turns into null are skipped, so the list can be
                // shorter than the response array, and an empty array gives an empty list rather
                // than null.
                for (int i = 0; i < responseJson.size(); i++) {
                    BaseMessage baseMessage = BaseMessage.create(responseJson.get(i), AnalyticsTracker.this.getUrl(), AnalyticsTracker.this.getChannelType());
                    if (baseMessage != null) {
                        messageList.add(baseMessage);
                    }
                }
                return messageList;
            }

            @Override
            public void onResult(List<BaseMessage> messages, SendBirdException e) {
                if (handler != null) {
                    handler.onResult(messages, e);
                }
            }
        });
    }

    /**
     * Builds the local PENDING FileMessage that stands for a send until the server answers. It
     * returns null after reporting 800110 when data is neither a String nor a File; in every other
     * case the message comes back PENDING, and when no user is connected a FAILED copy with 800101
     * is also delivered to one handler.
     */
    private FileMessage createFileMessage(final String reqId, final long operatorId, final long createdAt, final Object data, String fileName, final String requireAuth, final Integer fileSize, String customType,
                                          final String data2, final List<ThumbnailSize> thumbnails, final MentionType mentionType, final List<String> mentionedUserIds, final PushOption pushOption, List<MetaArray> argMetaArrays, final Object handler, final Object progressHandler) {

        final String fileUrlFixed;
        final String fileMimeType;
        final String fileNameFixed;
        final Integer fileSizeFixed;

        // For a String, the string itself fills the type position of FileMessage.create, a missing
        // name or requireAuth becomes an empty string, and a missing size becomes 0.
        if (data instanceof String) {
            fileMimeType = (String) data;
            fileNameFixed = (fileName != null && fileName.length() != 0) ? fileName : "";
            fileUrlFixed = (requireAuth != null && requireAuth.length() != 0) ? requireAuth : "";
            fileSizeFixed = (fileSize != null) ? fileSize : 0;
        } else if (data instanceof File) {
            File file = (File) data;
            fileMimeType = "";
            // For a File, a null or empty fileName falls back to the file's own name.
            fileNameFixed = (fileName != null && fileName.length() != 0) ? fileName : file.getName();
            String computedUrl;

            // A SendBirdException from ApiClient.getMimeType is caught and requireAuth is used
            // instead; a null or empty value from either source ends as an empty string.
            try {
                computedUrl = ApiClient.getMimeType(file, requireAuth);
            } catch (SendBirdException e) {
                computedUrl = requireAuth;
            }

            if (computedUrl == null || computedUrl.length() == 0) {
                computedUrl = "";
            }
            fileUrlFixed = computedUrl;
            // The file's long length is narrowed to int when no size was given.
            fileSizeFixed = (fileSize != null) ? fileSize : (int) file.length();
        } else {
            // With unsupported data only one listener is told: the progress handler is reached
            // only when handler is null, and a handler of neither expected interface hears
            // nothing.
            if (handler != null) {
                ChannelManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (handler instanceof UserMessageHandler) {
                            UserMessageHandler newHandler = (UserMessageHandler) handler;
                            newHandler.onResult(null, new SendBirdException("Invalid arguments.", 800110));
                        } else if (handler instanceof UserMessageCallback) {
                            UserMessageCallback newHandler = (UserMessageCallback) handler;
                            newHandler.onResult(null, new SendBirdException("Invalid arguments.", 800110));
                        }
                    }
                });
            } else if (progressHandler != null) {
                ChannelManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressHandler instanceof FileMessageProgressHandler) {
                            FileMessageProgressHandler newHandler = (FileMessageProgressHandler) progressHandler;
                            newHandler.onResult(null, new SendBirdException("Invalid arguments.", 800110));
                        } else if (progressHandler instanceof FileMessageCallback) {
                            FileMessageCallback newHandler = (FileMessageCallback) progressHandler;
                            newHandler.onResult(null, new SendBirdException("Invalid arguments.", 800110));
                        }
                    }
                });
            }
            return null;
        }

        // Each requested size becomes a {width, height, url: ""} entry; the url is left empty
        // here, and only the array's string form goes into the message.
        final JsonObject thumbnailsObject = new JsonObject();
        final JsonArray thumbnailsArray = new JsonArray();
        if (thumbnails != null) {
            for (ThumbnailSize size : thumbnails) {
                JsonObject thumbnailObject = new JsonObject();
                thumbnailObject.addProperty("width", size.getWidth());
                thumbnailObject.addProperty("height", size.getHeight());
                thumbnailObject.addProperty("url", "");
                thumbnailsArray.add(thumbnailObject);
            }
        }
        thumbnailsObject.add("thumbnails", thumbnailsArray);

        String metaArraysString = null;

        // An empty list is treated like null, leaving metaArraysString null rather than "[]".
        if (argMetaArrays != null && argMetaArrays.size() > 0) {
            // serialize meta arrays into a JSON array string
            JsonArray metaArrays = new JsonArray();
            for (MetaArray metaArray : argMetaArrays) {
                metaArrays.add(metaArray.toJson());
            }
            metaArraysString = metaArrays.toString();
        }

        // A non-empty caller request ID is kept; null or empty gets a new one from
        // MessageRequest.generateRequestId, and that ID is what later uploads and progress
        // callbacks carry.
        String requestId = (reqId != null && reqId.length() > 0) ? reqId : MessageRequest.generateRequestId();
        // The sender is built from the current user, which may be null at this point; operator
        // status follows getMyRole(), and the local clock supplies the message time.
        final FileMessage tempFileMessage = FileMessage.create(requestId, operatorId, createdAt,
                Sender.create(ChannelManager.getCurrentUser(), getMyRole()), getUrl(), getChannelType(),
                fileMimeType, fileNameFixed, fileUrlFixed, fileSizeFixed, customType, data2,
                thumbnailsArray.toString(), false, System.currentTimeMillis(),
                mentionType, mentionedUserIds, null, metaArraysString,
                new MessageExtras(), getMyRole() == Member.Role.OPERATOR);

        // No current user means the send cannot go ahead. The FAILED copy is rebuilt from the temp
        // message's JSON so the PENDING object returned to the caller is not changed by the error
        // report.
        if (ChannelManager.getCurrentUser() == null) {
            if (handler != null) {
                ChannelManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FileMessage failedMessage = new FileMessage(tempFileMessage.toJson());

                        failedMessage.setSendingStatus(BaseMessage.MessageStatus.FAILED);
                        failedMessage.errorCode = 800101;
                        if (handler instanceof UserMessageHandler) {
                            UserMessageHandler newHandler = (UserMessageHandler) handler;
                            newHandler.onResult(failedMessage, new SendBirdException("Connection must be made before you send message.", 800101));
                        } else if (handler instanceof UserMessageCallback) {
                            UserMessageCallback newHandler = (UserMessageCallback) handler;
                            newHandler.onResult(failedMessage, new SendBirdException("Connection must be made before you send message.", 800101));
                        }
                    }
                });
            } else if (progressHandler != null) {
                ChannelManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FileMessage failedMessage = new FileMessage(tempFileMessage.toJson());

                        failedMessage.setSendingStatus(BaseMessage.MessageStatus.FAILED);
                        failedMessage.errorCode = 800101;
                        if (progressHandler instanceof FileMessageProgressHandler) {
                            FileMessageProgressHandler newHandler = (FileMessageProgressHandler) progressHandler;
                            newHandler.onResult(failedMessage, new SendBirdException("Connection must be made before you send message.", 800101));
                        } else if (progressHandler instanceof FileMessageCallback) {
                            FileMessageCallback newHandler = (FileMessageCallback) progressHandler;
                            newHandler.onResult(failedMessage, new SendBirdException("Connection must be made before you send message.", 800101));
                        }
                    }
                });
            }

            // Both exits return the same PENDING message; the caller tells them apart by checking
            // the current user again, as sendFileMessage does.
            tempFileMessage.setSendingStatus(BaseMessage.MessageStatus.PENDING);
            return tempFileMessage;
        }

        tempFileMessage.setSendingStatus(BaseMessage.MessageStatus.PENDING);
        return tempFileMessage;
    }

    /**
     * Sends one queue entry whose server-side data is set. A file size of -1 means none was known,
     * so the temp message's own size is sent, for example a URL send with a stated size of 2048
     * sends 2048. Results go to the handler passed in, which in the queue path is the queue's own
     * wrapper.
     */
    private void sendPendingMessage(final FileMessageData fileMessageData, final Object handler) {
        final FileMessage message = fileMessageData.getTempMessage();
        final Object progressHandler = fileMessageData.getProgressHandler();

        // An OPEN connection sends a socket command whose outcome ChannelSendCallback reports; in
        // any other state the same fields are posted as a REST call on a task.
        if (ChannelManager.getConnectionState() == ChannelManager.ConnectionState.OPEN) {
            MessageRequest messageRequest = MessageRequest.createFileMessageRequest(message.getRequestId(), message.getOperatorId(), message.getCreatedAt(), getUrl(), fileMessageData.getFileUrl(), message.getName(), message.getType(),
                    fileMessageData.getFileSize() == -1 ? message.getSize() : fileMessageData.getFileSize(),
                    fileMessageData.getData(), fileMessageData.getCustomType(),
                    fileMessageData.getThumbnails(), fileMessageData.requiresAuth(), fileMessageData.getMentionType(), fileMessageData.getMentionedUserIds(),
                    fileMessageData.getPushOption(), fileMessageData.getMetaArrays());
            // The callback keeps the temp message so a failure can be reported as a FAILED copy of
            // it rather than as null.
            ChannelManager.getInstance().sendCommand(messageRequest, true, new ChannelSendCallback(this, message, handler, progressHandler));
        } else {
            TaskRunner.run(new AsyncCallback<FileMessage>() {
                @Override
                public FileMessage call() throws Exception {
                    FileMessage newMessage = null;
                    JsonObject msgData = ApiClient.getInstance()
                            .sendFileMessage(AnalyticsTracker.this.isOpenChannel(), message.getOperatorId(), message.getCreatedAt(), AnalyticsTracker.this.getUrl(), fileMessageData.getFileUrl(), message.getName(),
                                    fileMessageData.getFileSize() == -1 ? message.getSize() : fileMessageData.getFileSize(), message.getType(),
                                    fileMessageData.getCustomType(), fileMessageData.getData(), fileMessageData.getThumbnails(), fileMessageData.requiresAuth(),
                                    fileMessageData.getMentionType(), fileMessageData.getMentionedUserIds(),
                                    fileMessageData.getPushOption(), fileMessageData.getMetaArrays()).getAsJsonObject();
                    // The request ID is written into the response so the created message carries
                    // the same request ID as the pending one.
                    msgData.addProperty("req_id", message.getRequestId());
                    // The cast assumes the response is a file message; a null result is returned
                    // as is, without a SUCCEEDED status.
                    newMessage = (FileMessage) BaseMessage.create(msgData, AnalyticsTracker.this.getUrl(), AnalyticsTracker.this.getChannelType());
                    if (newMessage != null) newMessage.setSendingStatus(BaseMessage.MessageStatus.SUCCEEDED);

                    return newMessage;
                }

                @Override
                public void onResult(FileMessage result, SendBirdException e) {
                    // On error the result is replaced by a FAILED copy of the temp message
                    // carrying the error code, so the handler never gets a null message on error
                    // from this path.
                    if (e != null) {
                        result = new FileMessage(message.toJson());
                        result.setSendingStatus(BaseMessage.MessageStatus.FAILED);
                        result.errorCode = e.getCode();
                    }

                    // Called straight from onResult, without runOnUiThread, unlike the socket
                    // path; handler is checked first and the progress handler only when handler is
                    // null.
                    if (handler != null) {
                        if (handler instanceof UserMessageHandler) {
                            UserMessageHandler newHandler = (UserMessageHandler) handler;
                            newHandler.onResult(result, e);
                        } else if (handler instanceof UserMessageCallback) {
                            UserMessageCallback newHandler = (UserMessageCallback) handler;
                            newHandler.onResult(result, e);
                        }
                    } else if (progressHandler != null) {
                        if (progressHandler instanceof FileMessageProgressHandler) {
                            FileMessageProgressHandler newHandler = (FileMessageProgressHandler) progressHandler;
                            newHandler.onResult(result, e);
                        } else if (progressHandler instanceof FileMessageCallback) {
                            FileMessageCallback newHandler = (FileMessageCallback) progressHandler;
                            newHandler.onResult(result, e);
                        }
                    }
                }
            });
        }
    }

    // Sends queued file messages one at a time, once their upload data is available.
    private void processPendingFileQueue() {
        // Assigned inside the lock so the entry sent afterwards is exactly the one removed from
        // the queue.
        final FileMessageData fileMessageData;
        // The lock makes the in-flight check, the peek, the readiness check and the removal one
        // step against concurrent adds, removes and calls.
        synchronized (sendFileMessageDataList) {
            // At most one send is in flight; a second call returns here and the completion
            // callback of the current send pumps the queue again.
            if (isSendingFileMessage) {
                return;
            }
            isSendingFileMessage = true;
            // Only the head is examined, so sends leave in the order they were queued.
            fileMessageData = sendFileMessageDataList.peek();
            // An empty queue, or a head whose upload has not finished, stops here and clears the
            // flag; entries behind an unready head wait, and the upload's completion calls back in
            // to retry.
            if (fileMessageData == null || !fileMessageData.hasServerSideData()) {
                isSendingFileMessage = false;
                return;
            }
            // Removed only once known ready, so an unready head keeps its place at the front.
            sendFileMessageDataList.remove(fileMessageData);
        }
        // The wrapper passed as handler is never null, so sendPendingMessage and
        // ChannelSendCallback always report to it; it relays to the caller's own handler or
        // progress handler and then restarts the queue.
        sendPendingMessage(fileMessageData, new UserMessageHandler() {
            @Override
            public void onResult(final FileMessage result, final SendBirdException e) {
                // The caller's handlers are read from the entry, not from sendPendingMessage's
                // arguments, because the wrapper occupies the handler slot there.
                final Object handler = fileMessageData.getHandler();
                final Object progressHandler = fileMessageData.getProgressHandler();

                // On error a FAILED copy of the entry's temp message is delivered instead of the
                // result, so the caller sees the original request ID and contents with the error
                // code.
                if (e != null) {
                    final FileMessage failedMessage = new FileMessage(fileMessageData.getTempMessage().toJson());
                    failedMessage.setSendingStatus(BaseMessage.MessageStatus.FAILED);
                    failedMessage.errorCode = e.getCode();

                    ChannelManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (handler != null) {
                                if (handler instanceof UserMessageHandler) {
                                    UserMessageHandler newHandler = (UserMessageHandler) handler;
                                    newHandler.onResult(failedMessage, e);
                                } else if (handler instanceof UserMessageCallback) {
                                    UserMessageCallback newHandler = (UserMessageCallback) handler;
                                    newHandler.onResult(failedMessage, e);
                                }
                            } else if (progressHandler != null) {
                                if (progressHandler instanceof FileMessageProgressHandler) {
                                    FileMessageProgressHandler newHandler = (FileMessageProgressHandler) progressHandler;
                                    newHandler.onResult(failedMessage, e);
                                } else if (progressHandler instanceof FileMessageCallback) {
                                    FileMessageCallback newHandler = (FileMessageCallback) progressHandler;
                                    newHandler.onResult(failedMessage, e);
                                }
                            }
                        }
                    });

                    // The flag is cleared and the queue pumped on both outcomes; without this step
                    // the flag would stay true and every later file send would stay queued.
                    isSendingFileMessage = false;
                    processPendingFileQueue();
                } else {
                    // On success the result is passed on unchanged with a null error.
                    ChannelManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (handler != null) {
                                if (handler instanceof UserMessageHandler) {
                                    UserMessageHandler newHandler = (UserMessageHandler) handler;
                                    newHandler.onResult(result, null);
                                } else if (handler instanceof UserMessageCallback) {
                                    UserMessageCallback newHandler = (UserMessageCallback) handler;
                                    newHandler.onResult(result, null);
                                }
                            } else if (progressHandler != null) {
                                if (progressHandler instanceof FileMessageProgressHandler) {
                                    FileMessageProgressHandler newHandler = (FileMessageProgressHandler) progressHandler;
                                    newHandler.onResult(result, null);
                                } else if (progressHandler instanceof FileMessageCallback) {
                                    FileMessageCallback newHandler = (FileMessageCallback) progressHandler;
                                    newHandler.onResult(result, null);
                                }
                            }
                        }
                    });

                    // Same release-and-continue step as the error branch.
                    isSendingFileMessage = false;
                    processPendingFileQueue();
                }
            }
        });
    }

    /**
     * Entry point for file sends: builds or reuses the pending message, queues its FileMessageData
     * and returns the pending message at once. A String is a URL whose entry is ready immediately;
     * a File is queued unready, uploaded, and the queue is pumped when the upload ends either way.
     * Any other data returns null after createFileMessage has reported the error.
     */
    private FileMessage sendFileMessage(final String reqId, final long operatorId, final long createdAt, final Object data, String fileName, final String requireAuth, final Integer fileSize, String customType,
                                        final String data2, final List<ThumbnailSize> thumbnails, final MentionType mentionType, final List<String> mentionedUserIds, final PushOption pushOption, final List<MetaArray> argMetaArrays, final Object userHandler, final Object progressHandler, FileMessage tempFileMessage) {
        FileMessage fileMessage;
        // A supplied temp message skips creation and the current-user check, so it is queued even
        // when no user is connected.
        if (tempFileMessage != null) {
            fileMessage = tempFileMessage;
        } else {
            fileMessage = createFileMessage(reqId, operatorId, createdAt, data, fileName, requireAuth, fileSize, customType, data2, thumbnails, mentionType, mentionedUserIds, pushOption, argMetaArrays, userHandler, progressHandler);
            if (fileMessage == null) return null;
            // Without a user createFileMessage has already reported the failure, so nothing is
            // queued and the PENDING message is returned.
            if (ChannelManager.getCurrentUser() == null) return fileMessage;
        }

        if (data instanceof String) {
            String url = (String) data;
            // The URL constructor sets server-side data with size -1, so sendPendingMessage falls
            // back to the temp message's size.
            FileMessageData sendFileMessageData = new FileMessageData(url, fileMessage, customType, data2, mentionType, mentionedUserIds, pushOption, argMetaArrays, userHandler, progressHandler);

            synchronized (sendFileMessageDataList) {
                sendFileMessageDataList.add(sendFileMessageData);
            }

            // Called after the add and outside the lock; it returns at once if another send is in
            // flight.
            processPendingFileQueue();
        } else if (data instanceof File) {
            final File file = (File) data;

            final FileMessageData sendFileMessageData = new FileMessageData(fileMessage, customType, data2, mentionType, mentionedUserIds, pushOption, argMetaArrays, userHandler, progressHandler);
            // Queued before the upload starts, so its place in send order is fixed now and a later
            // URL send waits behind it until this upload ends.
            synchronized (sendFileMessageDataList) {
                sendFileMessageDataList.add(sendFileMessageData);
            }

            ApiClient.ProgressListener progressListener = null;
            // A listener is made only when a progress handler exists; its long counters and ID are
            // narrowed to int before being posted through runOnUiThread.
            if (progressHandler != null) {
                progressListener = new ApiClient.ProgressListener() {
                    @Override
                    public void onProgress(final String requestId, long sent, long total, long id) {
                        final int bytesSent = (int) sent;
                        final int bytesTotal = (int) total;
                        final int tempToken = (int) id;
                        ChannelManager.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // FileMessageProgressHandler gets no request ID, while
                                // FileMessageCallback also gets the request ID the listener was
                                // called with.
                                if (progressHandler instanceof FileMessageProgressHandler) {
                                    FileMessageProgressHandler newHandler = (FileMessageProgressHandler) progressHandler;
                                    newHandler.onProgress(bytesSent, bytesTotal, tempToken);
                                } else if (progressHandler instanceof FileMessageCallback) {
                                    FileMessageCallback newHandler = (FileMessageCallback) progressHandler;
                                    newHandler.onProgress(requestId, bytesSent, bytesTotal, tempToken);
                                }
                            }
                        });
                    }
                };
            }
            // Final copies so the anonymous task can capture them.
            final FileMessage finalFileMessage = fileMessage;
            final ApiClient.ProgressListener finalProgressListener = progressListener;

            TaskRunner.run(new AsyncCallback<JsonElement>() {
                @Override
                public JsonElement call() throws SendBirdException {
                    // Uploads with the pending message's request ID, so progress and the final
                    // message share that ID.
                    return ApiClient.getInstance().uploadFile(file, requireAuth, thumbnails, AnalyticsTracker.this.getUrl(), finalFileMessage.getRequestId(), finalProgressListener);
                }

                @Override
                public void onResult(JsonElement result, SendBirdException e) {
                    FileMessage failedMessage;
                    if (e != null) {

                        // Code 800240 gives CANCELED and every other code gives FAILED; the copy
                        // keeps the code in errorCode either way.
                        BaseMessage.MessageStatus status = (e.getCode() == 800240) ?
                                BaseMessage.MessageStatus.CANCELED : BaseMessage.MessageStatus.FAILED;

                        failedMessage = new FileMessage(finalFileMessage.toJson());

                        failedMessage.setSendingStatus(status);
                        failedMessage.errorCode = e.getCode();

                        // Reported straight from onResult, with the handler taking precedence over
                        // the progress handler.
                        if (userHandler != null) {
                            if (userHandler instanceof UserMessageHandler) {
                                UserMessageHandler newHandler = (UserMessageHandler) userHandler;
                                newHandler.onResult(failedMessage, e);
                            } else if (userHandler instanceof UserMessageCallback) {
                                UserMessageCallback newHandler = (UserMessageCallback) userHandler;
                                newHandler.onResult(failedMessage, e);
                            }
                        } else if (progressHandler != null) {
                            if (progressHandler instanceof FileMessageProgressHandler) {
                                FileMessageProgressHandler newHandler = (FileMessageProgressHandler) progressHandler;
                                newHandler.onResult(failedMessage, e);
                            } else if (progressHandler instanceof FileMessageCallback) {
                                FileMessageCallback newHandler = (FileMessageCallback) progressHandler;
                                newHandler.onResult(failedMessage, e);
                            }
                        }

                        // The failed entry must leave the queue, otherwise it would stay at the
                        // head with no server-side data and block every later send; the queue is
                        // then pumped for the next entry.
                        synchronized (sendFileMessageDataList) {
                            sendFileMessageDataList.remove(sendFileMessageData);
                        }

                        processPendingFileQueue();
                    } else {
                        // Expects a JSON object with a "url" string; the other fields are
                        // optional.
                        JsonObject info = result.getAsJsonObject();
                        String url = info.get("url").getAsString();

                        String thumbnails;
                        // Thumbnails are kept as the raw JSON text of the server's value, or null
                        // when absent.
                        if (info.has("thumbnails"))
                            thumbnails = info.get("thumbnails").toString();
                        else thumbnails = null;

                        boolean requireAuth;
                        // A missing require_auth means no auth is required.
                        if (info.has("require_auth")) {
                            requireAuth = info.get("require_auth").getAsBoolean();
                        } else requireAuth = false;

                        int size;
                        // A missing file_size is stored as -1, which makes sendPendingMessage use
                        // the temp message's size.
                        if (info.has("file_size")) {
                            size = info.get("file_size").getAsInt();
                        } else size = -1;

                        // Setting server-side data is what makes this entry ready; the pump that
                        // follows sends it once it reaches the head and nothing else is in flight.
                        sendFileMessageData.setServerSideData(url, thumbnails, requireAuth, size);

                        processPendingFileQueue();
                    }
                }
            });
        }
        // Returned while still PENDING; the final status reaches the caller only through its
        // handlers.
        return fileMessage;
    }

    /**
     * Builds a PENDING AdminMessage and sends it as a socket command, and ChannelFileCallback
     * later reports the outcome. Without a current user it reports 800101 and still returns the
     * PENDING message without sending anything.
     */
    private AdminMessage sendTranslatedMessage(final String reqId, final long operatorId, final long createdAt, String message, final String sourceLanguage,
                                               String customType, final List<String> targetLanguages, final MentionType mentionType, final List<String> mentionedUserIds,
                                               final PushOption pushOption, List<MetaArray> argMetaArrays,
                                               final BaseMessageHandler handler) {

        final String messageFixed;

        // A null message is sent as empty text.
        if (message == null) messageFixed = "";
        else messageFixed = message;

        final JsonObject translations = new JsonObject();
        final JsonObject translationsObject = new JsonObject();
        // Each target language gets an empty string value, for example ["ko", "ja"] gives
        // {"ko":"","ja":""}; a repeated language collapses to one key.
        if (targetLanguages != null) {
            for (String key : targetLanguages) {
                translationsObject.addProperty(key, "");
            }
        }
        translations.add("translations", translationsObject);

        String metaArraysString = null;

        // An empty list is treated like null, leaving metaArraysString null.
        if (argMetaArrays != null && argMetaArrays.size() > 0) {
            // serialize meta arrays into a JSON array string
            JsonArray metaArrays = new JsonArray();
            for (MetaArray metaArray : argMetaArrays) {
                metaArrays.add(metaArray.toJson());
            }
            metaArraysString = metaArrays.toString();
        }

        // A non-empty caller request ID is kept; otherwise a new one is generated.
        String requestId = (reqId != null && reqId.length() > 0) ? reqId : MessageRequest.generateRequestId();
        final AdminMessage tempAdminMessage = AdminMessage.create(requestId, operatorId, createdAt,
                Sender.create(ChannelManager.getCurrentUser(), getMyRole()), getUrl(), getChannelType(),
                messageFixed, sourceLanguage, customType, translationsObject.toString(), System.currentTimeMillis(),
                mentionType, mentionedUserIds, null, metaArraysString,
                new MessageExtras(), null, getMyRole() == Member.Role.OPERATOR, null);

        // No current user: the FAILED copy is posted through runOnUiThread while the PENDING
        // original is returned.
        if (ChannelManager.getCurrentUser() == null) {
            if (handler != null) {
                ChannelManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // BaseMessage.copy may give null, in which case the handler still gets the
                        // error with a null message.
                        AdminMessage failedMessage = (AdminMessage) BaseMessage.copy(tempAdminMessage);

                        if (failedMessage != null) {
                            failedMessage.setSendingStatus(BaseMessage.MessageStatus.FAILED);
                            failedMessage.errorCode = 800101;
                        }
                        handler.onResult(failedMessage, new SendBirdException("Connection must be made before you send message.", 800101));
                    }
                });
            }
            tempAdminMessage.setSendingStatus(BaseMessage.MessageStatus.PENDING);
            return tempAdminMessage;
        }

        // The command is built from the same arguments as the temp message and reuses its request
        // ID.
        MessageRequest messageRequest = MessageRequest.createMessageRequest(tempAdminMessage.getRequestId(),
                operatorId, createdAt,
                getUrl(), messageFixed, sourceLanguage, customType, mentionType, mentionedUserIds,
                pushOption, argMetaArrays, targetLanguages);

        // Unlike sendPendingMessage, no connection-state check or REST fallback is made before
        // sending the command.
        ChannelManager.getInstance().sendCommand(messageRequest, true, new ChannelFileCallback(this, handler, tempAdminMessage));

        tempAdminMessage.setSendingStatus(BaseMessage.MessageStatus.PENDING);
        return tempAdminMessage;
    }
    /**
     * Sends an update command for msgId and reports through runOnUiThread. With no current user it
     * fails with 800101 and sends nothing; on success the callback gets the message rebuilt from
     * the request, marked SUCCEEDED.
     */
    private void updateMessage(final long msgId, final String reqId, final String reqId3, final String requireAuth3, MentionType mentionType, List<String> mentionedUserIds, final BaseMessageCallback callback) {
        if (ChannelManager.getCurrentUser() == null) {
            if (callback != null) {
                ChannelManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(null, new SendBirdException("Connection must be made.", 800101));
                    }
                });
            }
            return;
        }

        // The three trailing nulls are passed for every update made through this method.
        MessageRequest messageRequest = MessageRequest.createUpdateMessageRequest(getUrl(), msgId, reqId, reqId3, requireAuth3, mentionType, mentionedUserIds, null, null, null);
        ChannelManager.getInstance().sendCommand(messageRequest, true, new MessageRequest.MessageRequestListener() {
            @Override
            public void onResult(final MessageRequest request, final SendBirdException sendBirdException) {
                ChannelManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On error the callback receives a null message, not a FAILED copy, unlike
                        // the send paths.
                        if (sendBirdException != null) {
                            if (callback != null) {
                                callback.onResult(null, sendBirdException);
                            }
                        } else {
                            if (callback != null) {
                                // The cast assumes the request rebuilds an AdminMessage; a null
                                // message is still delivered, without a status.
                                AdminMessage msg = (AdminMessage) BaseMessage.fromRequest(request);
                                if (msg != null) {
                                    msg.setSendingStatus(BaseMessage.MessageStatus.SUCCEEDED);
                                }
                                callback.onResult(msg, null);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Filled only by applyJson; after it runs the string fields are never null, and createdAt is
     * kept in milliseconds while JSON carries seconds.
     */
    protected String channelUrl;
    protected String name;
    protected String coverUrl;
    protected long createdAt;
    protected String data;
    protected boolean freeze;
    protected boolean isEphemeral;
    /**
     * Changed only through setDirty; applyJson does not touch it.
     */
    private boolean dirty = false;

    /**
     * Parses the fields at construction; a JSON element that is not an object throws from
     * getAsJsonObject.
     */
    protected AnalyticsTracker(JsonElement json) {
        applyJson(json);
    }

    /**
     * Writes the same seven keys applyJson reads, dividing createdAt by 1000, so for example 1500
     * ms writes 1 and reads back as 1000 ms.
     */
    JsonElement toJsonObject() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("channel_url", channelUrl);
        jsonObject.addProperty("name", name);
        jsonObject.addProperty("created_at", createdAt / 1000);
        jsonObject.addProperty("cover_url", coverUrl);
        jsonObject.addProperty("data", data);
        jsonObject.addProperty("freeze", freeze);
        jsonObject.addProperty("is_ephemeral", isEphemeral);
        return jsonObject;
    }

    /**
     * A missing or JSON-null string field becomes an empty string and a missing created_at becomes
     * 0.
     */
    protected void applyJson(JsonElement json) {
        JsonObject jsonObject = json.getAsJsonObject();
        channelUrl = jsonObject.has("channel_url") && !jsonObject.get("channel_url").isJsonNull()
                ? jsonObject.get("channel_url").getAsString() : "";
        name = jsonObject.has("name") && !jsonObject.get("name").isJsonNull()
                ? jsonObject.get("name").getAsString() : "";
        // Seconds to milliseconds, for example 1700 becomes 1700000.
        createdAt = jsonObject.has("created_at") && !jsonObject.get("created_at").isJsonNull()
                ? jsonObject.get("created_at").getAsLong()*1000 : 0;
        coverUrl = jsonObject.has("cover_url") && !jsonObject.get("cover_url").isJsonNull()
                ? jsonObject.get("cover_url").getAsString() : "";
        data = jsonObject.has("data") && !jsonObject.get("data").isJsonNull()
                ? jsonObject.get("data").getAsString() : "";
        // freeze and is_ephemeral are false when the key is absent.
        freeze = jsonObject.has("freeze") && jsonObject.get("freeze").getAsBoolean();
        isEphemeral = jsonObject.has("is_ephemeral") && jsonObject.get("is_ephemeral").getAsBoolean();
    }

    @Override
    public boolean equals(Object obj) {
        // Only the same concrete class can be equal, so an open and a group channel with the same
        // URL and time differ.
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        AnalyticsTracker otherChannel = (AnalyticsTracker) obj;
        // Equality rests on URL and creation time only, so two instances of one channel with
        // different names compare equal.
        return this.getUrl().equals(otherChannel.getUrl()) && this.getCreatedAt() == otherChannel .getCreatedAt();
    }

    /**
     * Hashes the same two values equals compares, so equal channels share a hash.
     */
    @Override
    public int hashCode() {
        return HashUtils.hash(getUrl(), getCreatedAt());
    }

    @Override
    public String toString() {
        // The string also includes the pending file queue and the in-flight flag.
        return "BaseChannel{mUrl='" + channelUrl + "', mName='" + name + "', mCoverUrl='" + coverUrl
                + "', mCreatedAt=" + createdAt + ", mData='" + data + "', mFreeze=" + freeze
                + ", mIsEphemeral=" + isEphemeral + ", mDirty=" + dirty
                + ", mSendFileMessageDataList=" + sendFileMessageDataList
                + ", mIsSendingFileMessage=" + isSendingFileMessage + "}";
    }

    public enum ChannelType {
        OPEN("open"), GROUP("group");

        private final String value;
        ChannelType(String value) { this.value = value; }
        public String value() { return this.value; }
        /**
         * Case-insensitive match on the value string; anything unmatched, including null, falls
         * back to GROUP.
         */
        public static ChannelType fromValue(String type) {
            for (ChannelType channelType : ChannelType.values()) {
                if (channelType.value.equalsIgnoreCase(type)) {
                    return channelType;
                }
            }
            return GROUP;
        }
    }

    /**
     * Receives either channel kind from loadChannel.
     */
    static interface ChannelHandler {
        void onResult(AnalyticsTracker channel, SendBirdException e);
    }

    // Message Handler Callback
    public interface BaseMessageHandler {
        void onResult(AdminMessage adminMessage, SendBirdException e);
    }

    public interface ErrorCallback {
        void onError(SendBirdException e);
    }

    public interface BaseMessageCallback {
        void onResult(AdminMessage baseMessage, SendBirdException e);
    }

    /**
     * This and UserMessageCallback both fit the handler slot of file sends; they are told apart
     * with instanceof, and an object of any other type is skipped without notice.
     */
    public interface UserMessageHandler {
        void onResult(FileMessage userMessage, SendBirdException e);
    }

    public interface UserMessageCallback {
        void onResult(FileMessage userMessage, SendBirdException e);
    }

    /**
     * Types for the progress slot; FileMessageCallback differs in also receiving a request ID in
     * onProgress.
     */
    public interface FileMessageProgressHandler {
        void onResult(FileMessage fileMessage, SendBirdException e);
        void onProgress(int bytesSent, int totalBytesSent, int tempToken);
    }

    public interface FileMessageCallback {
        void onResult(FileMessage fileMessage, SendBirdException e);
        void onProgress(String requestId, int bytesSent, int totalBytesSent, int tempToken);
    }

    public interface MessageListHandler {
        void onResult(List<BaseMessage> messageList, SendBirdException e);
    }

    public enum ReportCategory {
        /**
         * reported as suspicious
         */
        SUSPICIOUS,
        /**
         * reported as harassing
         */
        HARASSING,
        /**
         * reported as spam
         */
        SPAM,
        /**
         * reported as inappropriate
         */
        INAPPROPRIATE;
    }

    /**
     * ALL has an empty code and loadMessages never sends it; fromValue returns null rather than
     * ALL for an unknown code, while an empty string matches ALL.
     */
    public enum MessageTypeFilter {
        ALL(""),
        USER("MESG"),
        FILE("FILE"),
        ADMIN("ADMM");

        private final String value;

        MessageTypeFilter(String value) { this.value = value; }

        public String value() { return this.value; }

        public static MessageTypeFilter fromValue(String type) {
            for (MessageTypeFilter messageTypeFilter : MessageTypeFilter.values()) {
                if (messageTypeFilter.value.equalsIgnoreCase(type)) {
                    return messageTypeFilter;
                }
            }
            return null;
        }
    }

    /**
     * Channel kind comes from the subclass alone; every instance that is not an OpenChannel counts
     * as GROUP.
     */
    public boolean isOpenChannel() {
        return (this instanceof OpenChannel);
    }

    ChannelType getChannelType() {
        return isOpenChannel() ? ChannelType.OPEN : ChannelType.GROUP;
    }

    /**
     * Supplies the sender role for pending messages and decides whether they are marked as
     * operator messages.
     */
    abstract Member.Role getMyRole();

    public String getUrl() {
        return channelUrl;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public boolean isEphemeral() {
        return isEphemeral;
    }

    protected void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    protected boolean isDirty() {
        return this.dirty;
    }

    void setFrozen(boolean freeze) {
        this.freeze = freeze;
    }

    // Base64-encodes the channel JSON and masks each byte with its index.
    public byte[] serialize() {
        // The version is added only to this fresh object; toJsonObject builds a new one on every
        // call.
        JsonObject jsonObject = toJsonObject().getAsJsonObject();
        jsonObject.addProperty("version", ChannelManager.getSdkVersion());
        try {
            // Flag 0 is Base64.DEFAULT, which breaks long output into lines.
            byte[] bytes = Base64.encode(jsonObject.toString().getBytes("UTF-8"), 0);
            for (int i = 0; i < bytes.length; i++) {
                // The index is masked to its low byte, so the mask repeats every 256 bytes, for
                // example byte 257 is XORed with 1; running the same loop again restores the
                // Base64 text.
                bytes[i] ^= i & 0xff;
            }
            return bytes;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public AdminMessage sendMessage(AdminMessageParams params, final BaseMessageHandler handler) {
        // Null params fail with 800110 through runOnUiThread and return null.
        if (params == null) {
            if (handler != null) {
                ChannelManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.onResult(null, new SendBirdException("Invalid arguments.", 800110));
                    }
                });
            }
            return null;
        }
        // No request ID is passed, so sendTranslatedMessage generates a new one.
        return sendTranslatedMessage(null, params.operatorId, params.createdAt, params.message, params.sourceLanguage, params.customType,
                params.targetLanguages, params.mentionType, params.mentionedUserIds, params.pushOption, params.metaArrays, handler);
    }

    public AdminMessage sendMessage(String message, BaseMessageHandler handler) {
        return sendMessage(message, null, null, handler);
    }

    @Deprecated
    public AdminMessage sendMessage(String message, String data, String customType, BaseMessageHandler handler) {
        return sendMessage(message, data, customType, null, handler);
    }

    /**
     * data is passed in the sourceLanguage position, and operator ID and created time are 0.
     */
    public AdminMessage sendMessage(String message, String data, String customType, List<String> targetLanguages, BaseMessageHandler handler) {
        return sendTranslatedMessage(null, 0L, 0L, message, data, customType, targetLanguages, null, null, null, null, handler);
    }

    /**
     * Passes no user handler and no temp message, so a new pending message is created and the
     * given handler receives both progress and the final result.
     */
    public FileMessage sendFileMessage(File file, String name, String type, int size, String data, String customType,
                                       List<ThumbnailSize> thumbnailSizes, FileMessageProgressHandler handler) {
        return sendFileMessage(null, 0L, 0L, file, name, type, size, data, customType, thumbnailSizes, null, null, null, null, null, handler, null);
    }

    public void updateMessage(long msgId, String message, String data, String customType, BaseMessageCallback callback) {
        // Delegates with no mention type or mentioned users.
        updateMessage(msgId, message, data, customType, null, null, callback);
    }

    public void deleteMessage(final BaseMessage message, final ErrorCallback handler) {
        TaskRunner.run(new AsyncCallback<JsonElement>() {
            @Override
            public JsonElement call() throws Exception {
                // A null message is rejected inside call(), so the handler hears of it through
                // onResult rather than at once.
                if (message == null) {
                    throw new SendBirdException("Invalid arguments.", 800110);
                }
                return ApiClient.getInstance().deleteMessage(AnalyticsTracker.this.isOpenChannel(), AnalyticsTracker.this.getUrl(), message.getMessageId());
            }

            @Override
            public void onResult(JsonElement result, SendBirdException e) {
                if (handler != null) {
                    // onError is called on both outcomes, with a null exception on success.
                    handler.onError(e);
                }
            }
        });
    }

    /**
     * Loads messages around {@code ts} in one direction.
     * @param ts                The reference timestamp.
     * @param isNext            Whether newer messages are requested.
     * @param prevResultSize    The number of messages to retrieve in the older direction.
     * @param isInclusive       Whether messages with the same timestamp as {@code ts} are included.
     * @param messageTypeFilter The type of messages.
     * @param customType        The custom type of the messages to be retrieved.
     * @param handler           The handler to manage the result of the request.
     */
    public void getMessages(long ts, boolean isNext, int prevResultSize, boolean isInclusive, MessageTypeFilter messageTypeFilter, String customType, MessageListHandler handler) {
        // Requests nothing in the newer direction and turns off sender filtering and every
        // optional include.
        loadMessages(ts, isNext, prevResultSize, 0, isInclusive, messageTypeFilter, customType, null, false, false, false, false, false, false, handler);
    }

    /**
     * Queue entry for one file send: the pending message, its send options and handlers, and
     * server-side data that stays null until a URL is known. hasServerSideData() is the readiness
     * test processPendingFileQueue uses.
     */
    private static final class FileMessageData {
        /**
         * Immutable upload or URL details; a fileSize of -1 means no size is known.
         */
        private static final class ServerSideData {

            private final String fileUrl;
            private final String thumbnails;
            private final boolean requireAuth;
            private final int fileSize;

            ServerSideData(String fileUrl, String thumbnails, boolean requireAuth, int fileSize) {
                this.fileUrl = fileUrl;
                this.thumbnails = thumbnails;
                this.requireAuth = requireAuth;
                this.fileSize = fileSize;
            }

            String getFileUrl() {
                return fileUrl;
            }

            String getThumbnails() {
                return thumbnails;
            }

            boolean isRequireAuth() {
                return requireAuth;
            }

            int getFileSize() {
                return fileSize;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                }
                // Requires the exact class, so subclasses never compare equal to an instance of
                // this class.
                if (o == null || ServerSideData.class != o.getClass()) {
                    return false;
                }
                ServerSideData that = (ServerSideData) o;
                return requireAuth == that.isRequireAuth() && ObjectUtils.equals(fileUrl, that.getFileUrl())
                        && ObjectUtils.equals(thumbnails, that.getThumbnails())
                        && ObjectUtils.equals(fileSize, that.fileSize);
            }

            @Override
            public int hashCode() {
                return HashUtils.hash(fileUrl, thumbnails,
                        requireAuth, fileSize);
            }

            @Override
            public String toString() {
                // Text form for logging only; nothing here parses it.
                return "ServerSideData{"
                        + ", mFileUrl='" + fileUrl
                        + '\'' + ", mThumbnails='" + thumbnails
                        + '\'' + ", mRequireAuth=" + requireAuth
                        + "', fileSize=" + fileSize
                        + '}';
            }
        }

        private final FileMessage tempMessage;
        private final String data;
        private final String customType;
        private final MentionType mentionType;
        private final List<String> mentionedUserIds;
        private final PushOption pushOption;
        private final List<MetaArray> metaArrays;
        private final Object handler;
        private final Object progressHandler;

        /**
         * Null until a URL is known, either from the URL constructor or from setServerSideData
         * after an upload.
         */
        private ServerSideData serverSideData = null;

        /**
         * URL sends are ready at once: server-side data is set with no thumbnails, no auth and
         * size -1.
         */
        FileMessageData(String url, FileMessage fileMessage, String data, String customType, MentionType mentionType, List<String> mentionedUserIds, PushOption pushOption, List<? extends MetaArray> metaArrays, Object handler, Object progressHandler) {
            this(fileMessage, data, customType, mentionType, mentionedUserIds, pushOption, metaArrays, handler, progressHandler);
            serverSideData = new ServerSideData(url, null, false, -1);
        }

        FileMessageData(FileMessage fileMessage, String data, String customType, MentionType mentionType, List<String> mentionedUserIds, PushOption pushOption, List<? extends MetaArray> metaArrays, Object handler, Object progressHandler) {
            tempMessage = fileMessage;
            this.data = data;
            this.customType = customType;
            this.mentionType = mentionType;
            // Lists are copied so later changes by the caller do not reach the queued send; null
            // stays null and an empty list becomes the shared immutable empty list.
            if (mentionedUserIds == null) {
                this.mentionedUserIds = null;
            } else {
                this.mentionedUserIds = mentionedUserIds.isEmpty() ? Collections.<String>emptyList() : new ArrayList<>(mentionedUserIds);
            }
            this.pushOption = pushOption;
            if (metaArrays == null) {
                this.metaArrays = null;
            } else {
                this.metaArrays = metaArrays.isEmpty() ? Collections.<MetaArray>emptyList() : new ArrayList<MetaArray>(metaArrays);
            }
            this.handler = handler;
            this.progressHandler = progressHandler;
        }

        String getCustomType() {
            return customType;
        }

        String getData() {
            return data;
        }

        /**
         * This and the other server-side getters dereference serverSideData, so they may be called
         * only when hasServerSideData() is true, which processPendingFileQueue checks before
         * sending.
         */
        int getFileSize() {
            return serverSideData.getFileSize();
        }

        String getFileUrl() {
            return serverSideData.getFileUrl();
        }

        Object getHandler() {
            return handler;
        }

        MentionType getMentionType() {
            return mentionType;
        }

        /**
         * Returns a new copy on every call, so callers cannot change the stored list.
         */
        List<String> getMentionedUserIds() {
            if (mentionedUserIds == null) {
                return null;
            } else if (mentionedUserIds.isEmpty()) {
                return Collections.emptyList();
            } else {
                return new ArrayList<>(mentionedUserIds);
            }
        }

        List<MetaArray> getMetaArrays() {
            if (metaArrays == null) {
                return null;
            } else if (metaArrays.isEmpty()) {
                return Collections.emptyList();
            } else {
                return new ArrayList<>(metaArrays);
            }
        }

        Object getProgressHandler() {
            return progressHandler;
        }

        PushOption getPushOption() {
            return pushOption;
        }

        FileMessage getTempMessage() {
            return tempMessage;
        }

        String getThumbnails() {
            return serverSideData.getThumbnails();
        }

        boolean hasServerSideData() {
            return serverSideData != null;
        }

        boolean requiresAuth() {
            return serverSideData.isRequireAuth();
        }

        /**
         * Replaces any earlier data; the File path calls it once, when the upload succeeds.
         */
        void setServerSideData(String url, String thumbnails, boolean requireAuth, int fileSize) {
            serverSideData = new ServerSideData(url, thumbnails, requireAuth, fileSize);
        }

        /**
         * serverSideData is left out, so an entry compares equal before and after its upload
         * finishes, which the queue's remove calls depend on to find it.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof FileMessageData)) return false;
            FileMessageData that = (FileMessageData) o;
            return ObjectUtils.equals(tempMessage, that.tempMessage)
                    && ObjectUtils.equals(data, that.data)
                    && ObjectUtils.equals(customType, that.customType)
                    && mentionType == that.mentionType
                    && ObjectUtils.equals(mentionedUserIds, that.mentionedUserIds)
                    && pushOption == that.pushOption
                    && ObjectUtils.equals(metaArrays, that.metaArrays)
                    && ObjectUtils.equals(handler, that.handler)
                    && ObjectUtils.equals(progressHandler, that.progressHandler);
        }

        @Override
        public int hashCode() {
            // Hashes the same fields equals compares, excluding serverSideData.
            return HashUtils.hash(tempMessage, data, customType, mentionType, mentionedUserIds,
                    pushOption, metaArrays, handler, progressHandler);
        }

        @Override
        public String toString() {
            return "SendFileMessageData{"
                    + "mTempFileMessage=" + tempMessage
                    + ", mData='" + data
                    + '\'' + ", mCustomType='" + customType
                    + '\'' + ", mMentionType=" + mentionType
                    + ", mMentionedUserIds=" + mentionedUserIds
                    + ", mPushNotificationDeliveryOption=" + pushOption
                    + ", mMetaArrays=" + metaArrays
                    + ", mHandler=" + handler
                    + ", mProgressHandler=" + progressHandler
                    + ", serverSideData=" + serverSideData
                    + '}';
        }
    }

    /**
     * FIFO of pending file sends shared by every send on this channel; it also serves as the lock
     * for the check-then-act steps on it.
     */
    private final ConcurrentLinkedQueue<FileMessageData> sendFileMessageDataList = new ConcurrentLinkedQueue<>();

    /**
     * True from the moment an entry is taken off the queue until its completion callback clears
     * it.
     */
    private volatile boolean isSendingFileMessage = false;
}
