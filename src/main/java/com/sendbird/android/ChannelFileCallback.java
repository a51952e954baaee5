/*
 * Socket-command listener for admin message sends: it keeps the channel, the caller's handler and
 * the pending AdminMessage, and on every result posts a FileResultRunnable through runOnUiThread
 * to report it.
 */
package com.sendbird.android;

class ChannelFileCallback implements MessageRequest.MessageRequestListener {
    final AdminMessage adminMessage;
    final AnalyticsTracker tracker;
    final AnalyticsTracker.BaseMessageHandler handler;

    ChannelFileCallback(final AnalyticsTracker tracker, final AnalyticsTracker.BaseMessageHandler handler, final AdminMessage adminMessage) {
        this.tracker = tracker;
        this.handler = handler;
        this.adminMessage = adminMessage;
    }

    @Override
    public void onResult(final MessageRequest request, final SendBirdException e) {
        ChannelManager.runOnUiThread(new FileResultRunnable(this, e, request));
    }
}
