/*
 * Lets the user pick people from the Firebase users node and creates a Sendbird group channel with
 * them. createChatAdapter adds and removes Sendbird ids in the static ids list as checkboxes
 * change, and the Create button passes that list to createChannelWithUserIds. On success, the new
 * channel's URL is saved under justCreatedChat in gpSettings and the activity finishes;
 * groupChatList reads that key on resume and opens the chat. With no ids selected, Create only
 * shows a toast.
 */
package com.obnedor.android.almurrayportal.groupchannel;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.obnedor.android.almurrayportal.R;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.SendBirdException;

import java.util.ArrayList;

public class createChat extends AppCompatActivity {

    /**
     * Sendbird IDs of the checked users, filled by createChatAdapter. It is static so the adapter
     * can reach it without a reference to this activity, and emptied each time the activity opens.
     */
    static ArrayList<String> ids = new ArrayList<>();

    DatabaseReference ref;
    RecyclerView recycler;
    Button create;
    private Query mQuery;
    private ArrayList<createChatUser> mAdapterItems;
    private ArrayList<String> mAdapterKeys;
    private createChatAdapter mMyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_chat);
        // A static list outlives the activity, so picks from an earlier opening would otherwise
        // carry into this one.
        ids.clear();

        recycler = findViewById(R.id.createChatRecycler);
        create = findViewById(R.id.createChatCreate);

        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ids.size() > 0) {
                    final GroupChannel.GroupChannelCreateHandler mChannelCreateHandler = new GroupChannel.GroupChannelCreateHandler() {
                        @Override
                        public void onResult(GroupChannel groupChannel, SendBirdException e) {
                            if (e != null) {
                                Toast.makeText(createChat.this, "Error while making chat", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Remember the new channel so the chat list opens it on return
                            SharedPreferences.Editor editor = getSharedPreferences("gpSettings", MODE_PRIVATE).edit();
                            editor.putString("justCreatedChat", groupChannel.getUrl());
                            editor.apply();
                            finish();
                        }

                    };
                    // Passing true asks Sendbird for a distinct channel, so the same set of
                    // members can get back an existing channel instead of a new one.
                    GroupChannel.createChannelWithUserIds(ids, true, mChannelCreateHandler);
                } else {
                    Toast.makeText(createChat.this, "Select users to make a chat", Toast.LENGTH_SHORT).show();
                }
            }
        });

        setUpFirebase();
        setUpRecycler();
    }

    private void setUpFirebase() {
        ref = FirebaseDatabase.getInstance().getReference().child("users");
        // The query covers the whole users node unfiltered; hiding other teams and the user's own
        // row happens in the adapter's bind.
        mQuery = ref;
    }
    private void setUpRecycler() {
        // Both list fields are still null here, and the adapter constructor accepts null for them.
        mMyAdapter = new createChatAdapter(mQuery, mAdapterItems, mAdapterKeys, getApplicationContext());
        recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recycler.setAdapter(mMyAdapter);
    }
}
