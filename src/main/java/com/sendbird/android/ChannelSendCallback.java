/*
 * Socket-command listener for file message sends: it holds the pending FileMessage and the
 * Object-typed handler and progress handler, and hands every result to a SendResultRunnable posted
 * through ChannelManager.runOnUiThread.
 */
package com.sendbird.android;

class ChannelSendCallback implements MessageRequest.MessageRequestListener {
    final FileMessage fileMessage;
    final Object handler;
    final Object progressHandler;
    final AnalyticsTracker tracker;

    ChannelSendCallback(final AnalyticsTracker tracker, final FileMessage fileMessage, final Object handler, final Object progressHandler) {
        this.tracker = tracker;
        this.fileMessage = fileMessage;
        this.handler = handler;
        this.progressHandler = progressHandler;
    }

    @Override
    public void onResult(final MessageRequest request, final SendBirdException e) {
        ChannelManager.runOnUiThread(new SendResultRunnable(this, e, request));
    }
}
