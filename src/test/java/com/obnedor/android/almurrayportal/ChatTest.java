/*
 * Robolectric tests of the chat list, chat creation and the chat fragment. Helpers work with the
 * chat service directly: as switches the connected user and nickname, create and send make
 * channels and messages as that user, and myChannels reads back the current user's channels. Each
 * helper ends with idle before returning. The app side is reached through signIn and the chats
 * button, and the assertions read rows of the chat list, the user picker or the message list.
 */
package com.obnedor.android.almurrayportal;

import static com.obnedor.android.almurrayportal.Portal.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnedor.android.almurrayportal.firstPages.userData;
import com.obnedor.android.almurrayportal.groupchannel.GroupChatFragment;
import com.obnedor.android.almurrayportal.groupchannel.createChat;
import com.obnedor.android.almurrayportal.main.MainActivity;
import com.obnedor.android.almurrayportal.utils.DateUtils;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.SendBird;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Chats: the list, its options, creating one and the chat itself. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Before
    public void setUp() {
        reset();
    }

    /** Connects to the chat service as userId, known by nickname. */
    private static void as(String userId, String nickname) {
        // Both callbacks are empty; the test goes on after idle, not on their results.
        SendBird.connect(userId, (user, e) -> { });
        SendBird.updateCurrentUserInfo(nickname, "file:/nowhere.png", e -> { });
        idle();
    }

    /** A channel of the current user and the others. */
    private static GroupChannel create(String... others) {
        // A one-slot array lets the lambda hand the channel out; the slot stays null if the
        // callback has not run.
        GroupChannel[] made = new GroupChannel[1];
        // isDistinct is false, so repeated calls with the same members still make separate
        // channels.
        GroupChannel.createChannelWithUserIds(Arrays.asList(others), false, (channel, e) -> made[0] = channel);
        idle();
        return made[0];
    }

    private static void send(GroupChannel channel, int count) {
        for (int i = 1; i <= count; i++) {
            // Sends "Message 1" up to "Message <count>", so the last one is "Message <count>".
            channel.sendUserMessage("Message " + i, (message, e) -> { });
        }
        idle();
    }

    private static List<GroupChannel> myChannels() {
        List<GroupChannel> mine = new ArrayList<>();
        // Only the first page of the query is read.
        GroupChannel.createMyGroupChannelListQuery().next((list, e) -> mine.addAll(list));
        idle();
        return mine;
    }

    private static RecyclerView chats(MainActivity activity) {
        click(activity.getWindow().getDecorView(), R.id.mainChats);
        return (RecyclerView) activity.findViewById(R.id.chatListRecycler);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTitlesPicturesLastMessagesAndBadges() {
        // Xena is connected first so the pair's title can use her nickname; then me makes three
        // channels: alone, with x, and with x and y.
        String me = user("Chats", false);
        as(me + "-x", "Xena");
        as(me, "Me");
        GroupChannel lonely = create();
        GroupChannel pair = create(me + "-x");
        GroupChannel group = create(me + "-x", me + "-y");
        group.updateChannel("Crew", null, null, (channel, e) -> { });
        // The messages come from x, so they count as unread for me: 3 in the pair and 10 in the
        // group.
        as(me + "-x", "Xena");
        send(pair, 3);
        send(group, 10);
        set("globalvariables/protectedChats", "0", group.getUrl());
        RecyclerView list = chats(signIn(me, null).get());
        // Rows come in the order Crew, Xena, lonely, the same order in which myChannels returns
        // the channels.
        assertEquals(3, list.getAdapter().getItemCount());

        View row = row(list, 0);
        assertEquals("Crew", text(row, R.id.chatListName));
        assertEquals(R.drawable.gchat, shadowOf(((ImageView) row.findViewById(R.id.chatListPic)).getDrawable()).getCreatedFromResId());
        assertEquals("Message 10", text(row, R.id.chatListLast));
        assertEquals(DateUtils.formatDateTime(group.getLastMessage().getCreatedAt()), text(row, R.id.chatListDate));
        // Ten unread messages show as "9+", while the pair's 3 shows as "3".
        assertEquals("9+", text(row, R.id.chatListUnread));
        assertEquals(ContextCompat.getColor(row.getContext(), R.color.protectedRed), ((CardView) row).getCardBackgroundColor().getDefaultColor());
        row.performLongClick();
        // The protected chat's menu offers only Leave Chat and Cancel.
        assertEquals(Arrays.asList("Leave Chat", "Cancel"), Arrays.asList(items().getAdapter().getItem(0), items().getAdapter().getItem(1)));
        assertEquals(2, items().getAdapter().getCount());

        row = row(list, 1);
        // A two-person chat without a name takes the other member's nickname as its title.
        assertEquals("Xena", text(row, R.id.chatListName));
        assertEquals("3", text(row, R.id.chatListUnread));
        assertEquals(ContextCompat.getColor(row.getContext(), R.color.white), ((CardView) row).getCardBackgroundColor().getDefaultColor());

        row = row(list, 2);
        // A chat with no other member gets a fixed title and, having no unread messages, no badge.
        assertEquals("Lonely Chat :(", text(row, R.id.chatListName));
        assertEquals(View.GONE, row.findViewById(R.id.chatListUnread).getVisibility());
        assertEquals(lonely.getUrl(), myChannels().get(2).getUrl());
    }

    @Test
    public void leaveAndRenameChats() {
        String me = user("Chats", false);
        as(me, "Me");
        GroupChannel group = create(me + "-x", me + "-y");
        create(me + "-x");
        // Neither chat has messages; row 0 is the pair and row 1 the group.
        RecyclerView list = chats(signIn(me, null).get());

        row(list, 1).performLongClick();
        choose(0);
        // For the group, option 0 renames; a one-letter name is refused and the channel keeps its
        // empty name.
        type("a", 0);
        assertEquals("Please enter a valid name", ShadowToast.getTextOfLatestToast());
        assertEquals("", group.getName());
        row(list, 1).performLongClick();
        choose(0);
        type("Night shift", 0);
        assertEquals("Night shift", text(row(list, 1), R.id.chatListName));

        // For the pair, option 0 leaves, and its row disappears.
        row(list, 0).performLongClick();
        choose(0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Night shift", text(row(list, 0), R.id.chatListName));
    }

    @Test
    public void createChatWithTeamUsersAndLandInIt() {
        String me = user("Create", false);
        String first = user("Create", false);
        String second = user("Create", false);
        String other = user("Elsewhere", false);
        ActivityController<MainActivity> main = signIn(me, null);
        click(chats(main.get()).getRootView(), R.id.chatListFAB);
        createChat screen = next(main.get(), createChat.class);
        RecyclerView users = (RecyclerView) screen.findViewById(R.id.createChatRecycler);
        // The picker shows only the other users of my team, under the names user gives them;
        // neither me nor the Elsewhere user is visible.
        assertEquals(new HashSet<>(Arrays.asList("User " + first.substring(5), "User " + second.substring(5))), shown(users));

        // Creating with nobody picked is refused with a toast.
        click(screen.getWindow().getDecorView(), R.id.createChatCreate);
        assertEquals("Select users to make a chat", ShadowToast.getTextOfLatestToast());
        List<Integer> visible = new ArrayList<>();
        for (int i = 0; i < users.getAdapter().getItemCount(); i++) {
            if (row(users, i).getVisibility() == View.VISIBLE) {
                visible.add(i);
            }
        }
        // One row reused for both users shows each one's own choice
        RecyclerView.ViewHolder reused = users.getAdapter().createViewHolder(users, 0);
        CheckBox check = (CheckBox) reused.itemView.findViewById(R.id.createChatCheck);
        users.getAdapter().bindViewHolder(reused, visible.get(0));
        check.performClick();
        users.getAdapter().bindViewHolder(reused, visible.get(1));
        assertFalse(check.isChecked());
        check.performClick();
        click(screen.getWindow().getDecorView(), R.id.createChatCreate);
        assertTrue(screen.isFinishing());
        // Once the picker has finished, resuming MainActivity puts the new chat's
        // GroupChatFragment in the chat host.
        main.pause().resume();
        idle();
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.chatHost) instanceof GroupChatFragment);
        // Three members: me and both picked users; the newest channel comes first.
        assertEquals(3, myChannels().get(0).getMemberCount());

        set("users/" + me, "otherTeams", true);
        // With otherTeams now set, signing in again lets the picker show users of other teams.
        MainActivity again = signIn(me, null).get();
        click(chats(again).getRootView(), R.id.chatListFAB);
        screen = next(again, createChat.class);
        users = (RecyclerView) screen.findViewById(R.id.createChatRecycler);
        assertTrue(shown(users).contains("User " + other.substring(5)));
        for (int i = 0; i < users.getAdapter().getItemCount(); i++) {
            View row = row(users, i);
            if (text(row, R.id.createChatName).equals("User " + other.substring(5))) {
                row.findViewById(R.id.createChatCheck).performClick();
            }
        }
        click(screen.getWindow().getDecorView(), R.id.createChatCreate);
        // Only the other-team user was picked, so this chat has two members.
        assertEquals(2, myChannels().get(0).getMemberCount());
    }

    /**
     * Counts only visible rows, since hidden users still have rows in the adapter.
     */
    private static Set<String> shown(RecyclerView users) {
        Set<String> names = new HashSet<>();
        for (int i = 0; i < users.getAdapter().getItemCount(); i++) {
            View row = row(users, i);
            if (row.getVisibility() == View.VISIBLE) {
                names.add(text(row, R.id.createChatName));
            }
        }
        return names;
    }

    @Test
    public void openChatReadsSendsAndClearsUnread() {
        String me = user("Chats", false);
        as(me, "Me");
        GroupChannel pair = create(me + "-x");
        as(me + "-x", "Xena");
        send(pair, 1);
        MainActivity main = signIn(me, null).get();
        View row = row(chats(main), 0);
        // One unread message from x before the chat is opened.
        assertEquals("1", text(row, R.id.chatListUnread));
        click(row, R.id.chatListCard);
        ListView messages = (ListView) main.findViewById(R.id.groupChatMessages);
        assertEquals("Xena: Message 1", messages.getAdapter().getItem(0));

        as(me + "-x", "Xena");
        pair.sendUserMessage("Still there?", (message, e) -> { });
        // Reconnects as me with the full name, the same nickname MainActivity sets, so own
        // messages show under it.
        as(me, new userData().getFullName());
        // While the chat is open, the message from x arrives as the next row.
        assertEquals("Xena: Still there?", messages.getAdapter().getItem(1));

        EditText input = (EditText) main.findViewById(R.id.groupChatInput);
        input.setText("   ");
        click(main.getWindow().getDecorView(), R.id.groupChatSend);
        // Spaces only, so nothing is sent and the count stays 2.
        assertEquals(2, messages.getAdapter().getCount());
        input.setText("Hello back");
        click(main.getWindow().getDecorView(), R.id.groupChatSend);
        assertEquals(new userData().getFullName() + ": Hello back", messages.getAdapter().getItem(2));

        // Going back to the list shows the sent text as the last message and no badge, since
        // opening the chat marked it read.
        main.getSupportFragmentManager().popBackStackImmediate();
        idle();
        row = row((RecyclerView) main.findViewById(R.id.chatListRecycler), 0);
        assertEquals("Hello back", text(row, R.id.chatListLast));
        assertEquals(View.GONE, row.findViewById(R.id.chatListUnread).getVisibility());
    }
}
