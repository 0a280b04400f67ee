/*
 * Lists users from a Firebase query as checkable rows for choosing chat members. FirebaseAdapter
 * supplies each item by index. Each bind hides the row if it is the current user or belongs to
 * another team (unless other teams are allowed), and it sets the checkbox from createChat.ids.
 * Toggling the checkbox then adds or removes that user's Sendbird id in the shared list that
 * createChat sends when the chat is created.
 */
package com.obnedor.android.almurrayportal.groupchannel;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obnedor.android.almurrayportal.R;
import com.obnedor.android.almurrayportal.firstPages.userData;
import com.obnedor.android.almurrayportal.utils.FirebaseAdapter;
import com.google.firebase.database.Query;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class createChatAdapter extends FirebaseAdapter<createChatAdapter.userHolder, createChatUser> {

    Context mContext;

    @NonNull
    @Override
    public userHolder onCreateViewHolder(@NonNull ViewGroup parent, int index) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.create_chat_user_layout, parent, false);
        return new userHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull userHolder holder, int index) {
        final createChatUser item = getItem(index);
        userData data = new userData();

        // Only show other users from the same team, unless other teams are allowed
        if ((item.getTeam().equals(data.getTeam()) || data.getOtherTeams()) && !item.getUid().equals(data.getUid())) {
            holder.card.setVisibility(View.VISIBLE);
        } else {
            // The row still takes its place in the adapter; only its card collapses out of view.
            holder.card.setVisibility(View.GONE);
        }

        Picasso.get().load(item.getUrlToImage()).into(holder.pic);
        holder.name.setText(item.getFullName());

        // A reused row shows this user's own choice, not the one of the user it showed before
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setChecked(createChat.ids.contains(item.getSendbird()));
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                if (isCheck) {
                    // Runs only on a real toggle, because the listener is attached after the state
                    // is restored.
                    createChat.ids.add(item.getSendbird());
                } else if (createChat.ids.contains(item.getSendbird())) {
                    // remove drops one occurrence of the id.
                    createChat.ids.remove(item.getSendbird());
                }
            }
        });


    }

    public createChatAdapter(Query query, @Nullable ArrayList<createChatUser> items, @Nullable ArrayList<String> keys, Context context) {
        // The query and the optional lists go to FirebaseAdapter, which getItem reads from.
        super(query, items, keys);
        mContext = context;
    }

    public static class userHolder extends RecyclerView.ViewHolder {

        CardView card;
        CircleImageView pic;
        TextView name;
        CheckBox check;
        Context context;

        public userHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();

            card = itemView.findViewById(R.id.createChatCard);
            pic = itemView.findViewById(R.id.createChatPic);
            name = itemView.findViewById(R.id.createChatName);
            check = itemView.findViewById(R.id.createChatCheck);

        }


    }
}
