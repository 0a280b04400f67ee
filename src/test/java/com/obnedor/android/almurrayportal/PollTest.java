/*
 * Exercises the polls tab under Robolectric against the database tree Portal resets before each
 * test. Polls are seeded with poll() and numbered downward from -1 like feed posts, and polls()
 * switches MainActivity to the polls tab before the list is read. The tests check that a vote is
 * counted once and swaps the row to results, that other teams' polls are hidden, that the owner
 * can reset votes or delete while others can only report, and that UploadPoll writes nothing until
 * the question and both answers are set.
 */
package com.obnedor.android.almurrayportal;

import static com.obnedor.android.almurrayportal.Portal.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obnedor.android.almurrayportal.main.MainActivity;
import com.obnedor.android.almurrayportal.main.polls.UploadPoll;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Polls: voting, the owner's and others' options, creating one. */
@RunWith(RobolectricTestRunner.class)
public class PollTest {

    @Before
    public void setUp() {
        reset();
    }

    /** A poll as UploadPoll writes it. */
    private static void poll(int num, String posterUid, String team) {
        set("poll/" + num, "pollNum", num, "posterID", "1", "posterName", posterUid, "posterUID", posterUid,
                "posterURL", "file:/nowhere.png", "question", "Lunch?", "team", team, "totalVotes", 0,
                "vote1", "Pizza", "vote1Votes", 0, "vote2", "Soup", "vote2Votes", 0);
    }

    private static RecyclerView polls(MainActivity activity) {
        // Clicking the polls tab reuses the same mainRecycler, so the list must be read after the
        // click and idle.
        click(activity.getWindow().getDecorView(), R.id.mainPolls);
        return (RecyclerView) activity.findViewById(R.id.mainRecycler);
    }

    @Test
    public void votingShowsResultsAndOtherTeamsAreHidden() {
        poll(-2, "uid-ben", "North");
        poll(-1, "uid-cara", "South");
        RecyclerView list = polls(signIn("uid-anna", null).get());
        View row = row(list, 0);
        assertEquals("Lunch?", ((TextView) row.findViewById(R.id.pollQuestion)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.pollVoteView).getVisibility());
        assertEquals(View.GONE, row(list, 1).getVisibility());

        // The first click is not followed by idle, then click() clicks again and idles, and
        // vote1Votes is still 1, so a repeated click on the same choice counts once.
        row.findViewById(R.id.pollVote1).performClick();
        click(row, R.id.pollVote1);
        assertEquals("vote1", get("poll/-2/votesList/uid-anna", String.class));
        assertEquals(1L, (long) get("poll/-2/vote1Votes", Long.class));
        assertEquals(1L, (long) get("poll/-2/totalVotes", Long.class));
        // The row is bound again to read the state after the vote: the voting view is hidden, the
        // results view is shown, and the result text carries the count.
        row = row(list, 0);
        assertEquals(View.GONE, row.findViewById(R.id.pollVoteView).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.pollResultsView).getVisibility());
        assertEquals("Pizza votes: 1", ((TextView) row.findViewById(R.id.pollResult1)).getText().toString());
    }

    @Test
    public void ownerResetsAndDeletesOthersReport() {
        poll(-2, "uid-anna", "North");
        set("poll/-2", "votesList/uid-ben", "vote2", "vote2Votes", 1, "totalVotes", 1);
        poll(-1, "uid-ben", "North");
        RecyclerView list = polls(signIn("uid-anna", null).get());
        click(row(list, 0), R.id.pollPostOpts);
        // For the owner, item 1 clears votesList and sets the counts back to 0, and item 2 deletes
        // the poll.
        choose(1);
        assertTrue(gone("poll/-2/votesList"));
        assertEquals(0L, (long) get("poll/-2/vote2Votes", Long.class));
        assertEquals(0L, (long) get("poll/-2/totalVotes", Long.class));

        click(row(list, 0), R.id.pollPostOpts);
        choose(2);
        assertTrue(gone("poll/-2"));

        // Once -2 is deleted, row 0 is uid-ben's poll, whose options dialog has only two items;
        // item 1 then leads to the reasons, where item 3 is Breaks Feed.
        click(row(list, 0), R.id.pollPostOpts);
        assertEquals(2, items().getAdapter().getCount());
        choose(1);
        choose(3);
        // reset() set lastReport to 0, so this first report is number 1.
        assertEquals("Breaks Feed", get("reported/1/reason", String.class));
        assertEquals("poll", get("reported/1/type", String.class));
        assertEquals(-1L, (long) get("reported/1/aditlog", Long.class));
        assertEquals(1L, (long) get("reported/lastReport", Long.class));
    }

    @Test
    public void createPollOnlyWhenComplete() {
        MainActivity main = signIn("uid-anna", null).get();
        polls(main);
        main.findViewById(R.id.mainNew).performClick();
        // Built through a controller rather than next() so the test can pause and resume the same
        // activity later.
        ActivityController<UploadPoll> controller = Robolectric.buildActivity(UploadPoll.class, shadowOf(main).getNextStartedActivity()).setup();
        idle();
        UploadPoll upload = controller.get();
        upload.findViewById(R.id.setPollQuestion).performClick();
        type("Team dinner where?", 1);
        upload.findViewById(R.id.setVote1).performClick();
        type("Thai", 1);
        // With only one answer set, uploading shows a dialog with an OK item and writes nothing
        // under poll.
        click(upload.getWindow().getDecorView(), R.id.pollUpload);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("OK", items().getAdapter().getItem(0));
        assertTrue(gone("poll"));

        // The question and the first answer typed before the pause and resume must survive, since
        // only the second answer is typed afterwards.
        controller.pause().resume();
        idle();
        upload.findViewById(R.id.setVote2).performClick();
        type("Tapas", 1);
        click(upload.getWindow().getDecorView(), R.id.pollUpload);
        assertEquals(-1L, (long) get("globalvariables/lastPoll", Long.class));
        assertEquals("Team dinner where?", get("poll/-1/question", String.class));
        assertEquals("Thai", get("poll/-1/vote1", String.class));
        assertEquals("Tapas", get("poll/-1/vote2", String.class));
        assertEquals("uid-anna", get("poll/-1/posterUID", String.class));
        assertTrue(upload.isFinishing());
        // Going back to the polls tab in the main activity shows the new poll as row 0.
        assertEquals("Team dinner where?", ((TextView) row(polls(main), 0).findViewById(R.id.pollQuestion)).getText().toString());
    }
}
