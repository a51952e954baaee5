// Stand-in for the Sendbird v3 chat SDK (com.sendbird.android): runs AsyncCallback.call() on a worker thread and
// hands its result (or its error as a SendBirdException) to onResult on the main thread.
package com.sendbird.android;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class TaskRunner {
    private TaskRunner() {}

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "SendBird-task");
        t.setDaemon(true);
        return t;
    });

    static <T> void run(final AsyncCallback<T> callback) {
        WORKERS.execute(() -> {
            T result = null;
            SendBirdException error = null;
            try {
                result = callback.call();
            } catch (SendBirdException e) {
                error = e;
            } catch (Exception e) {
                error = new SendBirdException(String.valueOf(e.getMessage()), 800220);
            }
            final T r = result;
            final SendBirdException err = error;
            ChannelManager.runOnUiThread(() -> callback.onResult(r, err));
        });
    }
}
