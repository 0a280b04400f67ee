package com.obnedor.android.almurrayportal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.obnedor.android.almurrayportal.main.MainActivity;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/** What the tests share: the database tree, the start, rows and dialogs. */
public class Portal {
    private static int users;

    public static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /** The value at path now, read as type. */
    public static <T> T get(String path, Class<T> type) {
        final DataSnapshot[] read = new DataSnapshot[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return read[0].getValue(type);
    }

    /** Whether the record at path is gone. */
    public static boolean gone(String path) {
        return get(path, Map.class) == null;
    }

    /** Empties all but the users, with the counters at 0; Robolectric creates no providers. */
    public static void reset() {
        for (String node : new String[]{"feed", "aditlog", "poll", "reported", "globalvariables"}) {
            db(node).removeValue();
        }
        set("globalvariables", "lastPost", 0, "lastAdit", 0, "lastPoll", 0);
        set("reported", "lastReport", 0);
        Robolectric.setupContentProvider(PicassoProvider.class, "com.obnedor.android.almurrayportal.com.squareup.picasso");
    }

    /** Sets key, value pairs below path. */
    public static void set(String path, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            db(path).child((String) pairs[i]).setValue(pairs[i + 1]);
        }
    }

    /** A new user of the team, with the name "User n"; returns the uid, which is also the chat id. */
    public static String user(String team, boolean otherTeams) {
        String uid = "test-" + (++users);
        set("users/" + uid, "fullName", "User " + users, "id", "9" + users, "otherTeams", otherTeams,
                "sendbird", uid, "team", team, "uid", uid, "urlToImage", "file:/nowhere.png");
        return uid;
    }

    /** Starts the app with uid stored as the signed-in user. */
    public static ActivityController<MainActivity> signIn(String uid, Intent intent) {
        RuntimeEnvironment.getApplication().getSharedPreferences("gpSettings", 0).edit().putString("uid", uid).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that the given one started last. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return start(type, shadowOf(from).getNextStartedActivity());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row at position, made and bound by the list's own adapter. */
    @SuppressWarnings("unchecked")
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        idle();
        return holder.itemView;
    }

    public static View click(View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
        return parent;
    }

    public static ListView items() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getListView()
                : ((android.support.v7.app.AlertDialog) dialog).getListView();
    }

    /** Picks item which of the dialog shown last. */
    public static void choose(int which) {
        ListView list = items();
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
        idle();
    }

    /** Types into the dialog shown last, then picks item which. */
    public static void type(String text, int which) {
        edit(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText(text);
        choose(which);
    }

    private static EditText edit(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = edit(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Answers the picker the activity started with the file, or cancels it for null. */
    public static void pick(Activity activity, String extra, File file) {
        ShadowActivity shadow = shadowOf(activity);
        Intent data = file == null ? null : picked(extra, file);
        shadow.receiveResult(shadow.getNextStartedActivity(), file == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        idle();
    }

    /** The picker's answer: the file's path under extra. */
    public static Intent picked(String extra, File file) {
        return new Intent().putExtra(extra, new ArrayList<>(Collections.singletonList(file.getPath())));
    }

    /** Runs the click while Storage and the media service can't write, as without a network. */
    public static void offline(View parent, int id) throws IOException {
        String tmp = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", File.createTempFile("plain", "file").getPath());
        try {
            click(parent, id);
        } finally {
            System.setProperty("java.io.tmpdir", tmp);
        }
    }

    /** A picture on disk, as a camera leaves one. */
    public static File picture(int width, int height) throws IOException {
        File file = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
