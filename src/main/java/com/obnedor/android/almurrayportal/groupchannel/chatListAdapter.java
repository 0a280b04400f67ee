/*
 * Shows the user's Sendbird group channels as cards and lets the user open, rename or leave each
 * chat. groupChatList.refresh queries the channels and hands the result to setChannels, which
 * replaces the list and redraws every row. Each bind fills the title, picture, last message, date
 * and unread badge straight from the channel. It also reads the protected chat URLs from Firebase
 * once, and when that answer arrives it sets the card's colors and long-press menu. A successful
 * rename or leave calls groupChatList.refresh again, so the list reloads through the same path.
 */
package com.obnedor.android.almurrayportal.groupchannel;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obnedor.android.almurrayportal.R;
import com.obnedor.android.almurrayportal.firstPages.userData;
import com.obnedor.android.almurrayportal.utils.DateUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.sendbird.android.BaseMessage;
import com.sendbird.android.FileMessage;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.Member;
import com.sendbird.android.SendBirdException;
import com.sendbird.android.UserMessage;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class chatListAdapter extends RecyclerView.Adapter<chatListAdapter.chatHolder> {

    /**
     * Fragment whose fragment manager swaps in the chat screen when a card is tapped.
     */
    private groupChatList host;
    /**
     * Channels in display order, held by reference and not copied; null until setChannels first
     * runs, and getItemCount treats that as empty.
     */
    public List<GroupChannel> channels;
    Context mContext;
    FragmentManager manager;

    public chatListAdapter(groupChatList context) {
        host = context;
    }

    /**
     * Redraws all rows because a whole new list arrives with no detail on what changed.
     */
    void setChannels(List<GroupChannel> channels) {
        this.channels = channels;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public chatHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_chat_item_layout, parent, false);
        return new chatHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final chatHolder holder, final int position) {
        // Positions index this list directly, so it must be the same list the adapter last redrew
        // with.
        final GroupChannel channel = channels.get(position);
        // data gives the id compared with each member's user id below and the picture used for a
        // chat with one member.
        final userData data = new userData();

        // Protected chats are highlighted and can only be left, not renamed
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("globalvariables");
        // The tag is set before the asynchronous read starts, so the callback can tell whether
        // this row still shows this channel when the answer arrives.
        holder.itemView.setTag(channel);
        ref.child("protectedChats").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A reused row may show another channel by now; that channel's own read paints it
                if (holder.itemView.getTag() != channel) {
                    return;
                }
                // Each child of protectedChats is read as a channel URL string; a match with any
                // child marks the channel protected, and the loop keeps scanning after a match.
                boolean check = false;
                for (DataSnapshot snap : dataSnapshot.getChildren()) {
                    String url = snap.getValue(String.class);
                    if (url.equals(channel.getUrl())) {
                        check = true;
                    }
                }
                if (check) {
                    // Protected styling is a red card with white text for the title, last message
                    // and date.
                    holder.card.setCardBackgroundColor(holder.context.getResources().getColor(R.color.protectedRed));
                    holder.name.setTextColor(holder.context.getResources().getColor(R.color.white));
                    holder.last.setTextColor(holder.context.getResources().getColor(R.color.white));
                    holder.date.setTextColor(holder.context.getResources().getColor(R.color.white));
                    // A new long-press listener is set on every bind, so a reused card never keeps
                    // the menu that belonged to the other branch.
                    holder.card.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            final String[] options = {"Leave Chat", "Cancel"};
                            AlertDialog.Builder builder = new AlertDialog.Builder(holder.context)
                                    .setTitle("Chat Options")
                                    .setCancelable(true)
                                    .setItems(options, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Index 0 is "Leave Chat"; index 1 ("Cancel") only
                                            // closes the dialog.
                                            if (i==0) {
                                                channel.leave(new GroupChannel.GroupChannelLeaveHandler() {
                                                    @Override
                                                    public void onResult(SendBirdException e) {
                                                        if (e != null) {
                                                            Toast.makeText(holder.context, "Error leaving chat", Toast.LENGTH_LONG).show();
                                                            return;
                                                        }
                                                        // Reloads the channel list from Sendbird, so the
                                                        // chat that was left drops out once the query
                                                        // answers.
                                                        groupChatList.refresh();
                                                    }
                                                });
                                            }
                                        }
                                    });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                            return true;
                        }
                    });
                } else {
                    // Colors are reset explicitly because a reused card may still be red from a
                    // protected channel.
                    holder.card.setCardBackgroundColor(holder.context.getResources().getColor(R.color.white));
                    holder.name.setTextColor(holder.context.getResources().getColor(R.color.black));
                    holder.last.setTextColor(holder.context.getResources().getColor(R.color.grey));
                    holder.date.setTextColor(holder.context.getResources().getColor(R.color.grey));
                    holder.card.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            final String[] options = {"Leave Chat", "Cancel"};
                            final String[] groupOptions = {"Rename Chat", "Leave Chat", "Cancel"};
                            final String[] rename = {"Rename", "Cancel"};
                            // More than two members counts as a group, and only a group gets the
                            // rename option. For example, 3 members give the three-item
                            // groupOptions menu, while 2 members give the two-item options menu.
                            if (channel.getMemberCount() > 2) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(holder.context)
                                        .setTitle("Chat Options")
                                        .setCancelable(true)
                                        .setItems(groupOptions, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, final int i) {
                                                // Item index matches groupOptions: 0 renames, 1 leaves,
                                                // 2 (Cancel) only closes the dialog.
                                                if (i==0) {
                                                    // The length filter stops typing after 20
                                                    // characters, so the name sent to updateChannel is
                                                    // at most 20 characters before trimming.
                                                    final EditText input = new EditText(holder.context);
                                                    InputFilter[] FilterArray = new InputFilter[1];
                                                    FilterArray[0] = new InputFilter.LengthFilter(20);
                                                    input.setFilters(FilterArray);
                                                    // The input field sits above the Rename and Cancel
                                                    // items, and choosing an item both submits and
                                                    // closes the dialog.
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(holder.context)
                                                            .setTitle("Rename Chat")
                                                            .setCancelable(true)
                                                            .setView(input)
                                                            .setItems(rename, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                                    if (i==0) {
                                                                        String newTitle = input.getText().toString().trim();
                                                                        // The name must have at least two characters after
                                                                        // trimming. For example, " A " trims to "A" (length
                                                                        // 1) and is rejected with a toast, while "Al" is
                                                                        // accepted.
                                                                        if (newTitle.length() > 1) {
                                                                            // Only the name changes: the current cover URL is
                                                                            // passed back unchanged, and the data argument is
                                                                            // null.
                                                                            channel.updateChannel(newTitle, channel.getCoverUrl(), null, new GroupChannel.GroupChannelUpdateHandler() {
                                                                                @Override
                                                                                public void onResult(GroupChannel groupChannel, SendBirdException e) {
                                                                                    if (e != null) {
                                                                                        Toast.makeText(holder.context, "Error renaming chat", Toast.LENGTH_SHORT).show();
                                                                                        return;
                                                                                    } else {
                                                                                        // Reloads the channels so the card shows the new
                                                                                        // name once the query answers.
                                                                                        groupChatList.refresh();
                                                                                    }
                                                                                }
                                                                            });
                                                                        } else {
                                                                            Toast.makeText(holder.context, "Please enter a valid name", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                    AlertDialog diag = builder.create();
                                                    diag.show();
                                                }
                                                // Index 1 is "Leave Chat"; it has its own if, and
                                                // index 0 (rename) never reaches it.
                                                if (i==1) {
                                                    channel.leave(new GroupChannel.GroupChannelLeaveHandler() {
                                                        @Override
                                                        public void onResult(SendBirdException e) {
                                                            if (e != null) {
                                                                Toast.makeText(holder.context, "Error leaving chat", Toast.LENGTH_LONG).show();
                                                                return;
                                                            }
                                                            groupChatList.refresh();
                                                            // Redraws the current rows at once; the list refresh
                                                            // started on the line above replaces them when its
                                                            // query answers.
                                                            notifyDataSetChanged();
                                                        }
                                                    });

                                                }
                                            }
                                        });
                                AlertDialog dialog = builder.create();
                                dialog.show();

                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(holder.context)
                                        .setTitle("Chat Options")
                                        .setCancelable(true)
                                        .setItems(options, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                if (i==0) {
                                                    channel.leave(new GroupChannel.GroupChannelLeaveHandler() {
                                                        @Override
                                                        public void onResult(SendBirdException e) {
                                                            if (e != null) {
                                                                Toast.makeText(holder.context, "Error leaving chat", Toast.LENGTH_LONG).show();
                                                                return;
                                                            }
                                                            groupChatList.refresh();
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            }
                            return true;
                        }
                    });

                }
            }

            // If the read fails, the card keeps whatever colors and long-press menu it had from
            // its last successful bind.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) { }
        });

        // The title depends on member count. More than two members show the channel name and a
        // group icon. Exactly two show the other member's nickname and profile picture. One or
        // none show a fixed label with the user's own picture.
        if (channel.getMemberCount() > 2) {
            holder.name.setText(channel.getName());
            holder.pic.setImageResource(R.drawable.gchat);
        } else if (channel.getMemberCount() == 2) {
            // Every member whose id differs from the user's own writes the title and picture; with
            // exactly two members, only one of them differs.
            for (Member member : channel.getMembers()) {
                if (!member.getUserId().equals(data.getSendbird())) {
                    holder.name.setText(member.getNickname());
                    Picasso.get().load(member.getProfileUrl()).into(holder.pic);
                }
            }
        } else {
            holder.name.setText("Lonely Chat :(");
            Picasso.get().load(data.getUrlToImage()).into(holder.pic);
        }


        // A user message shows its text and a file message shows a fixed line. Any other message
        // type leaves the text the row already had, and with no message at all both text and date
        // keep their earlier values.
        BaseMessage message = channel.getLastMessage();
        if (message != null) {
            if (message instanceof UserMessage) {
                holder.last.setText(((UserMessage) message).getMessage());
            } else if (message instanceof FileMessage) {
                holder.last.setText("A file was uploaded");
            }
            holder.date.setText(String.valueOf(DateUtils.formatDateTime(message.getCreatedAt())));
        }
        // The badge shows the count for 1 to 9 unread messages and "9+" from 10 up, so 12 shows
        // "9+". It is hidden with GONE at 0.
        if (channel.getUnreadMessageCount() > 0) {
            holder.unread.setVisibility(View.VISIBLE);
            if (channel.getUnreadMessageCount() < 10) {
                holder.unread.setText(String.valueOf(channel.getUnreadMessageCount()));
            } else {
                holder.unread.setText("9+");
            }
        } else {
            holder.unread.setVisibility(View.GONE);
        }

        // The chat screen replaces the chatHost container and is added to the back stack, so Back
        // returns to this list.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GroupChatFragment fragment = GroupChatFragment.newInstance(channel.getUrl());
                host.getFragmentManager().beginTransaction().replace(R.id.chatHost, fragment).addToBackStack(null).commit();

            }
        });
    }

    @Override
    public int getItemCount() {
        return channels != null ? channels.size() : 0;
    }

    interface OnItemClickListener {
        void onItemClick(GroupChannel channel);
    }

    interface OnItemLongClickListener {
        void onItemLongClick(GroupChannel channel);
    }



    /**
     * Caches the row's views once per holder. Its context comes from the item view and is used for
     * colors, dialogs and toasts.
     */
    public static class chatHolder extends RecyclerView.ViewHolder {

        CardView card;
        CircleImageView pic;
        TextView name, last, unread, date;
        Context context;

        public chatHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();

            card = itemView.findViewById(R.id.chatListCard);
            pic = itemView.findViewById(R.id.chatListPic);
            name = itemView.findViewById(R.id.chatListName);
            last = itemView.findViewById(R.id.chatListLast);
            unread = itemView.findViewById(R.id.chatListUnread);
            date = itemView.findViewById(R.id.chatListDate);

        }


    }
}
