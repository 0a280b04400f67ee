/*
 * Exercises the feed screen under Robolectric against the shared database tree that Portal resets
 * before each test. Each test seeds posts with post(), signs a user in so MainActivity opens, then
 * drives rows, option dialogs and child activities through Portal's helpers and reads results back
 * with get() and gone(). Post numbers are negative, and lastPost counts down from 0, so the newest
 * post is -1, then -2. The tests pin team filtering, the compact layout, likes, deleting and
 * reporting, comments, and publishing image and video posts, including after recreation and a
 * failed upload.
 */
package com.obnedor.android.almurrayportal;

import static com.obnedor.android.almurrayportal.Portal.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnedor.android.almurrayportal.main.MainActivity;
import com.obnedor.android.almurrayportal.main.garygram.UploadGaryGram;
import com.obnedor.android.almurrayportal.main.garygram.ggCommentsView;

import net.alhazmy13.mediapicker.Image.ImagePicker;
import net.alhazmy13.mediapicker.Video.VideoPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The feed: list, likes, options, comments and publishing. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @Before
    public void setUp() {
        reset();
    }

    /** A feed post as UploadGaryGram writes it. */
    private static void post(int num, String posterUid, String team) {
        set("feed/" + num, "Comments", 1, "Likes", 0, "desc", "Post " + num, "lastLike", 0, "postNum", num,
                "postURL", "file:/nowhere.jpg", "posterName", posterUid, "posterUID", posterUid,
                "posterURL", "file:/nowhere.png", "team", team, "type", "Image");
    }

    private static RecyclerView feed(MainActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.mainRecycler);
    }

    @Test
    public void feedHidesOtherTeamsUnlessAllowedAndTurnsCompact() {
        // Two teams: uid-anna is expected to see only the North post, because the South row is
        // bound but hidden as GONE rather than dropped from the adapter, so the count stays 2.
        post(-2, "uid-ben", "North");
        post(-1, "uid-cara", "South");
        MainActivity activity = signIn("uid-anna", null).get();
        RecyclerView list = feed(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals("Post -2", ((TextView) first.findViewById(R.id.garyGramDesc)).getText().toString());
        assertEquals("Likes: 0", ((TextView) first.findViewById(R.id.garyGramLikesText)).getText().toString());
        assertEquals(View.GONE, row(list, 1).getVisibility());

        // The adapter is kept to show that the compact menu item installs a new adapter rather
        // than changing the old one.
        RecyclerView.Adapter before = list.getAdapter();
        shadowOf(activity).clickMenuItem(R.id.compactFeed);
        idle();
        assertNotSame(before, list.getAdapter());
        float density = activity.getResources().getDisplayMetrics().density;
        // The compact image height is 120 dp converted to pixels and rounded; at a density of 2.0
        // that is 240.
        assertEquals(Math.round(120 * density), row(list, 0).findViewById(R.id.garyGramImage).getLayoutParams().height);

        // A new North user created with otherTeams true gets a fresh MainActivity, and the South
        // row at position 1 is then visible.
        assertEquals(View.VISIBLE, row(feed(signIn(user("North", true), null).get()), 1).getVisibility());
    }

    @Test
    public void likeThenUnlike() {
        post(-1, "uid-ben", "North");
        View row = row(feed(signIn("uid-anna", null).get()), 0);
        ImageButton like = (ImageButton) row.findViewById(R.id.garyGramLike);
        assertEquals(R.drawable.ic_unliked, shadowOf(like.getDrawable()).getCreatedFromResId());

        click(row, R.id.garyGramLike);
        // Likes are keyed by the liker's full name, not the uid, and the test expects lastLike to
        // follow the Likes count both up and down.
        assertEquals("Anna Reyes", get("feed/-1/likeList/Anna Reyes", String.class));
        assertEquals(1L, (long) get("feed/-1/Likes", Long.class));
        assertEquals(1L, (long) get("feed/-1/lastLike", Long.class));
        assertEquals(R.drawable.ic_liked, shadowOf(like.getDrawable()).getCreatedFromResId());

        click(row, R.id.garyGramLike);
        assertNull(get("feed/-1/likeList/Anna Reyes", String.class));
        assertEquals(0L, (long) get("feed/-1/Likes", Long.class));
        assertEquals(0L, (long) get("feed/-1/lastLike", Long.class));
        assertEquals(R.drawable.ic_unliked, shadowOf(like.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void deleteOwnPostAndReportAnother() {
        post(-2, "uid-anna", "North");
        post(-1, "uid-ben", "North");
        RecyclerView list = feed(signIn("uid-anna", null).get());
        click(row(list, 0), R.id.garyGramPostOptionsButton);
        // Item 1 of the own-post options dialog deletes the post and the adapter shrinks to the
        // remaining post.
        choose(1);
        assertTrue(gone("feed/-2"));
        assertEquals(1, list.getAdapter().getItemCount());

        set("reported", "lastReport", 4);
        click(row(list, 0), R.id.garyGramPostOptionsButton);
        // On another user's post, item 1 of the options dialog is Report Post; the second choose
        // picks reason 3 from the follow-up dialog.
        assertEquals("Report Post", items().getAdapter().getItem(1));
        choose(1);
        choose(3);
        assertEquals("Breaks GG", get("reported/5/reason", String.class));
        assertEquals("Anna Reyes", get("reported/5/reporter", String.class));
        assertEquals("post", get("reported/5/type", String.class));
        // The report stores the post number under aditlog, here -1.
        assertEquals(-1L, (long) get("reported/5/aditlog", Long.class));
        assertEquals(5L, (long) get("reported/lastReport", Long.class));
    }

    @Test
    public void commentsShowAndAddOne() {
        post(-1, "uid-ben", "North");
        set("feed/-1/commentList/1", "comment", "First!", "commenterName", "Ben Okafor", "commenterurl", "file:/nowhere.png", "date", "01/12/26");
        MainActivity main = signIn("uid-anna", null).get();
        click(row(feed(main), 0), R.id.garyGramComment);
        ggCommentsView activity = next(main, ggCommentsView.class);
        RecyclerView comments = (RecyclerView) activity.findViewById(R.id.ggCommentRecycler);
        assertEquals("First!", ((TextView) row(comments, 0).findViewById(R.id.ggComment)).getText().toString());

        activity.findViewById(R.id.ggCommentUpload).performClick();
        // A one-character comment is rejected with a toast and no commentList/2 is written.
        type("a", 1);
        assertEquals("Please enter a valid comment", ShadowToast.getTextOfLatestToast());
        assertTrue(gone("feed/-1/commentList/2"));

        activity.findViewById(R.id.ggCommentUpload).performClick();
        // Surrounding spaces are trimmed before saving, the Comments count goes from 1 to 2, and
        // the open list picks up the new row.
        type(" Nice shot ", 1);
        assertEquals("Nice shot", get("feed/-1/commentList/2/comment", String.class));
        assertEquals("Anna Reyes", get("feed/-1/commentList/2/commenterName", String.class));
        assertEquals(2L, (long) get("feed/-1/Comments", Long.class));
        assertEquals(2, comments.getAdapter().getItemCount());
    }

    @Test
    public void publishImageAndVideoPosts() throws Exception {
        MainActivity main = signIn("uid-anna", null).get();
        main.findViewById(R.id.mainNew).performClick();
        UploadGaryGram upload = next(main, UploadGaryGram.class);
        click(upload.getWindow().getDecorView(), R.id.uploadGGAdd);
        choose(1);
        // A 4100 by 10 picture comes back as a 4090 by 10 preview, so the width is reduced while
        // the height is kept.
        pick(upload, ImagePicker.EXTRA_IMAGE_PATH, picture(4100, 10));
        Bitmap preview = ((BitmapDrawable) ((ImageView) upload.findViewById(R.id.uploadGGImage)).getDrawable()).getBitmap();
        assertEquals("4090x10", preview.getWidth() + "x" + preview.getHeight());
        // Posting with a picture but no description shows a toast and writes nothing under feed.
        click(upload.getWindow().getDecorView(), R.id.uploadGGPost);
        assertEquals("Please upload a post and set a description", ShadowToast.getTextOfLatestToast());
        assertTrue(gone("feed"));

        upload.findViewById(R.id.uploadGGAddDesc).performClick();
        type("Team lunch", 1);
        click(upload.getWindow().getDecorView(), R.id.uploadGGPost);
        // The first post takes number -1, and the description is also saved as comment 1, matching
        // the shape post() seeds.
        assertEquals(-1L, (long) get("globalvariables/lastPost", Long.class));
        assertEquals("Image", get("feed/-1/type", String.class));
        assertEquals("Team lunch", get("feed/-1/desc", String.class));
        assertEquals("Team lunch", get("feed/-1/commentList/1/comment", String.class));
        assertEquals("North", get("feed/-1/team", String.class));
        // postURL parses as a file URI whose file exists, and the upload activity finishes after
        // posting.
        assertTrue(new File(android.net.Uri.parse(get("feed/-1/postURL", String.class)).getPath()).exists());
        assertTrue(upload.isFinishing());

        // Eight bytes stand in for a video so the uploaded file's length can be checked
        // afterwards.
        File video = File.createTempFile("picked", ".mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        upload = start(UploadGaryGram.class, new Intent());
        click(upload.getWindow().getDecorView(), R.id.uploadGGAdd);
        choose(2);
        pick(upload, VideoPicker.EXTRA_VIDEO_PATH, video);
        // Opening the image picker and cancelling it must keep the video already picked, so the
        // post is still typed Video.
        click(upload.getWindow().getDecorView(), R.id.uploadGGAdd);
        choose(1);
        pick(upload, ImagePicker.EXTRA_IMAGE_PATH, null);
        upload.findViewById(R.id.uploadGGAddDesc).performClick();
        type("Match day", 1);
        click(upload.getWindow().getDecorView(), R.id.uploadGGPost);
        assertEquals("Video", get("feed/-2/type", String.class));
        assertEquals(-2L, (long) get("feed/-2/postNum", Long.class));
        // The stored video file has the same 8 bytes as the picked one, and the counter moved on
        // to -2.
        assertEquals(8, new File(android.net.Uri.parse(get("feed/-2/postURL", String.class)).getPath()).length());
    }

    @Test
    public void recreatedAndFailedUploadsCarryOn() throws Exception {
        signIn("uid-anna", null);
        // Recreated while the picker was open: the result comes before onResume
        ActivityController<UploadGaryGram> controller = Robolectric.buildActivity(UploadGaryGram.class).create().start();
        // The picker result arrives between start and resume, the order seen after recreation, and
        // must still be kept.
        shadowOf(controller.get()).callOnActivityResult(ImagePicker.IMAGE_PICKER_REQUEST_CODE, Activity.RESULT_OK, picked(ImagePicker.EXTRA_IMAGE_PATH, picture(8, 6)));
        UploadGaryGram upload = controller.resume().get();
        idle();
        upload.findViewById(R.id.uploadGGAddDesc).performClick();
        type("Team lunch", 1);
        // offline() points java.io.tmpdir at a plain file so the upload's writes fail; the test
        // expects an error toast, the Post button enabled again and nothing under feed.
        offline(upload.getWindow().getDecorView(), R.id.uploadGGPost);
        assertEquals("An error occurred whilst uploading this post", ShadowToast.getTextOfLatestToast());
        assertTrue(upload.findViewById(R.id.uploadGGPost).isEnabled());
        assertTrue(gone("feed"));
        // A second click with normal storage succeeds with the description typed before the
        // failure.
        click(upload.getWindow().getDecorView(), R.id.uploadGGPost);
        assertEquals("Team lunch", get("feed/-1/desc", String.class));
    }

    @Test
    public void reusedRowTakesItsOwnLikeState() {
        post(-2, "uid-ben", "North");
        post(-1, "uid-ben", "North");
        set("feed/-2", "Likes", 1, "likeList/Anna Reyes", "Anna Reyes");
        RecyclerView list = feed(signIn("uid-anna", null).get());
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 0);
        // Rebinding the same holder to position 1 must replace the like state from position 0;
        // otherwise the click would unlike post -1 instead of liking it.
        adapter.bindViewHolder(holder, 1);
        idle();
        click(holder.itemView, R.id.garyGramLike);
        assertEquals(1L, (long) get("feed/-1/Likes", Long.class));
        assertEquals("Anna Reyes", get("feed/-1/likeList/Anna Reyes", String.class));
    }
}
