/*
 * Fills a RecyclerView with cards for AditLog records taken from a database Query through the
 * FirebaseAdapter base class. onCreateViewHolder inflates a card and aditHolder caches its views.
 * onBindViewHolder then hides cards older than 24 hours or from another team, loads a preview with
 * Picasso, shows a relative time and wires taps. A tap opens FullScreenAdit with the record number
 * and type. The options button offers the poster a view count and deletion of aditlog/<aditNum>,
 * and offers others a full view or a report written under the "reported" node after a counter
 * transaction.
 */
package com.obnedor.android.almurrayportal.main.adits;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obnedor.android.almurrayportal.R;
import com.obnedor.android.almurrayportal.firstPages.userData;
import com.obnedor.android.almurrayportal.utils.CounterTransaction;
import com.obnedor.android.almurrayportal.utils.FirebaseAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;

/**
 * aditHolder and AditLog are the base adapter's holder and item types, so getItem(position)
 * returns an AditLog.
 */
public class AditRecycler extends FirebaseAdapter<AditRecycler.aditHolder, AditLog> {
    Context mContext;

    /**
     * Keeps the looked-up views of one card so rebinding does not search the layout again; context
     * is the item view's own and is used for dialogs, toasts and starting activities.
     */
    public static class aditHolder extends RecyclerView.ViewHolder {
        Button opts;
        TextView date;
        TextView poster;
        Context context;
        CardView card;
        CircleImageView preview;

        // Find the views of the item
        public aditHolder(View itemView) {
            super(itemView);

            context = itemView.getContext();
            card = itemView.findViewById(R.id.aditCard);
            preview = itemView.findViewById(R.id.aditPreview);
            poster = itemView.findViewById(R.id.aditPosterName);
            date = itemView.findViewById(R.id.aditTime);
            opts = itemView.findViewById(R.id.aditOpts);

        }
    }


    /**
     * Inflates with the parent for layout params but attachToRoot false, since the RecyclerView
     * attaches the row itself.
     */
    @Override
    public aditHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate item to add in recyclerview
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.aditpostlayout, parent, false);

        // Return new aditHolder with view
        return new aditHolder(view);
    }

    /**
     * Holders are reused for other positions, so each visibility branch sets the card both ways
     * and every setOnClickListener replaces the listener from the last binding.
     */
    @Override
    public void onBindViewHolder(aditHolder holder, final int position) {
        final AditLog item = getItem(position); // Get specific aditlog
        userData user = new userData(); // Load user

        // Hours passed since the post was made
        long diff = new Date().getTime() - item.getTimestamp();
        // The integer division truncates, so 89,999,999 ms gives 24 and stays visible, while
        // 90,000,000 ms gives 25 and is hidden.
        long diffH = diff/DateUtils.HOUR_IN_MILLIS;
        Log.d("TAG", String.valueOf(diffH));

        holder.poster.setText(item.getPosterName()); // Set poster name

        // Check if it comes from another team or if it's more than 24 hours ago
        // Hide if they are
        if(diffH>24 || (!item.getTeam().equals(user.getTeam()) && !user.getOtherTeams())){
            // GONE rather than INVISIBLE, so the hidden card takes no layout space.
            holder.card.setVisibility(View.GONE);
        } else {
            holder.card.setVisibility(View.VISIBLE);
        }

        // Load a preview image of the content
        if (item.getType().equals("Video")) {
            // Videos preview with their thumbnail URL; every other type, including "Image", loads
            // postURL itself as the picture.
            Picasso.get().load(item.getThumbnail()).into(holder.preview);
        }

        else {
        Picasso.get().load(item.getPostURL()).into(holder.preview);
        }

        // Sets a timestamp
        holder.date.setText(DateUtils.getRelativeTimeSpanString(item.getTimestamp()));

        // Click action
        View.OnClickListener log = new View.OnClickListener() {
            // Captures item and holder from this binding, so the tap opens the record bound at
            // that moment.
            @Override
            public void onClick(View v) {
                // Open fullscreen view activity
                Intent full = new Intent(holder.context, FullScreenAdit.class);
                // Only the record number and type are passed; FullScreenAdit reads the rest from
                // the database.
                full.putExtra("aditNum", item.getAditNum());
                full.putExtra("type", item.getType());
                holder.context.startActivity(full);
            }
        };

        // Assign click actions
        holder.card.setOnClickListener(log);
        // The same listener goes on the preview, so a tap on the image also opens the full view.
        holder.preview.setOnClickListener(log);

        // Options menu actions
        holder.opts.setOnClickListener(new View.OnClickListener() {
            // Labels are built on each tap, so the count shown is the one in this bound item, not
            // a fresh read.
            @Override
            public void onClick(View v) {
                // String display for the AlertDialogs

                String[] myVal = new String[]{"Close",
                        String.format("Viewed %s times", item.getViews()),
                        "Delete ADIT Log"};

                // In every list here index 0 is Close or Cancel and has no handler, so choosing it
                // only dismisses the dialog.
                String[] othersVal = new String[]{"Close",
                        "View full ADIT log",
                        "Report ADIT Log"};

                // Positions 1 to 3 pick the reason text stored in the report below.
                String[] reasons = new String[]{"Cancel",
                        "NSFW",
                        "Breaks Feed",
                        "Breaks Policy"
                };

                // The poster, matched by UID, gets the delete option and everyone else gets the
                // report option; posterUID must not be null, since equals is called on it.
                if (item.getPosterUID().equals(user.getUid())) {
                    new AlertDialog.Builder(holder.context)
                            .setTitle("Select an Option")
                            .setItems(myVal, new DialogInterface.OnClickListener() {
                                // Index 1, the view count, is only a label and does nothing when
                                // chosen.
                                public void onClick(DialogInterface dialog, int index) {
                                    // If trying to delete post, close and remove post from database
                                    if (index == 2) {
                                        // Deletes the whole record node, so aditNum 7 removes
                                        // aditlog/7; nothing here changes the adapter's list
                                        // directly.
                                        FirebaseDatabase.getInstance().getReference()
                                                .child("aditlog")
                                                .child(String.valueOf(item.getAditNum()))
                                                .getRef()
                                                .removeValue();


                                    }
                                }
                            }).show();
                } else {
                    new AlertDialog.Builder(holder.context)
                            .setTitle("Select an option")
                            .setItems(othersVal, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int index) {
                                    // Load post
                                    if (index == 1) {
                                        // Same extras as a card tap, so this opens the same full
                                        // view.
                                        Intent full = new Intent(holder.context, FullScreenAdit.class);
                                        full.putExtra("aditNum", item.getAditNum());
                                        full.putExtra("type", item.getType());
                                        holder.context.startActivity(full);

                                    }

                                    // Reporting opens a second list dialog, and nothing is written
                                    // until a reason above 0 is chosen.
                                    if (index == 2) {
                                        // Open the report dialog
                                        new AlertDialog.Builder(holder.context)
                                                .setTitle("Select a reason")
                                                .setItems(reasons, new DialogInterface.OnClickListener() {
                                                    // report holds the index of the chosen reason, and 0
                                                    // means Cancel.
                                                    public void onClick(DialogInterface dialog, final int report) {
                                                        // Create a value with the number of the report
                                                        if (report > 0) {
                                                            // Raises lastReport in one transaction on the whole
                                                            // "reported" node.
                                                            final DatabaseReference root = FirebaseDatabase.getInstance().getReference();
                                                            // onComplete runs once the counter transaction ends.
                                                            // Every report field is then written by its own
                                                            // setValue, so none of them are part of that
                                                            // transaction.
                                                            root.child("reported").runTransaction(new CounterTransaction("lastReport", 1) {
                                                                @Override
                                                                public void onComplete(DatabaseError error, boolean committed, DataSnapshot dataSnapshot) {
                                                                    // On error nothing is written and the user is told;
                                                                    // otherwise dataSnapshot holds the reported node as
                                                                    // the transaction left it.
                                                                    if (error != null) {
                                                                        Toast.makeText(holder.context, "This report could not be sent", Toast.LENGTH_SHORT).show();
                                                                        return;
                                                                    }
                                                                    // "lastReport" must exist. The next report id is
                                                                    // lastReport + 1, so 41 becomes 42; doTransaction
                                                                    // takes it in one step.
                                                                    Integer reportNum = dataSnapshot.child("lastReport").getValue(Integer.class);
                                                                    // Add the contetn path in the firebase
                                                                    dataSnapshot.child(String.valueOf(reportNum)).child("aditlog").getRef()
                                                                            .setValue(item.getAditNum());

                                                                    // Add a reason for the report
                                                                    if (report == 1) {
                                                                        // With reportNum 42 and report 1, this writes
                                                                        // reported/42/reason as "NSFW", beside
                                                                        // reported/42/aditlog set just above.
                                                                        dataSnapshot.child(String.valueOf(reportNum)).child("reason").getRef()
                                                                                .setValue("NSFW");
                                                                    }
                                                                    if (report == 2) {
                                                                        dataSnapshot.child(String.valueOf(reportNum)).child("reason").getRef()
                                                                                .setValue("Breaks ADITs");
                                                                    }
                                                                    if (report == 3) {
                                                                        dataSnapshot.child(String.valueOf(reportNum)).child("reason").getRef()
                                                                                .setValue("Breaks Policy");
                                                                    }

                                                                    // Add the reporter's name
                                                                    dataSnapshot.child(String.valueOf(reportNum)).child("reporter").getRef()
                                                                            .setValue(user.getFullName());
                                                                    // Add type
                                                                    dataSnapshot.child(String.valueOf(reportNum)).child("type").getRef()
                                                                            .setValue("aditlog");

                                                                    // Notify report
                                                                    Toast.makeText(holder.context, "Thank you for reporting this ADIT Log", Toast.LENGTH_SHORT).show();
                                                                }
                                                            });
                                                        }
                                                    }
                                                }).show();
                                    }
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * Hands the query and the two optional lists to FirebaseAdapter and keeps ctx in mContext,
     * while binding uses each holder's own context instead.
     */
    public AditRecycler(Query ref, @Nullable ArrayList<AditLog> list, @Nullable ArrayList<String> tmpList, Context ctx) {
        super(ref, list, tmpList);
        mContext = ctx;
    }
}
