/*
 * Delivers the outcome of an admin message send to the handler held by a ChannelFileCallback. On
 * error it reports a FAILED copy of the pending message carrying the error code, leaving the
 * pending object itself unchanged; on success it reports the message rebuilt from the request,
 * marked SUCCEEDED. Nothing is reported when no handler was given.
 */
package com.sendbird.android;

class FileResultRunnable implements Runnable {
    final ChannelFileCallback callback;
    final SendBirdException e;
    final MessageRequest request;

    @Override
    public void run() {
        if (e != null) {
            if (callback.handler != null) {
                AdminMessage tempAdminMessage = (AdminMessage) BaseMessage.copy(callback.adminMessage);

                if (tempAdminMessage != null) {
                    tempAdminMessage.setSendingStatus(BaseMessage.MessageStatus.FAILED);
                    tempAdminMessage.errorCode = e.getCode();
                }
                callback.handler.onResult(tempAdminMessage, e);
            }
        } else {
            if (callback.handler != null) {
                AdminMessage adminMessage = (AdminMessage) BaseMessage.fromRequest(request);
                if (adminMessage != null) {
                    adminMessage.setSendingStatus(BaseMessage.MessageStatus.SUCCEEDED);
                }
                callback.handler.onResult(adminMessage, null);
            }
        }
    }

    FileResultRunnable(ChannelFileCallback callback, SendBirdException e, MessageRequest request) {
        this.callback = callback;
        this.e = e;
        this.request = request;
    }
}
