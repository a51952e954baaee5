// Stand-in for the Sendbird v3 chat SDK (com.sendbird.android): an open channel, which the channel logic
// (AnalyticsTracker.loadChannel) fetches by URL like a group channel.
package com.sendbird.android;

import com.google.gson.JsonElement;

public class OpenChannel extends BaseChannel {

    public interface OpenChannelHandler {
        void onResult(OpenChannel openChannel, SendBirdException e);
    }

    OpenChannel(JsonElement json) {
        super(json);
    }

    public static void getChannel(String channelUrl, OpenChannelHandler handler) {
        fetch(channelUrl, false, handler);
    }

    public static void getChannelWithoutCache(String channelUrl, OpenChannelHandler handler) {
        fetch(channelUrl, true, handler);
    }

    private static void fetch(final String channelUrl, final boolean withoutCache, final OpenChannelHandler handler) {
        TaskRunner.run(new AsyncCallback<OpenChannel>() {
            @Override
            public OpenChannel call() throws SendBirdException {
                return (OpenChannel) ChannelManager.loadChannel(channelUrl, ChannelType.OPEN, withoutCache);
            }

            @Override
            public void onResult(OpenChannel channel, SendBirdException e) {
                if (handler != null) handler.onResult(channel, e);
            }
        });
    }

    @Override
    Member.Role getMyRole() {
        User user = ChannelManager.getCurrentUser();
        return user == null ? Member.Role.NONE : SendBirdServer.roleOf(getUrl(), user.getUserId());
    }
}
