/*
 * Stand-in for Sendbird's GroupChannel (see SendBird): members, messages, and how far each member
 * has read.
 */
package com.sendbird.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class GroupChannel extends BaseChannel {
    final Set<String> memberIds = new LinkedHashSet<>();
    final List<BaseMessage> messages = new ArrayList<>();
    /** How many of the messages each member had when they last marked the channel read. */
    private final Map<String, Integer> read = new HashMap<>();
    private String name = "";
    private String coverUrl;
    long lastActivity = ++SendBird.clock;

    public interface GroupChannelCreateHandler {
        void onResult(GroupChannel groupChannel, SendBirdException e);
    }

    public interface GroupChannelGetHandler {
        void onResult(GroupChannel groupChannel, SendBirdException e);
    }

    public interface GroupChannelLeaveHandler {
        void onResult(SendBirdException e);
    }

    public interface GroupChannelUpdateHandler {
        void onResult(GroupChannel groupChannel, SendBirdException e);
    }

    public interface SendUserMessageHandler {
        void onSent(UserMessage userMessage, SendBirdException e);
    }

    private GroupChannel(String url) {
        super(url);
    }

    /**
     * A channel of the given users and the current user. With distinct, the same set of members
     * gets its existing channel back.
     */
    public static void createChannelWithUserIds(List<String> userIds, boolean distinct, final GroupChannelCreateHandler handler) {
        Set<String> ids = new LinkedHashSet<>(userIds);
        ids.add(SendBird.currentUserId);
        GroupChannel found = null;
        for (GroupChannel channel : SendBird.channels) {
            if (distinct && channel.memberIds.equals(ids)) {
                found = channel;
            }
        }
        if (found == null) {
            found = new GroupChannel("sendbird_group_channel_" + UUID.randomUUID().toString().replace("-", ""));
            found.memberIds.addAll(ids);
            SendBird.channels.add(found);
        }
        final GroupChannel channel = found;
        SendBird.post(new Runnable() {
            @Override
            public void run() {
                handler.onResult(channel, null);
            }
        });
    }

    public static GroupChannelListQuery createMyGroupChannelListQuery() {
        return new GroupChannelListQuery();
    }

    public static void getChannel(final String url, final GroupChannelGetHandler handler) {
        GroupChannel found = null;
        for (GroupChannel channel : SendBird.channels) {
            if (channel.url.equals(url)) {
                found = channel;
            }
        }
        final GroupChannel channel = found;
        SendBird.post(new Runnable() {
            @Override
            public void run() {
                handler.onResult(channel, channel == null ? new SendBirdException("No channel at " + url) : null);
            }
        });
    }

    public String getName() {
        return name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getMemberCount() {
        return memberIds.size();
    }

    public List<Member> getMembers() {
        List<Member> members = new ArrayList<>();
        for (String id : memberIds) {
            members.add(SendBird.user(id));
        }
        return members;
    }

    public BaseMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** Messages from others since the current user last marked the channel read. */
    public int getUnreadMessageCount() {
        Integer from = read.get(SendBird.currentUserId);
        int unread = 0;
        for (BaseMessage message : messages.subList(from == null ? 0 : from, messages.size())) {
            if (!message.getSender().getUserId().equals(SendBird.currentUserId)) {
                unread++;
            }
        }
        return unread;
    }

    public void markAsRead() {
        read.put(SendBird.currentUserId, messages.size());
    }

    public PreviousMessageListQuery createPreviousMessageListQuery() {
        return new PreviousMessageListQuery(this);
    }

    public UserMessage sendUserMessage(String text, final SendUserMessageHandler handler) {
        final UserMessage message = new UserMessage(SendBird.user(SendBird.currentUserId), text);
        messages.add(message);
        lastActivity = ++SendBird.clock;
        SendBird.notifyMembers(this, message, SendBird.currentUserId);
        SendBird.post(new Runnable() {
            @Override
            public void run() {
                handler.onSent(message, null);
            }
        });
        return message;
    }

    public void leave(final GroupChannelLeaveHandler handler) {
        memberIds.remove(SendBird.currentUserId);
        SendBird.post(new Runnable() {
            @Override
            public void run() {
                handler.onResult(null);
            }
        });
    }

    /**
     * The data argument is dropped in this stub, whereas Sendbird stores it as the channel's
     * custom data alongside the name and cover URL.
     */
    public void updateChannel(String name, String coverUrl, String data, final GroupChannelUpdateHandler handler) {
        this.name = name;
        this.coverUrl = coverUrl;
        SendBird.notifyMembers(this, null, SendBird.currentUserId);
        SendBird.post(new Runnable() {
            @Override
            public void run() {
                handler.onResult(GroupChannel.this, null);
            }
        });
    }
}
