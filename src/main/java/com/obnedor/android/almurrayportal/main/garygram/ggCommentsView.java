/*
 * Shows the comments stored under one feed post and adds new ones. The post number comes from the
 * postNum intent extra; setUpFirebase turns it into a reference to feed/<postNum>/commentList,
 * which setUpRecycler gives to GaryGramCommentRecycler as its query. Adding a comment runs a
 * transaction on the post node and then writes the text, commenter name, picture URL and date
 * under commentList/<n>, where n is the Comments value read from the transaction's snapshot. It
 * relies on the node layout UploadGaryGram writes, where the description is comment 1.
 */
package com.obnedor.android.almurrayportal.main.garygram;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obnedor.android.almurrayportal.R;
import com.obnedor.android.almurrayportal.firstPages.userData;
import com.obnedor.android.almurrayportal.utils.CounterTransaction;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ggCommentsView extends AppCompatActivity {

    // List of variables to use
    RecyclerView recycler;
    private ArrayList<GaryGramComment> mAdapterItems;
    private ArrayList<String> mAdapterKeys;
    private GaryGramCommentRecycler mMyAdapter;
    DatabaseReference ref;
    /**
     * The commentList reference, used as the adapter's query with no ordering or limit added.
     */
    private Query mQuery;
    /**
     * Post number from the intent; it names the feed/<postNum> node for both reading and adding
     * comments.
     */
    Integer postNum;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gg_comments_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Deferred until after onResume returns, and run again on every resume.
        Handler h = new Handler();
        h.post(new Runnable() {
            @Override
            public void run() {
                recycler = findViewById(R.id.ggCommentRecycler);
                // setUpFirebase must run first, because it sets mQuery, which setUpRecycler passes
                // to the adapter.
                setUpFirebase();
                setUpRecycler();
                // finish only asks for the activity to close; the rest of this runnable still
                // runs.
                if(!getIntent().hasExtra("postNum")) {
                    finish();
                }
                // Defaults to 0 only when the extra is absent.
                postNum = getIntent().getIntExtra("postNum", 0);
                findViewById(R.id.ggCommentUpload).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Prompt user for comment.
                        final String[] options = {"Cancel", "Post"}; // String array for our options
                        final EditText input = new EditText(getApplicationContext()); // EditText is create to set input text view
                        // AlertDialog is used to give user a notification
                        AlertDialog.Builder builder = new AlertDialog.Builder(ggCommentsView.this); // Builder is created.
                        builder.setTitle("Add a comment") // Title is set
                                .setItems(options, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Row 0 is Cancel; only row 1 posts.
                                        if(which == 1) { // Tests which button is pressed
                                            // Needs at least two characters; shorter text shows a
                                            // toast and writes nothing.
                                            if(input.getText().toString().length() > 1) {
                                                // Since comment is valid, we take the next comment index in one transaction.
                                                final DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("feed").child(String.valueOf(postNum));
                                                // The transaction covers the whole post node, so the
                                                // snapshot in onComplete also holds commentList,
                                                // which gives the write locations below.
                                                ref.runTransaction(new CounterTransaction("Comments", 1) {
                                                    @Override
                                                    public void onComplete(DatabaseError error, boolean committed, DataSnapshot dataSnapshot) {
                                                        if (error != null) {
                                                            Toast.makeText(getApplicationContext(), "This comment could not be posted", Toast.LENGTH_SHORT).show();
                                                            return;
                                                        }
                                                        // Fetch all the needed values:
                                                        Integer commentNum = dataSnapshot.child("Comments").getValue(Integer.class);
                                                        // Comments holds the highest comment index in use.
                                                        // For example, Comments 3 puts the new comment at
                                                        // commentList/4 and sets Comments to 4. A new post
                                                        // starts at 1, since its description is comment 1.
                                                        // doTransaction raises it before the comment is written.
                                                        userData currUser = new userData();
                                                        // getRef on a child snapshot gives its database
                                                        // location, here
                                                        // feed/<postNum>/commentList/<commentNum>. These
                                                        // four writes happen after the transaction ends,
                                                        // each as a separate setValue.
                                                        dataSnapshot.child("commentList").child(String.valueOf(commentNum))
                                                                .child("comment").getRef().setValue(input.getText().toString().trim());
                                                        dataSnapshot.child("commentList").child(String.valueOf(commentNum))
                                                                .child("commenterName").getRef().setValue(currUser.getFullName());
                                                        dataSnapshot.child("commentList").child(String.valueOf(commentNum))
                                                                .child("commenterurl").getRef().setValue(currUser.getUrlToImage());
                                                        // Same dd/MM/yy text as the dates UploadGaryGram
                                                        // writes.
                                                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
                                                        Date d = new Date();
                                                        String d1 = sdf.format(d);
                                                        dataSnapshot.child("commentList").child(String.valueOf(commentNum))
                                                                .child("date").getRef().setValue(d1);

                                                    }
                                                });
                                            } else {
                                                Toast.makeText(getApplicationContext(), "Please enter a valid comment", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                }).setView(input).show();
                    }
                });
            }
        });
    }

    /**
     * Builds the reference from the intent's postNum. Without that extra it only calls finish and
     * leaves mQuery null.
     */
    private void setUpFirebase() {
        Intent intent = getIntent();
        if(intent.hasExtra("postNum")) {
            postNum = intent.getIntExtra("postNum", 0);
            ref = FirebaseDatabase.getInstance().getReference().child("feed").child(String.valueOf(postNum)).child("commentList");
            mQuery = ref;
        } else {
            finish();
        }
    }

    public void setUpRecycler() {
        // The adapter gets the commentList query, the two lists and the application context.
        mMyAdapter = new GaryGramCommentRecycler(mQuery,
                mAdapterItems, mAdapterKeys, getApplicationContext());

        // A LinearLayoutManager built this way lays the comments out in one vertical list.
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        recycler.setLayoutManager(llm);
        recycler.setAdapter(mMyAdapter);
    }
}
