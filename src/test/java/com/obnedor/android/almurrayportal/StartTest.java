/*
 * Robolectric tests of the app's start-up, each run after Portal's reset and each signing a user
 * id in through Portal's signIn before checking the resulting MainActivity. A known user gets the
 * feed recycler, and no user or an unknown one makes the activity finish with a toast. A start
 * intent that carries a group channel URL opens the chat fragment instead. The chat test first
 * makes that channel through the Sendbird classes and calls idle, so the channel exists before the
 * activity starts.
 */
package com.obnedor.android.almurrayportal;

import static com.obnedor.android.almurrayportal.Portal.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obnedor.android.almurrayportal.firstPages.userData;
import com.obnedor.android.almurrayportal.groupchannel.GroupChatFragment;
import com.obnedor.android.almurrayportal.groupchannel.groupChatList;
import com.obnedor.android.almurrayportal.main.MainActivity;
import com.obnedor.android.almurrayportal.main.garygram.GaryGramRecycler;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.SendBird;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The start: sign-in as a user of the starting data, then the feed or the chat asked for. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        reset();
    }

    @Test
    public void signsInAndShowsTheFeed() {
        set("feed/-1", "Comments", 1, "Likes", 0, "desc", "Welcome", "postNum", -1, "postURL", "file:/nowhere.jpg",
                "posterName", "Ben Okafor", "posterUID", "uid-ben", "posterURL", "file:/nowhere.png", "team", "North", "type", "Image");
        // The null second argument means no start intent carries a channel URL, so the activity is
        // expected to stay on the feed rather than open a chat.
        MainActivity main = signIn("uid-anna", null).get();
        assertEquals("Anna Reyes", new userData().getFullName());
        assertEquals("sb-anna", new userData().getSendbird());
        RecyclerView feed = (RecyclerView) main.findViewById(R.id.mainRecycler);
        assertTrue(feed.getAdapter() instanceof GaryGramRecycler);
        // Exactly one row is expected: the single post written by set at feed/-1 above.
        assertEquals(1, feed.getChildCount());
        assertEquals(View.VISIBLE, feed.getChildAt(0).getVisibility());
    }

    @Test
    public void finishesWithoutAKnownUser() {
        // Built straight from Robolectric with no sign-in at all, the activity must finish at once
        // and leave the first toast.
        assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
        assertEquals("Nobody is signed in", ShadowToast.getTextOfLatestToast());
        // An id that is not in the starting data takes the other failure path, with its own toast
        // text.
        assertTrue(signIn("uid-nobody", null).get().isFinishing());
        assertEquals("No such user", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void opensTheChatOfTheUrlItWasStartedWith() {
        // The empty callback is enough because only the connection as sb-anna matters:
        // createChannelWithUserIds adds the current user to the member set, so the channel holds
        // her and sb-ben.
        SendBird.connect("sb-anna", (user, e) -> { });
        GroupChannel[] made = new GroupChannel[1];
        GroupChannel.createChannelWithUserIds(Collections.singletonList("sb-ben"), true, (channel, e) -> made[0] = channel);
        // The create handler runs from a posted Runnable, so made[0] is still null until idle lets
        // the pending callbacks run.
        idle();
        // The URL goes in under groupChatList's extra key, which is the value the activity must
        // read to open that chat in chatHost.
        MainActivity main = signIn("uid-anna", new Intent().putExtra(groupChatList.EXTRA_GROUP_CHANNEL_URL, made[0].getUrl())).get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.chatHost).getVisibility());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.chatHost) instanceof GroupChatFragment);
    }
}
