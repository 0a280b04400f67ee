/*
 * Shows a post's comments in a RecyclerView as one card per GaryGramComment, with the items and
 * their order supplied by FirebaseAdapter from the given Query and the optional preloaded lists.
 * onCreateViewHolder inflates the comment layout, and ggCommentHolder looks up the card's views
 * once. onBindViewHolder then copies the comment at that position into those views and has Picasso
 * load the commenter image from its URL. Binding sets every text view and the image each time, so
 * a reused holder keeps nothing from the comment it showed before.
 */
package com.obnedor.android.almurrayportal.main.garygram;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnedor.android.almurrayportal.R;
import com.obnedor.android.almurrayportal.utils.FirebaseAdapter;
import com.google.firebase.database.Query;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

// holds comments views
public class GaryGramCommentRecycler extends FirebaseAdapter<GaryGramCommentRecycler.ggCommentHolder, GaryGramComment> {

    Context mContext;

    public GaryGramCommentRecycler(Query ref, @Nullable ArrayList<GaryGramComment> objects, @Nullable ArrayList<String> objectIds, Context context) {
        // getItem in onBindViewHolder reads the items that FirebaseAdapter builds from this query
        // and the preloaded lists.
        super(ref, objects, objectIds);
        mContext = context;

    }

    // view holder for commrnts
    public static class ggCommentHolder extends RecyclerView.ViewHolder {
        CardView card;
        Context context;
        TextView comment;
        TextView date;
        TextView posterName;
        CircleImageView posterImage;

        /**
         * Views are looked up once per holder, so binding makes no findViewById calls. Each id
         * must exist in garygramcommentlayout, or its field is null.
         */
        public ggCommentHolder(View fvh) {
            super(fvh);
            context = fvh.getContext();
            card = fvh.findViewById(R.id.ggCommentCard);
            comment = fvh.findViewById(R.id.ggComment);
            posterName = fvh.findViewById(R.id.ggCommentPoster);
            date = fvh.findViewById(R.id.ggCommentDate);
            posterImage = fvh.findViewById(R.id.ggCommentPosterImage);
        }
    }

    @Override
    public ggCommentHolder onCreateViewHolder(ViewGroup parent, int viewType) { // create view holder for comments
        // attachToRoot is false because RecyclerView adds the view itself. The parent is still
        // passed so the root's layout params are applied.
        View feedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.garygramcommentlayout, parent, false); // inflate layoiut
        return new ggCommentHolder(feedView);
    }

    @Override
    public void onBindViewHolder(ggCommentHolder holder, int position) { // fill in comment data
        GaryGramComment item = this.getItem(position);
        holder.posterName.setText(item.getCommenterName());
        holder.comment.setText(item.getComment());
        holder.date.setText(item.getDate());
        // Picasso loads the image in the background and sets it into the circle view when it
        // arrives.
        Picasso.get().load(item.getCommenterurl()).into(holder.posterImage);
    }
}
