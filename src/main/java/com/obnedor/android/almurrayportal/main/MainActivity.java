/*
 * Entry activity. It reads the stored uid, loads users/<uid> into the shared userData record,
 * connects to the chat service with that record's chat id and sets the chat nickname and picture
 * from it. Only then does it build the three list adapters and the section buttons. The feed, ADIT
 * logs and polls share one RecyclerView and one "new" button, whose target is the current
 * section's upload screen. Chats live in a fragment in a separate host view, created on first use,
 * and an intent carrying a channel URL opens straight into that chat.
 */
package com.obnedor.android.almurrayportal.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.obnedor.android.almurrayportal.R;
import com.obnedor.android.almurrayportal.firstPages.userData;
import com.obnedor.android.almurrayportal.groupchannel.groupChatList;
import com.obnedor.android.almurrayportal.main.adits.AditRecycler;
import com.obnedor.android.almurrayportal.main.adits.UploadAditLog;
import com.obnedor.android.almurrayportal.main.garygram.GaryGramRecycler;
import com.obnedor.android.almurrayportal.main.garygram.UploadGaryGram;
import com.obnedor.android.almurrayportal.main.polls.PollRecycler;
import com.obnedor.android.almurrayportal.main.polls.UploadPoll;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.sendbird.android.SendBird;
import com.sendbird.android.SendBirdException;
import com.sendbird.android.User;

/**
 * The launcher. Signs in the user whose uid is stored under "uid" in gpSettings (the sign-in pages
 * are not part of this app), then shows the feed, ADIT logs, polls or chats, one at a time.
 */
public class MainActivity extends AppCompatActivity implements groupChatList.OnFragmentInteractionListener {

    /**
     * Settings shared with groupChatList through the same PREFS_NAME; they hold the signed-in uid
     * and the compactGG flag.
     */
    SharedPreferences prefs;
    DatabaseReference db;
    RecyclerView recycler;
    View chatHost;
    Button newPost;
    GaryGramRecycler feed;
    AditRecycler adits;
    PollRecycler polls;
    /**
     * Null until the chats section is first shown; showChats creates it once.
     */
    groupChatList chats;
    // The upload screen of the section shown
    Class<?> upload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        recycler = findViewById(R.id.mainRecycler);
        chatHost = findViewById(R.id.chatHost);
        newPost = findViewById(R.id.mainNew);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        prefs = getSharedPreferences(groupChatList.PREFS_NAME, MODE_PRIVATE);
        db = FirebaseDatabase.getInstance().getReference();

        // With no uid there is no user to load, so the activity closes before any listener or
        // adapter is made.
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            Toast.makeText(this, "Nobody is signed in", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // getValue fills the record that every userData shares
        db.child("users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Null when there is no record at users/<uid>.
                if (dataSnapshot.getValue(userData.class) == null) {
                    Toast.makeText(MainActivity.this, "No such user", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                final userData user = new userData();
                // The chat login uses the record's chat id, not the database uid.
                SendBird.connect(user.getSendbird(), new SendBird.ConnectHandler() {
                    @Override
                    public void onConnected(User sendbirdUser, SendBirdException e) {
                        // Nickname and picture are set before any list shows, so messages sent
                        // from this device carry the user's full name.
                        SendBird.updateCurrentUserInfo(user.getFullName(), user.getUrlToImage(), new SendBird.UserInfoUpdateHandler() {
                            @Override
                            public void onUpdated(SendBirdException e) {
                                // The lists are built only after the nickname update has called
                                // back.
                                showLists();
                            }
                        });
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Each adapter starts listening on its database path when it is constructed, so all three fill
     * in the background; switching sections only swaps which one the RecyclerView shows.
     */
    private void showLists() {
        feed = new GaryGramRecycler(db.child("feed"), null, null, this);
        adits = new AditRecycler(db.child("aditlog"), null, null, this);
        polls = new PollRecycler(db.child("poll"), null, null, this);
        findViewById(R.id.mainFeed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(feed, UploadGaryGram.class);
            }
        });
        findViewById(R.id.mainAdits).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(adits, UploadAditLog.class);
            }
        });
        findViewById(R.id.mainPolls).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(polls, UploadPoll.class);
            }
        });
        findViewById(R.id.mainChats).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChats();
            }
        });
        // upload is read at click time, so the button opens the upload screen of whichever section
        // show last chose.
        newPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, upload));
            }
        });

        String channelUrl = getIntent().getStringExtra(groupChatList.EXTRA_GROUP_CHANNEL_URL);
        if (channelUrl != null) {
            // showChats has to run first: it creates and commits the chats fragment, so chats is
            // non-null when enterChat receives it.
            showChats();
            groupChatList.enterChat(channelUrl, chats);
        } else {
            // Without a channel in the intent, the first section shown is the feed.
            show(feed, UploadGaryGram.class);
        }
    }

    /**
     * adapter is the section's list, and uploadScreen is the activity the new button will start.
     */
    private void show(RecyclerView.Adapter adapter, Class<?> uploadScreen) {
        recycler.setAdapter(adapter);
        upload = uploadScreen;
        recycler.setVisibility(View.VISIBLE);
        newPost.setVisibility(View.VISIBLE);
        chatHost.setVisibility(View.GONE);
    }

    private void showChats() {
        if (chats == null) {
            chats = new groupChatList();
            // commitNow attaches the fragment at once rather than later, so it is already in the
            // host before any chat is entered.
            getSupportFragmentManager().beginTransaction().add(R.id.chatHost, chats).commitNow();
        }
        // Later calls only swap visibility, so the same fragment and its state are kept.
        recycler.setVisibility(View.GONE);
        newPost.setVisibility(View.GONE);
        chatHost.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The check mark mirrors the stored flag, and is false when none is stored.
        menu.findItem(R.id.compactFeed).setChecked(prefs.getBoolean("compactGG", false));
        return true;
    }

    /**
     * "Compact feed" stores compactGG, read by GaryGramRecycler when it makes a row, and shows
     * the feed through a new adapter so every row takes the new layout.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.compactFeed) {
            return super.onOptionsItemSelected(item);
        }
        // The item's checked state is flipped by hand here, and the new state is what gets stored.
        item.setChecked(!item.isChecked());
        prefs.edit().putBoolean("compactGG", item.isChecked()).apply();
        feed = new GaryGramRecycler(db.child("feed"), null, null, this);
        show(feed, UploadGaryGram.class);
        return true;
    }

    /**
     * Required by groupChatList's listener interface; interactions from it are ignored here.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
