/* Stand-in for Sendbird's PreviousMessageListQuery (see SendBird): a channel's latest messages. */
package com.sendbird.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each load gives the same latest messages again, where Sendbird's query goes on from the oldest
 * message it already loaded.
 */
public class PreviousMessageListQuery {
    private final GroupChannel channel;

    public interface MessageListQueryResult {
        void onResult(List<BaseMessage> messages, SendBirdException e);
    }

    PreviousMessageListQuery(GroupChannel channel) {
        this.channel = channel;
    }

    /** The last limit messages, oldest first unless reverse. */
    public void load(int limit, boolean reverse, final MessageListQueryResult handler) {
        int size = channel.messages.size();
        final List<BaseMessage> page = new ArrayList<>(channel.messages.subList(Math.max(0, size - limit), size));
        if (reverse) {
            Collections.reverse(page);
        }
        SendBird.post(new Runnable() {
            @Override
            public void run() {
                handler.onResult(page, null);
            }
        });
    }
}
