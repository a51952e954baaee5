// Stand-in for the Sendbird v3 chat SDK (com.sendbird.android): pages through a channel's messages from the newest
// back, through the channel logic's getMessages (AnalyticsTracker).
package com.sendbird.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PreviousMessageListQuery {

    public interface MessageListQueryResult {
        void onResult(List<BaseMessage> messages, SendBirdException e);
    }

    private final BaseChannel channel;
    private long oldestTimestamp = Long.MAX_VALUE;
    private boolean hasMore = true;

    PreviousMessageListQuery(BaseChannel channel) {
        this.channel = channel;
    }

    public boolean hasMore() {
        return hasMore;
    }

    /** The next (older) page of at most limit messages; reverse gives it newest first. */
    public void load(final int limit, final boolean reverse, final MessageListQueryResult handler) {
        if (!hasMore) {
            if (handler != null) ChannelManager.runOnUiThread(() -> handler.onResult(new ArrayList<>(), null));
            return;
        }
        channel.getMessages(oldestTimestamp, false, limit, false, AnalyticsTracker.MessageTypeFilter.ALL, null, (messages, e) -> {
            if (e == null) {
                if (!messages.isEmpty()) oldestTimestamp = messages.get(0).getCreatedAt();
                hasMore = messages.size() >= limit;
                if (reverse) Collections.reverse(messages);
            }
            if (handler != null) handler.onResult(messages, e);
        });
    }
}
