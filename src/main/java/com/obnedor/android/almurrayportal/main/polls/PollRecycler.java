/*
 * Binds poll cards in a RecyclerView and handles every action a card offers. onBindViewHolder
 * fills a recycled pollHolder from a Poll and hides the card when the poll belongs to another team
 * and the user has not opted into other teams. It then reads the poll node once and swaps the vote
 * buttons for results if the user's uid is already in votesList. The two vote buttons run database
 * transactions that record the voter and raise the counters. The options button gives the poster
 * reset and delete, and gives everyone else a report flow that takes a number from a counter and
 * writes the report under it.
 */
package com.obnedor.android.almurrayportal.main.polls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnedor.android.almurrayportal.R;
import com.obnedor.android.almurrayportal.firstPages.userData;
import com.obnedor.android.almurrayportal.utils.CounterTransaction;
import com.obnedor.android.almurrayportal.utils.FirebaseAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Items come from getItem in the FirebaseAdapter base; this class only inflates and binds the
 * views.
 */
public class PollRecycler extends FirebaseAdapter<PollRecycler.pollHolder, Poll> {

    Context mContext;

    /**
     * Caches every view of one card so that binding does no lookups. The context field is the item
     * view's context and is used for the dialogs and toasts.
     */
    public static class pollHolder extends RecyclerView.ViewHolder{
        CardView card;
        CircleImageView posterImage;
        TextView posterName, question;
        Button options,vote1,vote2;
        LinearLayout voteView, resultsView;
        Context context;
        TextView result1, result2;

        public pollHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            card = itemView.findViewById(R.id.pollPostCard);
            posterImage = itemView.findViewById(R.id.pollPosterImage);
            posterName = itemView.findViewById(R.id.pollPosterName);
            options = itemView.findViewById(R.id.pollPostOpts);
            question = itemView.findViewById(R.id.pollQuestion);
            vote1 = itemView.findViewById(R.id.pollVote1);
            vote2 = itemView.findViewById(R.id.pollVote2);
            voteView = itemView.findViewById(R.id.pollVoteView);
            resultsView = itemView.findViewById(R.id.pollResultsView);
            result1 = itemView.findViewById(R.id.pollResult1);
            result2 = itemView.findViewById(R.id.pollResult2);
        }
    }

    /**
     * Runs for each position as cards scroll in, often on a holder that last showed a different
     * poll, so every view state it touches is set here rather than assumed.
     */
    @Override
    public void onBindViewHolder(final pollHolder holder, int position) {
        final Poll item = getItem(position);
        // A new userData is built on each bind and supplies the team, uid and full name used by
        // the checks and writes below.
        final userData userData = new userData();

        // Polls from the user's own team are shown every time; another team's poll is shown only
        // when getOtherTeams is true. Example: poll team "A", user team "B" and getOtherTeams
        // false gives GONE.
        if(!(item.getTeam().equals(userData.getTeam()))){
            if(!userData.getOtherTeams()){
                holder.card.setVisibility(View.GONE);
            }else{
                holder.card.setVisibility(View.VISIBLE);
            }
        }else{
            holder.card.setVisibility(View.VISIBLE);
        }

        holder.question.setText(item.getQuestion());
        Picasso.get().load(item.getPosterURL()).into(holder.posterImage);
        holder.posterName.setText(item.getPosterName());
        holder.vote1.setText(item.getVote1());
        holder.vote2.setText(item.getVote2());
        // The counts come from the bound Poll, not from the snapshot read below. For a first
        // option "Yes" with 3 votes, the first line reads "Yes votes: 3".
        holder.result1.setText(String.format("%s votes: %s",item.getVote1(),item.getVote1Votes()));
        holder.result2.setText(String.format("%s votes %s",item.getVote2(),item.getVote2Votes()));
        // Resets to the vote buttons on every bind, so a recycled holder that showed results for a
        // voted poll does not carry them over. The read below may switch them back to results.
        holder.voteView.setVisibility(View.VISIBLE);
        holder.resultsView.setVisibility(View.GONE);

        // Show results instead of vote buttons once the current user has voted
        holder.itemView.setTag(item);
        // This is a single read, not a live listener. The swap to results happens only during a
        // bind, so after voting the card keeps its buttons until it is bound again.
        FirebaseDatabase.getInstance().getReference().child("poll").child(String.valueOf(item.getPollNum())).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A reused holder may show another poll by now
                if (holder.itemView.getTag() != item) {
                    return;
                }
                // Each child key of votesList is a voter's uid. A missing votesList has no
                // children, so the buttons stay showing.
                for (DataSnapshot each : dataSnapshot.child("votesList").getChildren()){
                    if(each.getKey().equals(userData.getUid())){
                        holder.resultsView.setVisibility(View.VISIBLE);
                        holder.voteView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        holder.vote1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The transaction covers the whole poll node, so the voter entry and both counters
                // change together. The database may call doTransaction again with fresher data if
                // another client wrote first.
                FirebaseDatabase.getInstance().getReference().child("poll").child(String.valueOf(item.getPollNum())).runTransaction(new Transaction.Handler() {
                    @NonNull
                    @Override
                    public Transaction.Result doTransaction(@NonNull MutableData data) {
                        // One vote a user, also when the button is tapped again before the view refreshes
                        if (data.child("votesList").child(userData.getUid()).getValue(String.class) != null) {
                            return Transaction.abort();
                        }
                        // Stores which option this uid chose. The presence of this key is what the
                        // check above and later binds look for.
                        data.child("votesList").child(userData.getUid()).setValue("vote1");

                        // Example: totalVotes 4 and vote1Votes 2 become 5 and 3, so the total
                        // keeps matching the option counts.
                        Integer totalVotes = data.child("totalVotes").getValue(Integer.class);
                        Integer vote1Votes = data.child("vote1Votes").getValue(Integer.class);
                        totalVotes++;
                        vote1Votes++;
                        data.child("vote1Votes").setValue(vote1Votes);
                        data.child("totalVotes").setValue(totalVotes);
                        return Transaction.success(data);
                    }

                    // Left empty, so a failed or aborted vote shows nothing to the user.
                    @Override
                    public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {

                    }
                });
            }
        });

        holder.vote2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works the same as the first button, but records "vote2" and raises vote2Votes.
                FirebaseDatabase.getInstance().getReference().child("poll").child(String.valueOf(item.getPollNum())).runTransaction(new Transaction.Handler() {
                    @NonNull
                    @Override
                    public Transaction.Result doTransaction(@NonNull MutableData data) {
                        // One vote a user, also when the button is tapped again before the view refreshes
                        if (data.child("votesList").child(userData.getUid()).getValue(String.class) != null) {
                            return Transaction.abort();
                        }
                        data.child("votesList").child(userData.getUid()).setValue("vote2");

                        Integer totalVotes = data.child("totalVotes").getValue(Integer.class);
                        Integer vote2Votes = data.child("vote2Votes").getValue(Integer.class);
                        totalVotes++;
                        vote2Votes++;
                        data.child("vote2Votes").setValue(vote2Votes);
                        data.child("totalVotes").setValue(totalVotes);
                        return Transaction.success(data);
                    }

                    @Override
                    public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {

                    }
                });
            }
        });

        holder.options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dialog item indexes map to these arrays. Index 0 is Cancel in each and has no
                // branch, so choosing it only closes the dialog.
                final String[] ownerOpts = new String[]{"Cancel","!! Reset All Votes !!","Delete Poll"};
                final String[] nonOwnerOpts = new String[]{"Cancel","Report Poll"};
                final String[] reportReason = new String[]{"Cancel","NSFW","Breaks Policy","Breaks Feed"};
                // Only the poster, matched by uid, gets reset and delete; everyone else gets
                // report.
                if(item.getPosterUID().equals(userData.getUid())){
                    new AlertDialog.Builder(holder.context).setTitle("Select an option").setItems(ownerOpts, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if(i == 1){
                                // Reset reads the node once, then clears votesList so every user
                                // can vote again and sets the three counters to zero through four
                                // separate writes.
                                FirebaseDatabase.getInstance().getReference().child("poll").child(String.valueOf(item.getPollNum())).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        dataSnapshot.child("votesList").getRef().removeValue();
                                        dataSnapshot.child("totalVotes").getRef().setValue(0);
                                        dataSnapshot.child("vote1Votes").getRef().setValue(0);
                                        dataSnapshot.child("vote2Votes").getRef().setValue(0);
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });
                            }else if(i == 2){
                                // Removes the whole poll node, including its votes and voter list.
                                FirebaseDatabase.getInstance().getReference().child("poll").child(String.valueOf(item.getPollNum())).getRef().removeValue();
                            }
                        }
                    }).show();
                }else{
                    new AlertDialog.Builder(holder.context).setTitle("Select an option").setItems(nonOwnerOpts, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if(i == 1){
                                new AlertDialog.Builder(holder.context).setTitle("Select an option").setItems(reportReason, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, final int i) {
                                        // Index 0 is Cancel; indexes 1 to 3 choose the reason text
                                        // written below.
                                        if(i > 0){
                                            // The counter on "reported" moves lastReport up by
                                            // one, and the report is written under the child named
                                            // by the new value. For example, lastReport 7 gives
                                            // reported/7 with aditlog set to the poll number, plus
                                            // reason, reporter and type "poll".
                                            FirebaseDatabase.getInstance().getReference().child("reported").runTransaction(new CounterTransaction("lastReport", 1) {
                                                @Override
                                                public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                                                    if (databaseError != null) {
                                                        Toast.makeText(holder.context, "This report could not be sent", Toast.LENGTH_SHORT).show();
                                                        return;
                                                    }
                                                    // doTransaction has taken the next number in one step
                                                    Integer lastReport = dataSnapshot.child("lastReport").getValue(Integer.class);
                                                    // These writes go through refs taken from the
                                                    // committed snapshot, as separate writes made after
                                                    // the counter has been taken.
                                                    dataSnapshot.child(String.valueOf(lastReport)).child("aditlog").getRef().setValue(item.getPollNum());
                                                    if(i == 1){
                                                        dataSnapshot.child(String.valueOf(lastReport)).child("reason").getRef().setValue("NSFW");
                                                    }
                                                    if(i == 2){
                                                        dataSnapshot.child(String.valueOf(lastReport)).child("reason").getRef().setValue("Breaks Policy");
                                                    }
                                                    if(i == 3){
                                                        dataSnapshot.child(String.valueOf(lastReport)).child("reason").getRef().setValue("Breaks Feed");
                                                    }
                                                    // The reporter is stored by full name, not by uid.
                                                    dataSnapshot.child(String.valueOf(lastReport)).child("reporter").getRef().setValue(userData.getFullName());
                                                    dataSnapshot.child(String.valueOf(lastReport)).child("type").getRef().setValue("poll");
                                                    Toast.makeText(holder.context,"Thank you for reporting this Poll",Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                }).show();
                            }
                        }
                    }).show();
                }
            }
        });
    }

    /**
     * Inflates the view without attaching it, because the RecyclerView adds the view itself.
     */
    @Override
    public pollHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pollpostlayout,parent,false);
        return new pollHolder(v);
    }

    /**
     * Passes the query and the optional item and key lists straight to the base class. The stored
     * context is kept apart from the holder's own context, which is what the dialogs use.
     */
    public PollRecycler(Query query, @Nullable ArrayList<Poll> items, @Nullable ArrayList<String> keys,Context context) {
        super(query, items, keys);
        this.mContext = context;
    }
}
