/*
 * Feed adapter that shows each GaryGramPost as a card with its poster, description, like and
 * comment counts, and either an image or a video player, and ties the card's buttons to the post's
 * node feed/<postNum> in the Firebase Realtime Database. FirebaseAdapter supplies the items from
 * the query and calls the item hooks, which here only log. Binding hides cards from other teams
 * unless the user allows them, then reads the post once to set the like icon. The holder's
 * hasLiked and canLike fields carry that state to the like listener, which toggles the like in a
 * transaction. The options button deletes the user's own post or files a report under reported,
 * and the comment button opens ggCommentsView for the post.
 */
package com.obnedor.android.almurrayportal.main.garygram;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.obnedor.android.almurrayportal.R;
import com.obnedor.android.almurrayportal.firstPages.userData;
import com.obnedor.android.almurrayportal.utils.CounterTransaction;
import com.obnedor.android.almurrayportal.utils.FirebaseAdapter;
import com.bumptech.glide.Glide;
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

public class GaryGramRecycler extends FirebaseAdapter<GaryGramRecycler.ggImagePostHolder, GaryGramPost> {

    Context mContext;

    public GaryGramRecycler(Query ref, @Nullable ArrayList<GaryGramPost> objects, @Nullable ArrayList<String> objectIds, Context context) {
        super(ref, objects, objectIds);
        mContext = context;
    }


    /**
     * Change hooks called by FirebaseAdapter. Each one here only writes a debug log line and does
     * no view work.
     */
    @Override
    protected void itemAdded(GaryGramPost item, String key, int position) {
        Log.d("MyAdapter", "Added a new item to the adapter.");
    }

    @Override
    protected void itemChanged(GaryGramPost oldItem, GaryGramPost newItem, String key, int position) {
        Log.d("MyAdapter", "Changed an item.");
    }

    @Override
    protected void itemRemoved(GaryGramPost item, String key, int position) {
        Log.d("MyAdapter", "Removed an item from the adapter.");
    }

    @Override
    protected void itemMoved(GaryGramPost item, String key, int oldPosition, int newPosition) {
        Log.d("MyAdapter", "Moved an item.");
    }

    /**
     * Holds one card's views plus the state of its latest binding: postNum and type of the shown
     * post, and the like flags. Holders are reused, so the listeners always see the post bound
     * most recently, not the one shown when they were set.
     */
    public static class ggImagePostHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        Context context;
        ImageButton likeButton;
        ImageButton commentButton;
        Button optsButton;
        TextView posterName;
        TextView postDesc;
        TextView likes;
        TextView comments;
        CircleImageView posterImage;
        ImageView post;
        JZVideoPlayerStandard videoView;
        /**
         * Key of the bound post under feed. The listeners read it when tapped, so they act on
         * whatever post the holder shows at that moment.
         */
        Integer postNum;
        String type;

        /**
         * hasLiked tells whether the user's name was found in, or last written to, the post's
         * likeList. canLike is false while that state loads or while a like write is in flight.
         */
        Boolean hasLiked;
        Boolean canLike;

        public ggImagePostHolder(View fvh) {
            super(fvh);
            cardView = fvh.findViewById(R.id.garyGramCard);
            context = fvh.getContext();
            likeButton = fvh.findViewById(R.id.garyGramLike);
            commentButton = fvh.findViewById(R.id.garyGramComment);
            optsButton = fvh.findViewById(R.id.garyGramPostOptionsButton);
            posterName = fvh.findViewById(R.id.garyGramPosterName);
            postDesc = fvh.findViewById(R.id.garyGramDesc);
            likes = fvh.findViewById(R.id.garyGramLikesText);
            comments = fvh.findViewById(R.id.garyGramCommentsText);
            posterImage = fvh.findViewById(R.id.garyGramPosterImage);
            post = fvh.findViewById(R.id.garyGramImage);
            videoView = fvh.findViewById(R.id.garyGramVideo);

        }
    }

    @Override
    public GaryGramRecycler.ggImagePostHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The compactGG flag in gpSettings picks the layout each time a holder is created, so
        // holders made earlier keep their layout after the setting changes. Both layouts need
        // every id that ggImagePostHolder looks up.
        SharedPreferences prefs = parent.getContext().getSharedPreferences("gpSettings", Context.MODE_PRIVATE);
        View feedView;
        if (prefs.getBoolean("compactGG", false)){
            feedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.garygramcompactlayout, parent, false);
        }else{
            feedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.garygrampostlayout, parent, false);

        }
        return new GaryGramRecycler.ggImagePostHolder(feedView);

    }

    @Override
    public void onBindViewHolder(final GaryGramRecycler.ggImagePostHolder holder, int position) {
        final GaryGramPost item = this.getItem(position);
        // A new userData is made for each binding. Its team, name and uid are read below and
        // captured by the listeners.
        final userData user = new userData();
        // The card shows when the post's team matches the user's, or when the user opts in to
        // other teams. Otherwise it is GONE, so it takes no space. getTeam() on the post must not
        // be null.
        if (item.getTeam().equals(user.getTeam())) {
            holder.cardView.setVisibility(View.VISIBLE);
        } else if (user.getOtherTeams()) {
            holder.cardView.setVisibility(View.VISIBLE);
        } else {
            holder.cardView.setVisibility(View.GONE);
        }
        holder.posterName.setText(item.getPosterName());
        // Counts come from the loaded post. A like tap changes only the icon, not this text, until
        // the post is bound again.
        holder.likes.setText("Likes: " + item.getLikes().toString());
        holder.comments.setText("Comments: " + item.getComments().toString());
        holder.postDesc.setText(item.getDesc());
        Picasso.get().load(item.getPosterURL()).into(holder.posterImage);
        holder.postNum = item.getPostNum();
        holder.type = item.getType();
        // Image loads through Glide and hides the player; Video shows the player and hides the
        // image. Any other type changes neither, so visibility stays as the reused holder last had
        // it.
        if (holder.type.equals("Image")) {
            Glide.with(holder.context).load(item.getPostURL()).into(holder.post);
            holder.post.setVisibility(View.VISIBLE);
            holder.videoView.setVisibility(View.GONE);

        } else if (holder.type.equals("Video")) {
            Log.d("TAG", "********" + item.getPostURL());
            holder.videoView.setVisibility(View.VISIBLE);
            holder.post.setVisibility(View.GONE);
            // SCREEN_WINDOW_NORMAL sets the player up inline in the card rather than full screen.
            holder.videoView.setUp(item.getPostURL(), JZVideoPlayer.SCREEN_WINDOW_NORMAL);
            holder.videoView.requestFocus();
        }
        // block liking until the current like state is loaded
        holder.canLike = false;
        // Reset so a reused holder does not carry the previous post's like state into this one.
        holder.hasLiked = false;
        // One-time read of the whole post node. It does not keep listening, so likes made by
        // others after this do not change the icon.
        FirebaseDatabase.getInstance().getReference().child("feed").child(String.valueOf(holder.postNum)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A reused holder may show another post by now; that post's own read sets its state
                if (!item.getPostNum().equals(holder.postNum)) {
                    return;
                }
                // Start from unliked, then switch to liked if any likeList value equals the user's
                // full name, which is how the toggle below stores each entry.
                holder.likeButton.setImageResource(R.drawable.ic_unliked);
                for (DataSnapshot child : dataSnapshot.child("likeList").getChildren()) {
                    if (child.getValue(String.class).equals(user.getFullName())) {
                        holder.hasLiked = true;
                        holder.likeButton.setImageResource(R.drawable.ic_liked);
                    }
                }
                // Taps may toggle only from here on. If the read is cancelled, canLike stays false
                // and the button does nothing for this binding.
                holder.canLike = true;
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Each bind sets a new listener, replacing the one from the holder's previous binding.
        holder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // canLike is cleared before each write and set again when it completes, also when
                // it fails, so a second tap while a toggle is still in flight is ignored.
                if (holder.hasLiked && holder.canLike) {
                    holder.canLike = false;
                    // Unlike runs as a transaction on the post node, so the list edit and the
                    // count change apply together to the current server value. Firebase reruns the
                    // handler if another client writes first.
                    FirebaseDatabase.getInstance().getReference().child("feed").child(String.valueOf(holder.postNum)).runTransaction(new Transaction.Handler() {
                        @NonNull
                        @Override
                        public Transaction.Result doTransaction(@NonNull MutableData data) {
                            Integer likes = data.child("Likes").getValue(Integer.class);
                            // Likes can be null on a first try with no cached value, or when the
                            // post is gone. Returning data unchanged writes nothing, and Firebase
                            // reruns the handler when the server value differs.
                            if (likes == null) {
                                return Transaction.success(data);
                            }
                            // Setting a child to null deletes it, so the user's entry leaves
                            // likeList.
                            data.child("likeList").child(user.getFullName()).setValue(null);
                            // The new count comes from the value in the same step, e.g. Likes 5
                            // becomes 4, and lastLike gets the same number.
                            data.child("Likes").setValue(likes - 1);
                            data.child("lastLike").setValue(likes - 1);
                            return Transaction.success(data);
                        }

                        @Override
                        public void onComplete(DatabaseError error, boolean committed, DataSnapshot dataSnapshot) {
                            // On error the icon and hasLiked stay as they were. canLike is
                            // restored either way, so the button unlocks.
                            if (error == null) {
                                holder.likeButton.setImageResource(R.drawable.ic_unliked);
                                holder.hasLiked = false;
                            }
                            holder.canLike = true;
                        }
                    });
                } else if (!holder.hasLiked && holder.canLike) {
                    holder.canLike = false;
                    FirebaseDatabase.getInstance().getReference().child("feed").child(String.valueOf(holder.postNum)).runTransaction(new Transaction.Handler() {
                        @NonNull
                        @Override
                        public Transaction.Result doTransaction(@NonNull MutableData data) {
                            Integer likes = data.child("Likes").getValue(Integer.class);
                            if (likes == null) {
                                return Transaction.success(data);
                            }
                            // Like mirrors unlike: the entry's key and value are both the full
                            // name, which the read above matches on. Likes 5 becomes 6, and
                            // lastLike becomes 6.
                            data.child("likeList").child(user.getFullName()).setValue(user.getFullName());
                            data.child("Likes").setValue(likes + 1);
                            data.child("lastLike").setValue(likes + 1);
                            return Transaction.success(data);
                        }

                        @Override
                        public void onComplete(DatabaseError error, boolean committed, DataSnapshot dataSnapshot) {
                            if (error == null) {
                                holder.likeButton.setImageResource(R.drawable.ic_liked);
                                holder.hasLiked = true;
                            }
                            holder.canLike = true;
                        }
                    });
                }
            }
        });

        holder.optsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 is Cancel in both menus, so each handler acts only on index 1.
                final String[] optionsSelf = new String[]{"Cancel", "Delete Post"};
                final String[] optionsOther = new String[]{"Cancel", "Report Post"};
                // A UID match with the poster offers Delete; any other post offers Report.
                if (item.getPosterUID().equals(user.getUid())) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(holder.context);
                    builder.setTitle("Post Options");
                    builder.setItems(optionsSelf, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 1) {
                                // Removes the whole feed/<postNum> node, including Likes, lastLike
                                // and likeList, for the post the holder shows at tap time.
                                FirebaseDatabase.getInstance().getReference().child("feed").child(String.valueOf(holder.postNum)).getRef().removeValue();
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(holder.context);
                    builder.setTitle("Post Options");
                    builder.setItems(optionsOther, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 1) {
                                // Index 0 is Cancel, and 1 to 3 map to the stored reasons below.
                                // Index 3 is stored as "Breaks GG", not as its shown label.
                                final String[] reasons = new String[]{"Cancel", "NSFW", "Breaks Policy", "Breaks GaryGram"};

                                AlertDialog.Builder builder = new AlertDialog.Builder(holder.context);
                                builder.setTitle("Report Reason")
                                        .setItems(reasons, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (which > 0) {
                                                    // The counter transaction runs on the whole reported
                                                    // node. Its snapshot in onComplete therefore holds
                                                    // the committed node, and child refs taken from it
                                                    // point under reported.
                                                    FirebaseDatabase.getInstance().getReference().child("reported").runTransaction(new CounterTransaction("lastReport", 1) {
                                                        @Override
                                                        public void onComplete(DatabaseError error, boolean committed, DataSnapshot dataSnapshot) {
                                                            if (error != null) {
                                                                Toast.makeText(holder.context, "This report could not be sent", Toast.LENGTH_SHORT).show();
                                                                return;
                                                            }
                                                            // The report id is one past lastReport: if
                                                            // lastReport is 7, this report goes under "8".
                                                            // doTransaction takes it in one step, before the
                                                            // fields are written.
                                                            Integer reportNum = dataSnapshot.child("lastReport").getValue(Integer.class);
                                                            // getRef on a snapshot child gives a writable path
                                                            // even where that child does not exist yet. These
                                                            // field writes are separate calls made after the
                                                            // counter commits, not part of the transaction.
                                                            // aditlog holds the reported post's number.
                                                            dataSnapshot.child(String.valueOf(reportNum)).child("aditlog").getRef().setValue(item.getPostNum());
                                                            // which is the reason index from the reason dialog's
                                                            // click, captured by this callback.
                                                            if (which == 1) {
                                                                dataSnapshot.child(String.valueOf(reportNum)).child("reason").getRef().setValue("NSFW");

                                                            }
                                                            if (which == 2) {
                                                                dataSnapshot.child(String.valueOf(reportNum)).child("reason").getRef().setValue("Breaks Policy");

                                                            }
                                                            if (which == 3) {
                                                                dataSnapshot.child(String.valueOf(reportNum)).child("reason").getRef().setValue("Breaks GG");

                                                            }
                                                            dataSnapshot.child(String.valueOf(reportNum)).child("reporter").getRef().setValue(user.getFullName());
                                                            dataSnapshot.child(String.valueOf(reportNum)).child("type").getRef().setValue("post");
                                                            // The toast shows once the writes are issued,
                                                            // without waiting for them to be confirmed.
                                                            Toast.makeText(holder.context, "Thank you for reporting this post", Toast.LENGTH_SHORT).show();

                                                        }
                                                    });
                                                }
                                            }
                                        });

                                // The reason dialog opens only after Report is picked in the first
                                // dialog.
                                builder.create().show();
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });
        holder.commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(holder.context, ggCommentsView.class);
                // The post number shown at tap time is passed as an Integer extra under "postNum".
                intent.putExtra("postNum", holder.postNum);
                holder.context.startActivity(intent);

            }
        });
    }
}
