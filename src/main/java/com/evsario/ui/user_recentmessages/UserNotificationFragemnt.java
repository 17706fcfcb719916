package com.evsario.ui.user_recentmessages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.models.Group;
import com.evsario.models.SubGroup;
import com.evsario.ui.UserListAdapter;
import com.evsario.ui.activities.ChatActivity;
import com.evsario.ui.activities.HomeActivity;
import com.evsario.ui.fragments.ChatChannelSelectListTab;
import com.evsario.ui.user_recentmessages.new_message.NewMessageFragment;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * Shows the current user's recent chats, read from their recent-messages node. Each child has a
 * chatType: 1 is a channel, and 2 is a direct chat or, when its key contains "esoxbot", a bot
 * chat. The host activity must be a HomeActivity and must implement OnFragmentInteractionListener.
 */
public class UserNotificationFragemnt extends Fragment  implements View.OnClickListener{

    ListView user_bot_chanel_list;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // chat_adapter is created in onCreateView, which always runs before onResume, so it is set
        // here.
        chat_adapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);}

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private String mParam1;
    private String mParam2;

    private static final String TAG = "UserNotificationFragemn";
    private FloatingActionButton newMessage;

    public UserNotificationFragemnt() {
        // Required empty public constructor
    }
    private HomeActivity activity;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment UserNotificationFragemnt.
     */
    public static UserNotificationFragemnt newInstance(String param1, String param2) {
        // The params go into the arguments bundle so they survive recreation of the fragment;
        // onCreate reads them back.
        UserNotificationFragemnt fragment = new UserNotificationFragemnt();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    public ArrayList<ChatModel> chat_arraylist;

    private OnFragmentInteractionListener mListener;

    private String user_ID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_use_notification_fragemnt, container, false);

        // The cast ties this fragment to HomeActivity; any other host throws ClassCastException
        // here.
        activity = (HomeActivity) getActivity();

        user_bot_chanel_list = (ListView) v.findViewById(R.id.all_list);
        newMessage = (FloatingActionButton) v.findViewById(R.id.newMessage);
        newMessage.setOnClickListener(this);

        // mListener is set in onAttach, which runs before onCreateView, so it is non-null here.
        mListener.updateMenutForUserNotificationFragment();

        // The lists are rebuilt every time the view is created, and getRecentMessages below
        // attaches a new child listener each time.
        chat_arraylist = new ArrayList<>();
        chat_key_onChange = new ArrayList<>();
        keys = new ArrayList<>();
        chat_adapter = new UnseenChatAdapter(chat_arraylist, getActivity());

        user_bot_chanel_list.setAdapter(chat_adapter);
        chat_adapter.notifyDataSetChanged();
        // This must come after the lists and the adapter exist, because its callbacks add to
        // chat_arraylist and keys and notify chat_adapter.
        getRecentMessages();

        //set onclicklistener
        user_bot_chanel_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                ChatModel c = (ChatModel) user_bot_chanel_list.getItemAtPosition(position);
                // The group and subgroup IDs come from chat_arraylist at the clicked position, the
                // same list the adapter was built on.
                String group_ID = chat_arraylist.get(position).getGroupId();
                String subgroup_ID = chat_arraylist.get(position).getSuGroupId();

                FirebaseHandler.getInstance().getSubGroupRef().child(group_ID).child(subgroup_ID)
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot != null) {
                                    HashMap map = (HashMap) dataSnapshot.getValue();

                                    owner_img_url = (String) map.get("owner-img-url");
                                    subgroup_owner_id = (String) map.get("subgroup-owner-id");

                                    if (map.get("title").toString() != null) {
                                        title = map.get("title").toString();
                                    } else {
                                        title = "";
                                    }

                                    // When the subgroup has no "desc" child, desc keeps whatever
                                    // value it held before.
                                    if (dataSnapshot.hasChild("desc")) {
                                        if (map.get("desc").toString() != null) {
                                            desc = map.get("desc").toString();
                                        } else {
                                            desc = "";
                                        }
                                    }

                                    if (dataSnapshot.hasChild("logo-image")) {
                                        HashMap map2 = (HashMap) dataSnapshot.child("logo-image").getValue();
                                        if (map2.get("url") != null) {
                                            url = map2.get("url").toString();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {


                    }
                }, 3000);

                SubGroup s = new SubGroup();
                s.setGroupid(group_ID);
                s.setSubGroupid(subgroup_ID);
                s.setOwnerImageURL(owner_img_url);
                s.setSubGroupOwnerId(subgroup_owner_id);
                s.setTitle(title);
                s.setDesc(desc);
                EvsaRioApplication.setCurrentSubGroupData(s);
                // There are three cases: channel, bot and direct message. The bot is recognised by
                // its name: "esox" + " " + "bot" gives "esox bot", which matches "Esox bot"
                // ignoring case.
                if (c.isChannel()) {
                    EvsaRioApplication.setCurrentChannel(new ChatChannelSelectListTab.ChannelItem(c.getIdOf(), subgroup_ID, group_ID, c.getFirstName(), desc));
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
                } else if ((c.getFirstName() + " " + c.getLastName()).equalsIgnoreCase("Esox bot")) {
                    EvsaRioApplication.setApplicationGroup(new Group(group_ID, group_ID, desc, "", "", "", 0, 0, 0, 0));
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    UserListAdapter.User u = new UserListAdapter.User();
                    u.setName("esoxbot");
                    u.setmKey("esoxbot");
                    u.setGroupName(group_ID);
                    // For the bot chat, the user ID is the current user's email, not a user key.
                    u.setID(EvsaRioApplication.getUser_2().getEmail());
                    u.setmGroupID(group_ID);
                    u.setSubGroupID(subgroup_ID);
                    u.setImageUrl("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/defaults%2Fesoxbot.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN");
                    intent.putExtra("user-dm", u);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
                } else {
                    // A direct message clears any channel selected earlier before ChatActivity
                    // starts.
                    EvsaRioApplication.setCurrentChannel(null);
                    EvsaRioApplication.setApplicationGroup(new Group(group_ID, group_ID, desc, null, null, null, 0, 0, 0, 0));
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    UserListAdapter.User u = new UserListAdapter.User();
                    u.setName(c.getFirstName() + " " + c.getLastName());
                    u.setmKey(c.getUserID());
                    u.setGroupName(group_ID);
                    u.setID(c.getUserID());
                    u.setmGroupID(group_ID);
                    u.setSubGroupID(subgroup_ID);
                    u.setImageUrl(c.getProfilImage());
                    intent.putExtra("user-dm", u);
                    startActivity(intent);

                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
                }
            }
        });

        return v;
    }

    UnseenChatAdapter chat_adapter;
    private ArrayList<String> chat_key_onChange;
    private ArrayList<String> keys;
    String url;
    String desc;
    String subgroup_owner_id;
    String title;
    String owner_img_url;
    String first;

    //get last messages
    public synchronized void getRecentMessages() {
        FirebaseHandler.getInstance().getUsersRecentsMessagesRef().child(EvsaRioApplication.getUser_2().getUserID())
                .addChildEventListener(new ChildEventListener() {
                    // kept across callbacks: values missing in a child keep the previous child's values
                    String ago;
                    long chat_type;
                    long timestamp;
                    long unread;

                    @Override
                    public void onChildAdded(final DataSnapshot dataSnapshot, String s) {

                        if (dataSnapshot != null) {
                            // Children without chatType are skipped completely and are not
                            // recorded in keys.
                            if (!dataSnapshot.hasChild("chatType")) return;

                            HashMap map = (HashMap) dataSnapshot.getValue();
                            if (map.get("chatType") != null) {
                                // Firebase returns whole numbers as Long, so the cast to long
                                // works for chatType, count and timestamp.
                                chat_type = (long) (map.get("chatType"));
                            } else {
                                chat_type = 1;
                            }
                            if (map.get("count") != null) {
                                unread = (long) map.get("count");
                            }
                            if (map.get("timestamp") != null) {
                                // Date takes milliseconds since the epoch, so timestamp is in ms.
                                // PrettyTime turns it into relative text in the device locale,
                                // such as "5 minutes ago".
                                timestamp = (long) map.get("timestamp");
                                Locale locale = Locale.getDefault();
                                PrettyTime prettyTime = new PrettyTime(locale);
                                Date d = new Date(timestamp);
                                ago = prettyTime.format(d);
                            }


                            String key = dataSnapshot.getKey();
                            // keys records every child that has a chatType, including ones whose
                            // later lookup adds no row.
                            keys.add(key);
                            // The key is split on '-'. For example "g1-s1-c1" gives group g1,
                            // subgroup s1 and channel c1, and a direct key "g1-s1-u1-u2" gives two
                            // user IDs. Channel keys need at least three parts and direct keys
                            // four, otherwise the indexing below throws. IDs containing '-' shift
                            // the parts.
                            String names[] = key.split("\\-");
                            if (chat_type == 1) {
                                // This is a one-element array so the anonymous listener can write
                                // to it while the captured reference stays final.
                                final boolean check_presence[]=new boolean[1];
                                final ChatModel user = new ChatModel();
                                user.setCount(unread);
                                user.setChannel(true);
                                user.setChatID(key);
                                user.setChatsMomentAgo(ago);
                                final String group_ID = names[0];
                                final String subgroup_ID = names[1];
                                final String channelID = names[2];
                                // HomeActivity.setmessages hands on this chat under the channel id.
                                user.setUserID(channelID);
                                final String lastMessage = (String) map.get("lastMessage");
                                FirebaseHandler.getInstance().getSubgroupChannelRef().child(group_ID).child(subgroup_ID)
                                        .child(channelID).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot != null) {
                                            Log.d(TAG,"MYDATA: "+dataSnapshot.getValue().toString()+" KEY "+dataSnapshot.getKey());
                                            HashMap map2=(HashMap) dataSnapshot.getValue();
                                            try {
                                                // The channel title becomes the row's first name.
                                                // Without a title, the first name is left unset.
                                                if (map2.containsKey("title")){
                                                first=String.valueOf(map2.get("title"));
                                                user.setFirstName(first);
                                                }
                                                check_presence[0]=true;
                                                user.setLastName("");
                                                user.setProfilImage("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/defaults%2Fsubgroup2018.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN");
                                                user.setLastMessage(lastMessage);
                                                user.setPresenence(check_presence[0]);
                                                user.setGroupId(group_ID);
                                                user.setIdOf(channelID);
                                                user.setSubGroupId(subgroup_ID);

                                                user.setPresenence(check_presence[0]);

                                                // Rows are inserted at the top when each lookup
                                                // returns, so the list order follows response order,
                                                // not timestamp.
                                                chat_arraylist.add(0, user);
                                                chat_adapter.notifyDataSetChanged();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });

                            } else if (chat_type == 2) {
                                // Bot chats are built locally with no lookup and only need the
                                // group and subgroup parts of the key.
                                if (!key.contains("esoxbot")) {
                                    user_ID = null;
                                    final ChatModel user = new ChatModel();
                                    user.setCount(unread);
                                    user.setChannel(false);
                                    user.setChatID(key);
                                    user.setChatsMomentAgo(ago);
                                    final String group_ID = names[0] != null ? names[0] : null;
                                    final String subgroup_ID = names[1] != null ? names[1] : null;
                                    final String user2 = names[2] != null ? names[2] : null;
                                    final String user3 = names[3] != null ? names[3] : null;

                                    // The other participant is whichever of the two IDs is not the
                                    // current user, compared ignoring case. If both match the
                                    // current user, user_ID stays null and no row is added.
                                    if (!user2.equalsIgnoreCase(EvsaRioApplication.getUser_2().getUserID())) {
                                        user.setUserID(user2);
                                        user_ID = user2;
                                    } else {
                                        if (!user3.equalsIgnoreCase(EvsaRioApplication.getUser_2().getUserID())) {
                                            user.setUserID(user3);
                                            user_ID = user3;
                                        }
                                    }

                                    final String last_message = (String) map.get("lastMessage");
                                    if (user_ID != null) {
                                        // The fields are shared by every child, so the callbacks
                                        // below keep this child's peer and count in local copies.
                                        final String user_ID = UserNotificationFragemnt.this.user_ID;
                                        final long unread = this.unread;
                                        FirebaseHandler.getInstance().getUsersRef().child(user_ID).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                if (dataSnapshot != null) {
                                                    HashMap userMap = (HashMap) dataSnapshot.getValue();
                                                    final boolean[] presence = new boolean[1];
                                                    // String.valueOf turns a missing field into the text
                                                    // "null", which then shows as the name or image.
                                                    final String first = String.valueOf(userMap.get("firstName"));
                                                    final String last = String.valueOf(userMap.get("lastName"));
                                                    final String prof = String.valueOf(userMap.get("profile-image"));
                                                    FirebaseHandler.getInstance().getUserPresenceRef().child(user_ID)
                                                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                                    if (dataSnapshot != null) {
                                                                        // A "connections" child under the user's presence
                                                                        // node marks them online. Both branches add the row;
                                                                        // only the presence flag differs.
                                                                        if (dataSnapshot.hasChild("connections")) {
                                                                            presence[0] = true;
                                                                            user.setFirstName(first);
                                                                            user.setLastName(last);
                                                                            user.setProfilImage(prof);
                                                                            user.setLastMessage(last_message);
                                                                            user.setPresenence(presence[0]);
                                                                            user.setGroupId(group_ID);
                                                                            user.setIdOf(user_ID);
                                                                            user.setSubGroupId(subgroup_ID);

                                                                            user.setPresenence(presence[0]);

                                                                            chat_arraylist.add(0, user);
                                                                            chat_adapter.notifyDataSetChanged();
                                                                        } else {
                                                                            presence[0] = false;
                                                                            user.setCount(unread);
                                                                            user.setFirstName(first);
                                                                            user.setLastName(last);
                                                                            user.setProfilImage(prof);
                                                                            user.setLastMessage(last_message);
                                                                            user.setPresenence(presence[0]);
                                                                            user.setGroupId(group_ID);
                                                                            user.setIdOf(user_ID);
                                                                            user.setSubGroupId(subgroup_ID);

                                                                            user.setPresenence(presence[0]);

                                                                            chat_arraylist.add(0, user);
                                                                            chat_adapter.notifyDataSetChanged();
                                                                        }
                                                                    }
                                                                }

                                                                @Override
                                                                public void onCancelled(DatabaseError databaseError) {

                                                                }
                                                            });
                                                }

                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {

                                            }
                                        });
                                    }
                                } else {
                                    final ChatModel user = new ChatModel();
                                    user.setCount(unread);
                                    user.setChannel(false);
                                    user.setChatID(key);
                                    final String group_ID = names[0];
                                    final String subgroup_ID = names[1];
                                    final String lastMessage = (String) map.get("lastMessage");
                                    // "esox" and "bot" are the names the click handler's "Esox
                                    // bot" check relies on.
                                    user.setFirstName("esox");
                                    user.setLastName("bot");
                                    user.setProfilImage("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/chat%2Fbot_icon.png?alt=media&token=YOUR_DOWNLOAD_TOKEN");
                                    user.setLastMessage(lastMessage);
                                    // The bot is always shown as present.
                                    user.setPresenence(true);
                                    user.setGroupId(group_ID);
                                    user.setIdOf("esoxbot");
                                    // HomeActivity.setmessages hands on this chat under the bot's id.
                                    user.setUserID("esoxbot");
                                    user.setSubGroupId(subgroup_ID);

                                    user.setPresenence(true);
                                    user.setChatsMomentAgo(ago);

                                    chat_arraylist.add(0, user);
                                    chat_adapter.notifyDataSetChanged();

                                }

                            }

                        }
                    }

                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                        // This updates the matching row's unread count and last message. If the
                        // count is above zero, the row moves to the top.
                        ChatModel model = new ChatModel();
                        chat_adapter.notifyDataSetChanged();
                        if (dataSnapshot != null) {

                            String key = dataSnapshot.getKey();
                            for (ChatModel m : chat_arraylist) {
                                Log.v("----------1", "DataSnapshot " + dataSnapshot.getKey());
                                Log.v("----------2", "ChatModel " + m.getChatID());

                                boolean doMoveTop = false;
                                int index = 0;
                                // Only rows whose chatID equals the changed key are touched. Keys
                                // that never produced a row change nothing.
                                if (m.getChatID() != null && dataSnapshot.getKey() != null && m.getChatID().equals(dataSnapshot.getKey())) {
                                    if (dataSnapshot.hasChild("count")) {
                                        index = chat_arraylist.indexOf(m);
                                        // The count is parsed from its text form. A changed child
                                        // that has "count" must also have "lastMessage", or this
                                        // throws.
                                        m.setCount(Long.parseLong(dataSnapshot.child("count").getValue().toString()));
                                        m.setLastMessage(dataSnapshot.child("lastMessage").getValue().toString());
                                        if (m.getCount() > 0)
                                            doMoveTop = true;
                                        chat_adapter.notifyDataSetChanged();

                                    }
                                }

                                // move to the top
                                if (doMoveTop && index > 0) {
                                    for (int i = index; i > 0; i--) {
                                        Collections.swap(chat_arraylist, i, i - 1);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) {

                    }

                    @Override
                    public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the interface fails immediately with a
        // RuntimeException.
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
        // The listener is dropped on detach, so the host activity is not referenced after that.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // NewMessageFragment is added over R.id.container, not replaced. This fragment's view
        // stays underneath, and Back pops the transaction to return here.
        if(v.getId()==R.id.newMessage){

                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.in_from_right,R.anim.in_from_right,R.anim.out_from_left,R.anim.out_from_left)
                        .add(R.id.container, NewMessageFragment.newInstance())
                        .addToBackStack(null)
                        .commit();

        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {



        void onFragmentInteraction();

        /**
         * This is called from onCreateView every time this fragment builds its view.
         */
        void updateMenutForUserNotificationFragment();
    }
}
