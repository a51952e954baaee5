// Stand-in for the Sendbird v3 chat SDK (com.sendbird.android): the parameters the channel logic
// (AnalyticsTracker.sendMessage(AdminMessageParams, ...)) reads for a text send. sourceLanguage is the slot the
// channel logic also fills with a message's data (see AnalyticsTracker.sendMessage(String, String, String, ...)).
package com.sendbird.android;

import java.util.List;

public class AdminMessageParams extends MessageParams {
    long operatorId;
    long createdAt;
    String message;
    String sourceLanguage;
    List<String> targetLanguages;

    public AdminMessageParams() {}
}
