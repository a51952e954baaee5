// Stand-in for the Sendbird v3 chat SDK (com.sendbird.android): a task run by TaskRunner; call() runs on a
// worker thread, onResult on the main thread.
package com.sendbird.android;

interface AsyncCallback<T> {
    T call() throws Exception;

    void onResult(T result, SendBirdException e);
}
