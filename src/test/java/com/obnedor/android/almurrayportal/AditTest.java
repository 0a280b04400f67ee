/*
 * Robolectric tests of the ADIT log screens. Each test seeds database records with set, opens
 * MainActivity through signIn and the ADIT button, acts through clicks and dialog choices, and
 * checks the resulting views and database values with get. Every log is written before signIn, so
 * the list already holds it when it is built. Log numbers are negative: the assertions on
 * globalvariables/lastAdit show uploads counting down from 0.
 */
package com.obnedor.android.almurrayportal;

import static com.obnedor.android.almurrayportal.Portal.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnedor.android.almurrayportal.main.MainActivity;
import com.obnedor.android.almurrayportal.main.adits.FullScreenAdit;
import com.obnedor.android.almurrayportal.main.adits.UploadAditLog;

import net.alhazmy13.mediapicker.Image.ImagePicker;
import net.alhazmy13.mediapicker.Video.VideoPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

/** ADIT logs: the 24-hour list, full screen, options and publishing. */
@RunWith(RobolectricTestRunner.class)
public class AditTest {

    @Before
    public void setUp() {
        reset();
        // DateUtils reads Robolectric's clock; the logs carry real times
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /** A log as UploadAditLog writes it, posted hoursAgo. */
    private static void log(int num, String posterUid, String team, long hoursAgo, String type) {
        set("aditlog/" + num, "aditNum", num, "postCaption", "Caption " + num, "postURL", "file:/nowhere.jpg",
                "posterID", "1", "posterName", posterUid, "posterUID", posterUid, "team", team,
                "thumbnail", "file:/nowhere.jpg", "timestamp", System.currentTimeMillis() - hoursAgo * DateUtils.HOUR_IN_MILLIS, "type", type, "views", 4);
    }

    /**
     * Switches MainActivity to the ADIT section; that list shares the main RecyclerView with the
     * feed and polls.
     */
    private static RecyclerView logs(MainActivity activity) {
        click(activity.getWindow().getDecorView(), R.id.mainAdits);
        return (RecyclerView) activity.findViewById(R.id.mainRecycler);
    }

    @Test
    public void listHidesOldAndOtherTeamsLogs() {
        // Keys that parse as integers sort numerically, so the rows come -3, -2, -1: a North log
        // two hours old, a North log 25 hours old, and a South log from an hour ago.
        log(-3, "uid-ben", "North", 2, "Image");
        log(-2, "uid-ben", "North", 25, "Image");
        log(-1, "uid-cara", "South", 1, "Image");
        RecyclerView list = logs(signIn("uid-anna", null).get());
        View recent = row(list, 0);
        assertEquals(View.VISIBLE, recent.getVisibility());
        // The time text is relative to the clock set in setUp, so 2 hours before now reads "2
        // hours ago".
        assertEquals("2 hours ago", ((TextView) recent.findViewById(R.id.aditTime)).getText().toString());
        // Older than 24 hours, so the row stays but is hidden.
        assertEquals(View.GONE, row(list, 1).getVisibility());
        // Hidden although only an hour old, so here it is the team that hides it.
        assertEquals(View.GONE, row(list, 2).getVisibility());
    }

    @Test
    public void fullScreenCountsAViewAndShowsTheLog() {
        log(-2, "uid-ben", "North", 1, "Video");
        log(-1, "uid-ben", "North", 1, "Image");
        MainActivity main = signIn("uid-anna", null).get();
        RecyclerView list = logs(main);
        // Row 1 is the image log -1; its views go from the 4 that log writes to 5 once the full
        // screen opens.
        click(row(list, 1), R.id.aditCard);
        FullScreenAdit image = next(main, FullScreenAdit.class);
        assertEquals(5L, (long) get("aditlog/-1/views", Long.class));
        TextView caption = (TextView) image.findViewById(R.id.aditLogCaption);
        assertEquals(View.VISIBLE, caption.getVisibility());
        assertEquals("Caption -1", caption.getText().toString());
        assertEquals(View.VISIBLE, image.findViewById(R.id.fullAditImage).getVisibility());
        assertEquals(View.GONE, image.findViewById(R.id.fullAditVideo).getVisibility());

        // The preview opens the full screen just as the card does; for a video log the video view
        // shows instead of the image.
        click(row(list, 0), R.id.aditPreview);
        FullScreenAdit video = next(main, FullScreenAdit.class);
        assertEquals(View.GONE, video.findViewById(R.id.fullAditImage).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.fullAditVideo).getVisibility());

        // Started with no extras, the full screen closes itself at once.
        assertTrue(start(FullScreenAdit.class, new Intent()).isFinishing());
    }

    @Test
    public void posterDeletesAndOthersReport() {
        log(-2, "uid-anna", "North", 1, "Image");
        log(-1, "uid-ben", "North", 1, "Image");
        RecyclerView list = logs(signIn("uid-anna", null).get());
        // Row 0 is uid-anna's own log; its options menu shows the view count as item 1.
        click(row(list, 0), R.id.aditOpts);
        assertEquals("Viewed 4 times", items().getAdapter().getItem(1));
        // For the poster, option 2 deletes the log record.
        choose(2);
        assertTrue(gone("aditlog/-2"));

        // After the delete, row 0 is uid-ben's log; there option 2 starts a report, and the second
        // choose picks its reason.
        click(row(list, 0), R.id.aditOpts);
        choose(2);
        choose(2);
        assertEquals("Breaks ADITs", get("reported/1/reason", String.class));
        assertEquals("aditlog", get("reported/1/type", String.class));
        assertEquals("Anna Reyes", get("reported/1/reporter", String.class));
        // The report stores the log number under a key named after its type, and the first report
        // takes number 1 in lastReport.
        assertEquals(-1L, (long) get("reported/1/aditlog", Long.class));
        assertEquals(1L, (long) get("reported/lastReport", Long.class));
    }

    @Test
    public void publishImageAndVideoLogs() throws Exception {
        MainActivity main = signIn("uid-anna", null).get();
        logs(main);
        main.findViewById(R.id.mainNew).performClick();
        UploadAditLog upload = next(main, UploadAditLog.class);
        upload.findViewById(R.id.uploadAditAddCapt).performClick();
        // A one-letter caption is refused with a toast.
        type("a", 1);
        assertEquals("Please enter a valid caption", ShadowToast.getTextOfLatestToast());
        click(upload.getWindow().getDecorView(), R.id.uploadAditAdd);
        choose(1);
        pick(upload, ImagePicker.EXTRA_IMAGE_PATH, picture(8, 6));
        Bitmap preview = ((BitmapDrawable) ((ImageView) upload.findViewById(R.id.uploadAditImage)).getDrawable()).getBitmap();
        // The 8x6 picture is shown at 2096x1572, which keeps its 4:3 ratio (1572 / 2096 = 6 / 8).
        assertEquals("2096x1572", preview.getWidth() + "x" + preview.getHeight());
        upload.findViewById(R.id.uploadAditAddCapt).performClick();
        type("On site", 1);
        click(upload.getWindow().getDecorView(), R.id.uploadAditLog);
        // The first upload takes number -1, one below the starting lastAdit, and writes it both to
        // the counter and to the record.
        assertEquals(-1L, (long) get("globalvariables/lastAdit", Long.class));
        assertEquals("Image", get("aditlog/-1/type", String.class));
        assertEquals("On site", get("aditlog/-1/postCaption", String.class));
        assertEquals(-1L, (long) get("aditlog/-1/aditNum", Long.class));
        assertTrue(upload.isFinishing());
        // Back in MainActivity, the ADIT list holds exactly the new log.
        assertEquals(1, logs(main).getAdapter().getItemCount());

        // An empty file is enough: metadata and a frame at time 0 are registered for its path with
        // the shadow retriever, so reading its size and thumbnail needs no real video.
        File video = File.createTempFile("picked", ".mp4");
        new FileOutputStream(video).close();
        DataSource source = DataSource.toDataSource(video.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "4");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "4");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
        ShadowMediaMetadataRetriever.addFrame(source, 0, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // This upload screen is built on its own, not reached through MainActivity.
        ActivityController<UploadAditLog> camera = Robolectric.buildActivity(UploadAditLog.class).setup();
        idle();
        upload = camera.get();
        upload.findViewById(R.id.uploadAditAddCapt).performClick();
        type("At the gate", 1);
        click(upload.getWindow().getDecorView(), R.id.uploadAditAdd);
        choose(2);
        // Pausing and resuming around the pick follows the activity through a trip to the camera;
        // idle then lets the result be handled.
        camera.pause();
        pick(upload, VideoPicker.EXTRA_VIDEO_PATH, video);
        camera.resume();
        idle();
        click(upload.getWindow().getDecorView(), R.id.uploadAditLog);
        assertEquals("Video", get("aditlog/-2/type", String.class));
        assertEquals("At the gate", get("aditlog/-2/postCaption", String.class));
        // The thumbnail field points to a file that now exists on the device.
        assertTrue(new File(android.net.Uri.parse(get("aditlog/-2/thumbnail", String.class)).getPath()).exists());
    }

    @Test
    public void recreatedAndFailedUploadsCarryOn() throws Exception {
        // Recreated while the camera was open: the result comes before onResume
        ActivityController<UploadAditLog> controller = Robolectric.buildActivity(UploadAditLog.class).create().start();
        // The picked image arrives right after start and before any resume, as it would on a
        // recreated activity.
        shadowOf(controller.get()).callOnActivityResult(ImagePicker.IMAGE_PICKER_REQUEST_CODE, Activity.RESULT_OK, picked(ImagePicker.EXTRA_IMAGE_PATH, picture(8, 6)));
        UploadAditLog upload = controller.resume().get();
        idle();
        // The upload click made through offline ends in the error: the button is enabled again,
        // the loader is hidden, and lastAdit keeps 0, so no number was used up.
        offline(upload.getWindow().getDecorView(), R.id.uploadAditLog);
        assertEquals("There was an error uploading this ADIT Log", ShadowToast.getTextOfLatestToast());
        assertTrue(upload.findViewById(R.id.uploadAditLog).isEnabled());
        assertEquals(View.GONE, upload.findViewById(R.id.aditUploadLoader).getVisibility());
        assertEquals(0L, (long) get("globalvariables/lastAdit", Long.class));
    }
}
