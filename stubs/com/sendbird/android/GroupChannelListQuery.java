/* Stand-in for Sendbird's GroupChannelListQuery (see SendBird): the current user's channels, latest activity first. */
package com.sendbird.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Returns every channel of the current user in one call with a null error, where Sendbird's query
 * hands them over in pages by its limit.
 */
public class GroupChannelListQuery {

    public interface GroupChannelListQueryResultHandler {
        void onResult(List<GroupChannel> list, SendBirdException e);
    }

    /** Every channel in one page. */
    public void next(final GroupChannelListQueryResultHandler handler) {
        final List<GroupChannel> mine = new ArrayList<>();
        for (GroupChannel channel : SendBird.channels) {
            if (channel.memberIds.contains(SendBird.currentUserId)) {
                mine.add(channel);
            }
        }
        Collections.sort(mine, new Comparator<GroupChannel>() {
            @Override
            public int compare(GroupChannel a, GroupChannel b) {
                return Long.compare(b.lastActivity, a.lastActivity);
            }
        });
        SendBird.post(new Runnable() {
            @Override
            public void run() {
                handler.onResult(mine, null);
            }
        });
    }
}
