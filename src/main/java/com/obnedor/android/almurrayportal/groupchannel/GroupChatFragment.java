/*
 * Shows one chat channel, given by URL through newInstance. onCreateView fetches the channel,
 * marks it read and loads up to 100 earlier messages into a list adapter. After that it appends
 * the user's own sent messages and, through a channel handler registered under a fixed id,
 * messages that arrive on the same channel. The channel field stays null until the fetch returns,
 * and both the send button and the handler check it first. onDestroyView removes the handler by
 * that same id.
 */
package com.obnedor.android.almurrayportal.groupchannel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.obnedor.android.almurrayportal.R;
import com.sendbird.android.BaseChannel;
import com.sendbird.android.BaseMessage;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.PreviousMessageListQuery;
import com.sendbird.android.SendBird;
import com.sendbird.android.SendBirdException;
import com.sendbird.android.UserMessage;

import java.util.List;

/**
 * One group chat: its messages oldest first, each with its sender's nickname, and a box to send
 * a new one. Opening it marks the channel read.
 */
public class GroupChatFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the channel URL and onCreateView reads it back, so
     * the fragment must be made through newInstance.
     */
    private static final String ARG_CHANNEL_URL = "CHANNEL_URL";
    /**
     * The same id is used to add and to remove, so onDestroyView removes exactly the handler that
     * onCreateView added.
     */
    private static final String CHANNEL_HANDLER_ID = "CHANNEL_HANDLER_GROUP_CHAT";

    private GroupChannel channel;
    /**
     * Holds one "nickname: text" string per shown message, appended in arrival order; a new one is
     * made with each view.
     */
    private ArrayAdapter<String> messages;

    public static GroupChatFragment newInstance(String channelUrl) {
        GroupChatFragment fragment = new GroupChatFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CHANNEL_URL, channelUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_chat, container, false);
        messages = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        ((ListView) view.findViewById(R.id.groupChatMessages)).setAdapter(messages);
        final EditText input = view.findViewById(R.id.groupChatInput);

        GroupChannel.getChannel(getArguments().getString(ARG_CHANNEL_URL), new GroupChannel.GroupChannelGetHandler() {
            @Override
            public void onResult(GroupChannel groupChannel, SendBirdException e) {
                if (e != null) {
                    Toast.makeText(getContext(), "Error opening chat", Toast.LENGTH_SHORT).show();
                    return;
                }
                channel = groupChannel;
                channel.markAsRead();
                // With reverse false the batch comes in ascending order, so the adapter fills
                // oldest first; at most 100 messages are loaded.
                channel.createPreviousMessageListQuery().load(100, false, new PreviousMessageListQuery.MessageListQueryResult() {
                    @Override
                    public void onResult(List<BaseMessage> list, SendBirdException e) {
                        for (BaseMessage message : list) {
                            show(message);
                        }
                    }
                });
            }
        });

        view.findViewById(R.id.groupChatSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                // trim turns input of only spaces into an empty string, so "   " sends nothing; a
                // click before the channel has arrived is ignored too.
                if (channel == null || text.isEmpty()) {
                    return;
                }
                channel.sendUserMessage(text, new GroupChannel.SendUserMessageHandler() {
                    @Override
                    public void onSent(UserMessage userMessage, SendBirdException e) {
                        if (e != null) {
                            Toast.makeText(getContext(), "Error sending message", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The input is cleared only after the send succeeds, so a failed send
                        // keeps the typed text for another try.
                        input.setText("");
                        // Own messages are added here, because the channel handler below shows
                        // only messages from others.
                        show(userMessage);
                    }
                });
            }
        });

        // Messages from others to this chat show as they arrive, and count as read
        SendBird.addChannelHandler(CHANNEL_HANDLER_ID, new SendBird.ChannelHandler() {
            @Override
            public void onMessageReceived(BaseChannel baseChannel, BaseMessage baseMessage) {
                // A channel handler hears messages for every channel, so those for other chats are
                // dropped by comparing URLs.
                if (channel != null && baseChannel.getUrl().equals(channel.getUrl())) {
                    channel.markAsRead();
                    show(baseMessage);
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this the handler would outlive the view and keep adding to an adapter that is no
        // longer shown.
        SendBird.removeChannelHandler(CHANNEL_HANDLER_ID);
    }

    private void show(BaseMessage message) {
        // Only user messages carry text; other message kinds are skipped and take no row.
        if (message instanceof UserMessage) {
            messages.add(message.getSender().getNickname() + ": " + ((UserMessage) message).getMessage());
        }
    }
}
