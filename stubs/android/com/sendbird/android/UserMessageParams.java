// Stand-in for the Sendbird v3 chat SDK (com.sendbird.android): what a text message send carries.
package com.sendbird.android;

public class UserMessageParams extends MessageParams {
    String message;

    public UserMessageParams() {}

    public UserMessageParams setMessage(String message) {
        this.message = message;
        return this;
    }
}
