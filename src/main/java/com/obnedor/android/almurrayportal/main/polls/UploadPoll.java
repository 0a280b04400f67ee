/*
 * Lets a user compose a two-option poll and publish it. Three buttons each open a dialog that
 * stores a trimmed entry in question, vote1 or vote2 and shows it in a preview TextView. The
 * upload button checks that all three are set, takes the next poll number from the
 * globalvariables/lastPoll counter, writes every field of the new poll under poll/<number> with
 * zeroed counts, and closes the screen. The entered values are kept in fields of the activity, and
 * the views and listeners are bound in onResume.
 */
package com.obnedor.android.almurrayportal.main.polls;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obnedor.android.almurrayportal.R;
import com.obnedor.android.almurrayportal.firstPages.userData;
import com.obnedor.android.almurrayportal.utils.CounterTransaction;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;

public class UploadPoll extends AppCompatActivity {
    /**
     * An empty string means the value is not set yet, which is exactly what canUpload checks. The
     * dialogs store only values of two or more characters.
     */
    private String question = "", vote1 = "", vote2 = "";
    private Button setQuestion, setVote1, setVote2,upload;
    private TextView prevQuestion,prev1,prev2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only sets the layout here; looking up the views waits until onResume.
        setContentView(R.layout.activity_upload_poll);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lookups and listeners are posted to the main thread's queue, so they run after
        // onResume returns. Because this runs on every resume, each listener is replaced rather
        // than stacked.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                setQuestion = findViewById(R.id.setPollQuestion);
                setVote1 = findViewById(R.id.setVote1);
                setVote2 = findViewById(R.id.setVote2);
                upload = findViewById(R.id.pollUpload);
                prevQuestion = findViewById(R.id.previewQuestion);
                prev1 = findViewById(R.id.previewOpt1);
                prev2 = findViewById(R.id.previewOpt2);

                setQuestion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String[] options = new String[]{"Cancel","Submit"};
                        final EditText input = new EditText(getApplicationContext());
                        // Item 0 is Cancel and keeps the previous question; item 1 submits the
                        // entry.
                        new AlertDialog.Builder(UploadPoll.this).setTitle("Set a question for this poll").setView(input).setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(which == 1){
                                    // An entry must be longer than one character after trimming.
                                    // For example, "  a " trims to "a", which has length 1, so it
                                    // is rejected with a toast and the earlier value stays.
                                    if(input.getText().toString().trim().length() > 1){
                                        question = input.getText().toString().trim();
                                        prevQuestion.setText(question);
                                    }else{
                                        Toast.makeText(UploadPoll.this, "Please enter a valid question", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }).show();
                    }
                });

                setVote1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String[] options = new String[]{"Cancel","Submit"};
                        final EditText input = new EditText(getApplicationContext());
                        // Option entries are capped at 15 characters as they are typed; the
                        // question has no cap.
                        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                        new AlertDialog.Builder(UploadPoll.this).setTitle("Set the first option").setView(input).setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(which == 1){
                                    // Uses the same rule as the question: the trimmed length must
                                    // be more than one.
                                    if(input.getText().toString().trim().length() > 1){
                                        vote1 = input.getText().toString().trim();
                                        prev1.setText(vote1);
                                    }else{
                                        Toast.makeText(UploadPoll.this, "Please enter a valid option", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }).show();
                    }
                });

                // Works the same as the first option dialog, but writes vote2 and its preview.
                setVote2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String[] options = new String[]{"Cancel","Submit"};
                        final EditText input = new EditText(getApplicationContext());
                        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                        new AlertDialog.Builder(UploadPoll.this).setTitle("Set the second option").setView(input).setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(which == 1){
                                    if(input.getText().toString().trim().length() > 1){
                                        vote2 = input.getText().toString().trim();
                                        prev2.setText(vote2);
                                    }else{
                                        Toast.makeText(UploadPoll.this, "Please enter a valid option", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }).show();
                    }
                });

                upload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If any of the three values is missing, the click only shows a reminder
                        // dialog.
                        if(canUpload()){
                            // Runs CounterTransaction on globalvariables/lastPoll with a step of
                            // -1, and the committed value names the new poll. For example, a
                            // counter at 10 becomes 9, and the poll is written under poll/9 with
                            // pollNum 9.
                            FirebaseDatabase.getInstance().getReference().child("globalvariables").child("lastPoll").runTransaction(new CounterTransaction("", -1) {
                                @Override
                                public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                                    // On error nothing is written and the screen stays open, so
                                    // the user can try again.
                                    if (databaseError != null) {
                                        Toast.makeText(UploadPoll.this, "This poll could not be uploaded", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // doTransaction has taken the next lower number in one step
                                    Integer lastpoll = dataSnapshot.getValue(Integer.class);
                                    userData userData = new userData();
                                    // The poll is filled by twelve separate writes. pollNum
                                    // repeats the key so that PollRecycler can rebuild the path
                                    // from the item alone.
                                    FirebaseDatabase.getInstance().getReference().child("poll").child(String.valueOf(lastpoll)).child("pollNum").getRef().setValue(lastpoll);
                                    FirebaseDatabase.getInstance().getReference().child("poll").child(String.valueOf(lastpoll)).child("posterID").getRef().setValue(userData.getId());
                                    FirebaseDatabase.getInstance().getReference().child("poll").child(String.valueOf(lastpoll)).child("posterName").getRef().setValue(userData.getFullName());
                                    // posterUID decides who later gets the owner options in
                                    // PollRecycler.
                                    FirebaseDatabase.getInstance().getReference().child("poll").child(String.valueOf(lastpoll)).child("posterUID").getRef().setValue(userData.getUid());
                                    FirebaseDatabase.getInstance().getReference().child("poll").child(String.valueOf(lastpoll)).child("posterURL").getRef().setValue(userData.getUrlToImage());
                                    FirebaseDatabase.getInstance().getReference().child("poll").child(String.valueOf(lastpoll)).child("question").getRef().setValue(question);
                                    // The team value drives the hiding of other teams' polls in
                                    // PollRecycler.
                                    FirebaseDatabase.getInstance().getReference().child("poll").child(String.valueOf(lastpoll)).child("team").getRef().setValue(userData.getTeam());
                                    // All three counts start at zero, so the first vote
                                    // transaction turns them into 1. No votesList is written here,
                                    // and PollRecycler treats a missing one as having no voters.
                                    FirebaseDatabase.getInstance().getReference().child("poll").child(String.valueOf(lastpoll)).child("totalVotes").getRef().setValue(0);
                                    FirebaseDatabase.getInstance().getReference().child("poll").child(String.valueOf(lastpoll)).child("vote1").getRef().setValue(vote1);
                                    FirebaseDatabase.getInstance().getReference().child("poll").child(String.valueOf(lastpoll)).child("vote1Votes").getRef().setValue(0);
                                    FirebaseDatabase.getInstance().getReference().child("poll").child(String.valueOf(lastpoll)).child("vote2").getRef().setValue(vote2);
                                    FirebaseDatabase.getInstance().getReference().child("poll").child(String.valueOf(lastpoll)).child("vote2Votes").getRef().setValue(0);
                                    // finish runs once the writes are queued, without waiting for
                                    // them to reach the server.
                                    finish();
                                }
                            });
                        }else{
                            // Shows a single OK item with no listener, so tapping it just closes
                            // the dialog.
                            String[] ok = new String[]{"OK"};
                            new AlertDialog.Builder(UploadPoll.this).setTitle("Please set a question and two valid options before uploading").setItems(ok, null).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns true only when the question and both options hold a submitted value.
     */
    private boolean canUpload(){
        return !question.equals("") && !vote1.equals("") && !vote2.equals("");
    }
}
