/*
 * Stand-in for the Sendbird chat SDK (com.sendbird.sdk:sendbird-android-sdk), which is not served
 * here and whose servers can't be reached: a small chat service in this process. Users are known
 * by id, channels keep their members and messages, and every handler is called later on the main
 * thread, as the real SDK does.
 */
package com.sendbird.android;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SendBird {
    static final Map<String, Member> users = new HashMap<>();
    static final List<GroupChannel> channels = new ArrayList<>();
    /** Channel handlers by identifier, each with the id of the user connected when it was added. */
    private static final Map<String, Object[]> handlers = new LinkedHashMap<>();
    private static final Handler main = new Handler(Looper.getMainLooper());
    static String currentUserId;
    /** Orders channels by their latest activity. */
    static long clock;

    public interface ConnectHandler {
        void onConnected(User user, SendBirdException e);
    }

    public interface UserInfoUpdateHandler {
        void onUpdated(SendBirdException e);
    }

    public abstract static class ChannelHandler {
        public abstract void onMessageReceived(BaseChannel channel, BaseMessage message);

        public void onChannelChanged(BaseChannel channel) {
        }

        public void onChannelDeleted(String channelUrl, BaseChannel.ChannelType channelType) {
        }
    }

    /** Makes userId the current user, known from then on. */
    public static void connect(String userId, final ConnectHandler handler) {
        currentUserId = userId;
        final User user = user(userId);
        post(new Runnable() {
            @Override
            public void run() {
                handler.onConnected(user, null);
            }
        });
    }

    public static void updateCurrentUserInfo(String nickname, String profileUrl, final UserInfoUpdateHandler handler) {
        Member user = user(currentUserId);
        user.nickname = nickname;
        user.profileUrl = profileUrl;
        post(new Runnable() {
            @Override
            public void run() {
                handler.onUpdated(null);
            }
        });
    }

    public static void addChannelHandler(String identifier, ChannelHandler handler) {
        handlers.put(identifier, new Object[]{currentUserId, handler});
    }

    public static void removeChannelHandler(String identifier) {
        handlers.remove(identifier);
    }

    static Member user(String userId) {
        if (!users.containsKey(userId)) {
            users.put(userId, new Member(userId));
        }
        return users.get(userId);
    }

    static void post(Runnable runnable) {
        main.post(runnable);
    }

    /** Tells the handlers of the channel's members, but not those of the user who caused it. */
    static void notifyMembers(final GroupChannel channel, final BaseMessage message, String causedBy) {
        for (Object[] entry : handlers.values()) {
            final ChannelHandler handler = (ChannelHandler) entry[1];
            if (channel.memberIds.contains(entry[0]) && (message == null || !entry[0].equals(causedBy))) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (message == null) {
                            handler.onChannelChanged(channel);
                        } else {
                            handler.onMessageReceived(channel, message);
                        }
                    }
                });
            }
        }
    }
}
