// Stand-in for the Sendbird v3 chat SDK (com.sendbird.android): the SDK's entry point (init, connect/disconnect,
// current user, channel and connection handlers, push token registration). The chat server is the in-process
// SendBirdServer; results arrive on the main thread as with the SDK.
package com.sendbird.android;

import android.content.Context;

public class SendBird {

    public enum ConnectionState { CONNECTING, OPEN, CLOSED }

    public enum PushTokenRegistrationStatus { SUCCESS, PENDING, ERROR }

    public interface ConnectHandler {
        void onConnected(User user, SendBirdException e);
    }

    public interface DisconnectHandler {
        void onDisconnected();
    }

    public interface UserInfoUpdateHandler {
        void onUpdated(SendBirdException e);
    }

    public interface RegisterPushTokenWithStatusHandler {
        void onRegistered(PushTokenRegistrationStatus status, SendBirdException e);
    }

    public interface UnregisterPushTokenHandler {
        void onUnregistered(SendBirdException e);
    }

    /** Hears the events of the channels the connected user is in. */
    public abstract static class ChannelHandler {
        /**
         * The SDK's ChannelHandler has more callbacks than these, such as typing status and
         * members joining or leaving a channel.
         */
        public abstract void onMessageReceived(BaseChannel channel, BaseMessage message);

        public void onMessageUpdated(BaseChannel channel, BaseMessage message) {}

        public void onMessageDeleted(BaseChannel channel, long messageId) {}

        public void onChannelChanged(BaseChannel channel) {}

        public void onReadReceiptUpdated(GroupChannel channel) {}
    }

    public abstract static class ConnectionHandler {
        public abstract void onReconnectStarted();

        public abstract void onReconnectSucceeded();

        public abstract void onReconnectFailed();
    }

    private static volatile String appId;
    private static String pendingPushToken;

    private SendBird() {}

    /**
     * The context is ignored here; the SDK uses it to set itself up.
     */
    public static boolean init(String appId, Context context) {
        if (appId == null || appId.length() == 0) return false;
        SendBird.appId = appId;
        return true;
    }

    /** Connects as the user (created on first connection); a token registered while offline is registered now. */
    public static void connect(final String userId, final ConnectHandler handler) {
        TaskRunner.run(new AsyncCallback<User>() {
            @Override
            public User call() throws SendBirdException {
                if (appId == null) throw new SendBirdException("SendBird instance hasn't been initialized.", 800100);
                if (userId == null || userId.length() == 0) throw new SendBirdException("Invalid arguments.", 800110);
                User user = SendBirdServer.connectUser(userId);
                ChannelManager.opened(user);
                String token = takePendingPushToken();
                if (token != null) SendBirdServer.addPushToken(userId, token);
                return user;
            }

            @Override
            public void onResult(User user, SendBirdException e) {
                if (handler != null) handler.onConnected(user, e);
            }
        });
    }

    public static void disconnect(final DisconnectHandler handler) {
        ChannelManager.closed();
        if (handler != null) ChannelManager.runOnUiThread(handler::onDisconnected);
    }

    public static User getCurrentUser() {
        return ChannelManager.getCurrentUser();
    }

    public static ConnectionState getConnectionState() {
        return ConnectionState.valueOf(ChannelManager.getConnectionState().name());
    }

    public static void updateCurrentUserInfo(final String nickname, final String profileUrl, final UserInfoUpdateHandler handler) {
        TaskRunner.run(new AsyncCallback<User>() {
            @Override
            public User call() throws SendBirdException {
                User user = ChannelManager.getCurrentUser();
                if (user == null) throw new SendBirdException("Connection must be made before you update user information.", 800101);
                User updated = SendBirdServer.updateUser(user.getUserId(), nickname, profileUrl);
                ChannelManager.setCurrentUser(updated);
                return updated;
            }

            @Override
            public void onResult(User user, SendBirdException e) {
                if (handler != null) handler.onUpdated(e);
            }
        });
    }

    /** Handlers are kept by identifier: adding under an identifier in use replaces that handler. */
    public static void addChannelHandler(String identifier, ChannelHandler handler) {
        if (identifier == null || handler == null) return;
        ChannelManager.putChannelHandler(identifier, handler);
    }

    public static void removeChannelHandler(String identifier) {
        ChannelManager.removeChannelHandler(identifier);
    }

    public static void addConnectionHandler(String identifier, ConnectionHandler handler) {
        if (identifier == null || handler == null) return;
        ChannelManager.putConnectionHandler(identifier, handler);
    }

    public static void removeConnectionHandler(String identifier) {
        ChannelManager.removeConnectionHandler(identifier);
    }

    /** SUCCESS when connected; PENDING when not (the token is registered on the next connection). */
    public static void registerPushTokenForCurrentUser(final String token, final RegisterPushTokenWithStatusHandler handler) {
        TaskRunner.run(new AsyncCallback<PushTokenRegistrationStatus>() {
            @Override
            public PushTokenRegistrationStatus call() throws SendBirdException {
                if (token == null || token.length() == 0) throw new SendBirdException("Invalid arguments.", 800110);
                User user = ChannelManager.getCurrentUser();
                if (user == null) {
                    synchronized (SendBird.class) {
                        pendingPushToken = token;
                    }
                    return PushTokenRegistrationStatus.PENDING;
                }
                SendBirdServer.addPushToken(user.getUserId(), token);
                return PushTokenRegistrationStatus.SUCCESS;
            }

            @Override
            public void onResult(PushTokenRegistrationStatus status, SendBirdException e) {
                if (handler != null) handler.onRegistered(e != null ? PushTokenRegistrationStatus.ERROR : status, e);
            }
        });
    }

    public static void unregisterPushTokenForCurrentUser(final String token, final UnregisterPushTokenHandler handler) {
        TaskRunner.run(new AsyncCallback<Void>() {
            @Override
            public Void call() throws SendBirdException {
                User user = ChannelManager.getCurrentUser();
                if (user == null) throw new SendBirdException("Connection must be made.", 800101);
                SendBirdServer.removePushToken(user.getUserId(), token);
                return null;
            }

            @Override
            public void onResult(Void result, SendBirdException e) {
                if (handler != null) handler.onUnregistered(e);
            }
        });
    }

    private static synchronized String takePendingPushToken() {
        String token = pendingPushToken;
        pendingPushToken = null;
        return token;
    }
}
