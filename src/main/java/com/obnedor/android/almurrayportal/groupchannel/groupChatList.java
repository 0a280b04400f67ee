/*
 * Fragment listing the user's Sendbird group channels through chatListAdapter. The adapter sits in
 * a static field, so the static refresh method can be called from adapter callbacks and from the
 * channel handler without a fragment instance. On resume, a posted task refreshes the list and
 * registers a channel handler that refreshes on new messages, changes and deletions. The same task
 * wires the button that opens createChat and opens any chat that createChat recorded under
 * justCreatedChat. onPause removes the handler, and the host activity must implement
 * OnFragmentInteractionListener or onAttach throws.
 */
package com.obnedor.android.almurrayportal.groupchannel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnedor.android.almurrayportal.R;
import com.sendbird.android.BaseChannel;
import com.sendbird.android.BaseMessage;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.GroupChannelListQuery;
import com.sendbird.android.SendBird;
import com.sendbird.android.SendBirdException;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link groupChatList.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class groupChatList extends Fragment {

    FloatingActionButton fab;
    RecyclerView chatRecycler;
    /**
     * Replaced on each onCreateView, so refresh always feeds the adapter of the most recently
     * created view.
     */
    public static chatListAdapter adapter;
    private OnFragmentInteractionListener mListener;

    public static final String EXTRA_GROUP_CHANNEL_URL = "GROUP_CHANNEL_URL";
    /**
     * Same name createChat writes to, which lets justCreatedChat pass between the two screens.
     */
    public static final String PREFS_NAME = "gpSettings";
    SharedPreferences prefs;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;


    public groupChatList() {
        // Required empty public constructor
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_group_chat_list, container, false);
        chatRecycler = view.findViewById(R.id.chatListRecycler);
        // The adapter is created before setUpRecyclerView attaches it to the list.
        adapter = new chatListAdapter(this);
        fab = view.findViewById(R.id.chatListFAB);
        setUpRecyclerView();
        setUpChannelListAdapter();
        prefs = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return view;
    }

    private void setUpChannelListAdapter() {
    }

    private void setUpRecyclerView() {
        chatRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        chatRecycler.setAdapter(adapter);
    }

    /**
     * One next call on a fresh query loads only the first page of results, and that list goes
     * straight to setChannels.
     */
    public static void refresh() {
        GroupChannelListQuery query = GroupChannel.createMyGroupChannelListQuery();
        query.next(new GroupChannelListQuery.GroupChannelListQueryResultHandler() {
            @Override
            public void onResult(List<GroupChannel> list, SendBirdException e) {
                adapter.setChannels(list);
            }
        });
    }

    /**
     * Replaces the chat host without adding to the back stack, unlike enterChannel, and does
     * nothing when channel is null.
     */
    public static void enterChat(String channel, Fragment host) {
        if (channel != null) {
            Fragment fragment = GroupChatFragment.newInstance(channel);
            host.getFragmentManager().beginTransaction().replace(R.id.chatHost, fragment).commit();
        }
    }

    /**
     * Added to the back stack so Back returns to the list.
     */
    private void enterChannel(String channel) {

        Fragment fragment = GroupChatFragment.newInstance(channel);
        getFragmentManager().beginTransaction().replace(R.id.chatHost, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting delays the work until after onResume returns, and it runs on the thread that
        // created the Handler.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                refresh();

                // The fixed id is what onPause uses to remove this handler.
                SendBird.addChannelHandler("CHANNEL_HANDLER_GROUP_CHANNEL_LIST", new SendBird.ChannelHandler() {
                    @Override
                    public void onMessageReceived(BaseChannel baseChannel, BaseMessage baseMessage) {
                        refresh();
                    }

                    @Override
                    public void onChannelChanged(BaseChannel baseChannel) {
                        super.onChannelChanged(baseChannel);
                        refresh();
                    }

                    @Override
                    public void onChannelDeleted(String s, BaseChannel.ChannelType channelType) {
                        super.onChannelDeleted(s, channelType);
                        refresh();
                    }
                });

                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getActivity(), com.obnedor.android.almurrayportal.groupchannel.createChat.class));
                    }
                });

                // Open a chat that was just created in createChat
                SharedPreferences.Editor editor = prefs.edit();
                // An empty default means no chat is waiting to open. The key is removed after
                // opening, so each created chat opens once, and commit writes synchronously before
                // the task ends.
                if (!prefs.getString("justCreatedChat", "").equals("")) {
                    Log.d("TAG", "Returned from create chat");
                    Log.d("TAG", "Is " + prefs.getString("justCreatedChat", ""));
                    enterChannel(prefs.getString("justCreatedChat", ""));
                    editor.remove("justCreatedChat");
                    editor.commit();
                }

            }
        };
        handler.post(runnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The list stops following the chats while it isn't shown; onResume adds the handler again
        SendBird.removeChannelHandler("CHANNEL_HANDLER_GROUP_CHANNEL_LIST");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast if the host activity does not implement the listener interface.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
