// Stand-in for the Sendbird v3 chat SDK (com.sendbird.android): a group channel (members, unread counts, read
// receipts). Members, counts and receipts are read from the chat server's current state (SendBirdServer).
package com.sendbird.android;

import com.google.gson.JsonElement;

import java.util.List;

public class GroupChannel extends BaseChannel {

    public interface GroupChannelHandler {
        void onResult(GroupChannel groupChannel, SendBirdException e);
    }

    GroupChannel(JsonElement json) {
        super(json);
    }

    /** The channel (cached after the first fetch) on the main thread; needs a connected member. */
    public static void getChannel(String channelUrl, GroupChannelHandler handler) {
        fetch(channelUrl, false, handler);
    }

    public static void getChannelWithoutCache(String channelUrl, GroupChannelHandler handler) {
        fetch(channelUrl, true, handler);
    }

    private static void fetch(final String channelUrl, final boolean withoutCache, final GroupChannelHandler handler) {
        TaskRunner.run(new AsyncCallback<GroupChannel>() {
            @Override
            public GroupChannel call() throws SendBirdException {
                return (GroupChannel) ChannelManager.loadChannel(channelUrl, ChannelType.GROUP, withoutCache);
            }

            @Override
            public void onResult(GroupChannel channel, SendBirdException e) {
                if (handler != null) handler.onResult(channel, e);
            }
        });
    }

    public List<Member> getMembers() {
        return SendBirdServer.members(getUrl());
    }

    /** Messages by others that the current user has not read. */
    public int getUnreadMessageCount() {
        User user = ChannelManager.getCurrentUser();
        return user == null ? 0 : SendBirdServer.unreadCount(getUrl(), user.getUserId());
    }

    /** The number of members, other than its sender, who have not read the message (0: read by all). */
    public int getReadReceipt(BaseMessage message) {
        return SendBirdServer.unreadMemberCount(getUrl(), message);
    }

    public int getUnreadMemberCount(BaseMessage message) {
        return getReadReceipt(message);
    }

    /** The current user has read every message of the channel. */
    public void markAsRead() {
        User user = ChannelManager.getCurrentUser();
        if (user != null) SendBirdServer.markRead(getUrl(), user.getUserId());
    }

    @Override
    Member.Role getMyRole() {
        User user = ChannelManager.getCurrentUser();
        return user == null ? Member.Role.NONE : SendBirdServer.roleOf(getUrl(), user.getUserId());
    }
}
