/*
 * Shows the recent chats of the app's current subgroup as one list: its channels, its direct
 * chats, and a default direct-chat entry for each other subgroup member who has no recent chat
 * yet. onCreateView binds the adapter to chat_arraylist and then calls setRecentMessageData, which
 * parses the keys of DataService's recent-message map and inserts entries through setUsersList and
 * addByTime, newest first. A tapped entry is stored in EvsaRioApplication or put in an intent
 * before ChatActivity opens. A button slides in a channel-selection panel that the cover view
 * closes, and a floating button opens a dialog that checks a new channel id with ChatService
 * before creating the channel.
 */
package com.evsario.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.models.SubGroup;
import com.evsario.models.User;
import com.evsario.services.DataService;
import com.evsario.services.group.ChatService;
import com.evsario.services.listeners.ServiceError;
import com.evsario.services.listeners.ServiceListener;
import com.evsario.ui.UserListAdapter;
import com.evsario.ui.activities.ChatActivity;
import com.evsario.ui.user_recentmessages.ChatModel;
import com.evsario.ui.user_recentmessages.UnseenChatAdapter;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.util.ArrayList;
import java.util.HashMap;

/*
        this fragment lists the recent chats of the current subgroup:
        direct chats between 2 users
        and group chat channels
 */
public class UserChatSelectionFragment extends Fragment {

    private static final String TAG = "ChatChannelSelectFragme";
    /**
     * Minimum length of a channel name, checked in createPublicChannelDialog; a name of 3
     * characters is rejected and one of 4 is accepted.
     */
    private static final int CHANNEL_NAME_MIN_LENGTH = 4;
    private static final int CHANNEL_NAME_MAX_LENGTH = 100;
    private OnFragmentInteractionListener mListener;

    private ListView usersListView;
    View mView, cover;
    View view;
    ImageView imageViewTap;
    ImageButton channelButton;
    private UnseenChatAdapter unseenChatAdapter;
    public ArrayList<ChatModel> chat_arraylist;
    /**
     * Static handle to the most recently constructed instance, returned by getInstance; onDestroy
     * clears it only while it still points at the fragment being destroyed.
     */
    private static UserChatSelectionFragment ourInstance;
    /**
     * Shared map from DataService, captured once at construction. Its keys are dash-separated chat
     * ids and its values are the ChatModel objects that end up in the list.
     */
    private final HashMap<String, ChatModel> userRecentMessages;
    private FloatingActionButton fab1;
    private FloatingActionsMenu menu;

    /**
     * A field initializer runs before the constructor body, so the application must already hold a
     * user when this fragment is created.
     */
    private String currentUser = EvsaRioApplication.getUser_2().getUserID();

    private final String groupId;
    private final String subgroupId;

    /**
     * Returns null before the first construction and after the registered instance is destroyed.
     */
    public static UserChatSelectionFragment getInstance() {
        return ourInstance;
    }

    /**
     * Reads the group and subgroup once from the application's static state, so this fragment
     * keeps showing the subgroup that was current when it was built.
     */
    public UserChatSelectionFragment() {
        ourInstance = this;
        groupId = EvsaRioApplication.getCurrentGroup().getGroupId();

        // When the subgroup data has no subgroup id, the id of its logo image is used in its
        // place. This value filters the recent chats and selects the member list.
        subgroupId =
                EvsaRioApplication.getCurrectSubGroupData().getSubGroupid() != null ? EvsaRioApplication.getCurrectSubGroupData().getSubGroupid() : EvsaRioApplication.getCurrectSubGroupData().getLogoImage().getId();
        // Captures the map itself, not a copy made here, so setRecentMessageData reads whatever
        // the map holds when the view is created.
        userRecentMessages = DataService.getInstance().getUserRecentMessages();
    }

    /**
     * Inflates the layout and binds the adapter to a fresh chat_arraylist before
     * setRecentMessageData fills it. setUsersList calls notifyDataSetChanged on unseenChatAdapter,
     * so the adapter must exist first. Each call rebuilds the list from scratch.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view =
                inflater.inflate(R.layout.chat_tab_channel_selection, container, false);
        usersListView = (ListView) view.findViewById(R.id.listView);
        chat_arraylist = new ArrayList<>();
        unseenChatAdapter = new UnseenChatAdapter(chat_arraylist, getActivity());
        usersListView.setAdapter(unseenChatAdapter);
        fab1 = (FloatingActionButton) view.findViewById(R.id.fab1);
        menu = (FloatingActionsMenu) view.findViewById(R.id.floating_menu);
        mView = view.findViewById(R.id.channel_select_panel);
        channelButton = (ImageButton) view.findViewById(R.id.channelButton);
        cover = view.findViewById(R.id.cover);

        channelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The panel fragment is put in the container before the animation starts, so the
                // panel already has content when it becomes visible.
                addChatChannelSelectPanelFragment(R.id.channel_select_panel);
                AnimationSet animationSet = new AnimationSet(false);
                Animation fade = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in);
                Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_in_bottom);
                slide.setDuration(200);
                animationSet.addAnimation(fade);
                animationSet.addAnimation(slide);
                // The panel becomes visible when the animation starts, but the cover only when it
                // ends. A tap on the cover, which calls closePanel, can only happen after the
                // panel is fully in.
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        cover.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });


                mView.startAnimation(animationSet);

            }
        });

        // Fills chat_arraylist from the recent-message map and the subgroup's member list.
        setRecentMessageData();

        // The cover lies outside the panel, so a tap anywhere on it closes the panel.
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePanel();
            }
        });

        // Opens ChatActivity for the tapped entry. A channel is handed over through
        // EvsaRioApplication's current channel. A direct chat clears that current channel and
        // passes the other user as the "user-dm" extra.
        usersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ChatModel chatModel = (ChatModel) usersListView.getItemAtPosition(i);
                String groupId = chatModel.getGroupId();
                String subgroupId = chatModel.getSuGroupId();
                // Looks up the subgroup named in the tapped model, not the fragment's own
                // subgroup, to get its description.
                SubGroup subGroup = DataService.getInstance().getSubGroup(groupId, subgroupId);
                String desc;
                if(subGroup.getDesc()!=null){
                    desc = subGroup.getDesc();
                }else{
                    desc=null;
                }
                subGroup.getLogoImage().getUrl();
                SubGroup dm = new SubGroup();
                dm.setGroupid(groupId);
                dm.setSubGroupid(subgroupId);
                dm.setOwnerImageURL(subGroup.getOwnerImageURL());
                dm.setSubGroupOwnerId(subGroup.getSubGroupOwnerId());
                dm.setTitle(subGroup.getTitle());
                dm.setDesc(desc);
                // For a channel, setUsersList stored the channel id in idOf and in firstName, so
                // the ChannelItem is built from those values.
                if (chatModel.isChannel()) {
                    ChatChannelSelectListTab.ChannelItem item =
                            new ChatChannelSelectListTab.ChannelItem(chatModel.getIdOf(), subgroupId, groupId, chatModel.getFirstName(),
                                    desc);
                    EvsaRioApplication.setCurrentChannel(item);
                    startActivity(new Intent(getActivity(), ChatActivity.class));
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
                } else {
                    // Clearing the current channel keeps a channel selected earlier from being
                    // kept for a direct chat.
                    EvsaRioApplication.setCurrentChannel(null);
                    Intent directMessage = new Intent(getActivity(), ChatActivity.class);
                    UserListAdapter.User user = new UserListAdapter.User();
                    // The display name joins first and last name with a space. Both the key and
                    // the id are the other user's id.
                    user.setName(chatModel.getFirstName() + " " + chatModel.getLastName());
                    user.setmKey(chatModel.getUserID());
                    user.setGroupName(groupId);
                    user.setID(chatModel.getUserID());
                    user.setmGroupID(groupId);
                    user.setSubGroupID(subgroupId);
                    user.setImageUrl(chatModel.getProfilImage());
                    directMessage.putExtra("user-dm", user);
                    startActivity(directMessage);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
                }
            }
        });

        // Collapses the floating menu before the dialog opens.
        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.collapse();
                createPublicChannelDialog();
            }
        });

        return view;
    }

    /*
                add the recent chats of the current subgroup,
                then add a default chat for every other subgroup member
                that is not in the list yet
             */
    private void setRecentMessageData() {
        // Members of the current subgroup, used after the recent chats to add default entries for
        // members who have no chat yet.
        ArrayList<User> usersList =
                DataService.getInstance().getUsersBySubgroup(subgroupId);
        // When the map is null, nothing is added, not even the default entries for members.
        if (userRecentMessages != null) {
            for (String key : userRecentMessages.keySet()) {
                // Keys are split on "-". Exactly 3 parts is read as a channel key. Any other count
                // is read as a direct-chat key, and that path reads chatKey[3], so it needs at
                // least 4 parts.
                String[] chatKey = key.split("\\-");
                int length = chatKey.length;
                String receiverId;
                String userChatGroupId;
                String userChatSubgroupId;
                if (length == 3) {
                    //channel
                    //groupId-subgroupId-channelId
                    if (chatKey[0] != null) {
                        userChatGroupId = chatKey[0];
                    } else {
                        userChatGroupId = "";
                    }
                    if (chatKey[1] != null) {
                        userChatSubgroupId = chatKey[1];
                    } else {
                        userChatSubgroupId = "";
                    }
                    if (chatKey[2] != null) {
                        receiverId = chatKey[2];
                    }

                } else {
                    //direct chat
                    //groupId-subgroupId-userId-userId
                    if (chatKey[0] != null) {
                        userChatGroupId = chatKey[0];
                    } else {
                        userChatGroupId = "";
                    }
                    if (chatKey[1] != null) {
                        userChatSubgroupId = chatKey[1];
                    } else {
                        userChatSubgroupId = "";
                    }
                    // Picks the other participant: with key g1-s1-u7-u9 and currentUser u9,
                    // chatKey[2] is u7, which does not match, so receiverId is u7.
                    if (chatKey[2].matches(currentUser)) {
                        receiverId = chatKey[3];
                    } else {
                        receiverId = chatKey[2];
                    }

                    if (chatKey[3].matches(currentUser)) {
                        String chatId;
                        chatId = chatKey[3];
                    } else {
                        String chatId;
                        chatId = chatKey[2];
                    }
                }

                // Only chats whose group and subgroup parts match the fragment's ids go into the
                // list. String.matches must match the whole part.
                if (userChatGroupId.matches(groupId) && userChatSubgroupId.matches(subgroupId)
                    ) {
                    //the chat belongs to the current group and subgroup
                    ChatModel chatModel =
                            userRecentMessages.get(key);
                    // Passes the split key and its length so setUsersList can tell a channel key
                    // from a direct-chat key.
                    setUsersList(length, chatKey, chatModel, key);
                    Log.d(TAG, "setRecentMessageData: " + userRecentMessages.get(key).toString());
                }
            }

            // Second pass: every member other than the current user who has no matching entry yet
            // gets a default direct-chat entry.
            for (User user : usersList) {
                if (user.getUserID().matches(currentUser)) {
                    //skip
                } else {
                    //check if the user is in the chat list
                    ArrayList<ChatModel> list = new ArrayList<>();
                    // The check uses a fresh copy of the list as it stands now, so defaults added
                    // earlier in this loop are counted too. Whether a member counts as present
                    // depends on ChatModel's own equality.
                    list.addAll(chat_arraylist);
                    ChatModel chatmodel = convertObject(user);
                    // A default entry gets a synthetic key of group, subgroup, member, current
                    // user, so setUsersList reads the member as the other participant, and its
                    // chat id is "".
                    if (list.contains(chatmodel)) {
                        //skip
                    } else {
                        //create a default chat
                        setUsersList(4, new String[]{groupId, subgroupId, user.getUserID(), currentUser}, chatmodel, "");
                    }
                }
            }
        }
    }

    /**
     * Builds a direct-chat model for a member: chat type 2, not a channel, and the user's presence
     * as DataService reports it.
     */
    private ChatModel convertObject(User user) {
        boolean presence =
                DataService.getInstance().getPresence(user.getUserID());
        ChatModel chatModel = new ChatModel(user.getFirstName(), user.getLastName(), user.getProfileImg(), "", groupId, user.getUserID(), subgroupId, presence, "");
        chatModel.setChannel(false);
        chatModel.setUserID(user.getUserID());
        chatModel.setChatType(2);
        return chatModel;
    }

    /**
     * Inserts at the first position whose timestamp is lower than the new one, which keeps the
     * list newest first. Timestamps [50, 30, 10] with a new 30 give index 2, after the existing 30
     * and before 10.
     */
    private void addByTime(ChatModel chatModel) {
        int index = 0;
        while (index < chat_arraylist.size() && chat_arraylist.get(index).getTimestamp() >= chatModel.getTimestamp()) {
            index++;
        }
        chat_arraylist.add(index, chatModel);
    }

    /**
     * Completes a model from its split key and adds it to the list. The key length decides how the
     * ids are read, but the model's chat type (1 for a channel) decides how it is filled.
     */
    private void setUsersList(int length, String[] chatKey, ChatModel chatModel, String key) {
        String userChatSubgroupId, receiverId, userId;
        if (length == 3) {
            //channel
            //groupId-subgroupId-channelId
            String chatId, subGroup;
            if (chatKey[0] != null) {
                chatId = chatKey[0];
            } else {
                chatId = "";
            }
            if (chatKey[1] != null) {
                subGroup = chatKey[1];
            } else {
                subGroup = "";
            }
            userChatSubgroupId = subGroup;
            String memberId;
            if (chatKey[2] != null) {
                memberId = chatKey[2];
                userId = null;
                receiverId = memberId;
            } else {
                receiverId = "";
                userId = null;

            }

        } else {
            String userChatId;
            //direct chat
            //groupId-subgroupId-userId-userId
            String userId1, subGroup;
            if (chatKey[0] != null) {
                userId1 = chatKey[0];
            } else {
                userId1 = "";
            }
            if (chatKey[1] != null) {
                subGroup = chatKey[1];
            } else {
                subGroup = "";
            }
            userChatSubgroupId = subGroup;

            // For a direct key, userId becomes the part that is not the current user, the same
            // rule used in setRecentMessageData.
            if (chatKey[2].matches(currentUser)) {
                userId = chatKey[3];
            } else {
                userId = chatKey[2];
            }

            if (chatKey[3].matches(currentUser)) {
                userChatId = chatKey[3];
            } else {
                userChatId = chatKey[2];
            }
            receiverId = null;
        }
        // A channel has no user record, so its name, an empty last name, a fixed default image and
        // presence true are set here. The channel id from the key serves as both user id and idOf.
        if (chatModel.getChatType() == 1) {
            //this is a channel
            boolean presenceSubgroup = true;
            chatModel.setChannel(true);
            chatModel.setChatID(key);
            // The channel id is shown as the channel's name, and the item click reads it back as
            // the channel's name for ChannelItem.
            chatModel.setFirstName(chatKey[2]);
            chatModel.setLastName("");
            chatModel.setProfilImage("https://firebasestorage" +
                    ".googleapis.com/v0/b/YOUR_PROJECT_ID.appspot" +
                    ".com/o/defaults%2Fsubgroup2018" +
                    ".jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN");
            chatModel.setPresenence(presenceSubgroup);
            chatModel.setUserID(receiverId);
            chatModel.setIdOf(receiverId);
            if (chat_arraylist.size() == 0) {
                //list is empty add the object here
                chat_arraylist.add(0, chatModel);
            } else {
                // The new chat is placed before the first older chat, so the list stays ordered
                // by time, newest first.
                addByTime(chatModel);
            }
            unseenChatAdapter.notifyDataSetChanged();

        } else {
            chatModel.setChannel(false);
            chatModel.setChatID(key);
            // userId is only set when the key took the direct-chat path; a key of 3 parts leaves
            // it null.
            chatModel.setUserID(userId);
            ArrayList<User> usersBySubgroup =
                    DataService.getInstance().getUsersBySubgroup(userChatSubgroupId);

            // The other user is looked up in the member list of the subgroup named in the key. A
            // direct chat whose other user is not found there is never added.
            for (User user : usersBySubgroup) {
                //get the user info from the ID
                String userIdentity = user.getUserID();
                if (userIdentity.matches(userId)) {
                    chatModel.setFirstName(user.getFirstName());
                    chatModel.setLastName(user.getLastName());
                    chatModel.setProfilImage(user.getProfileImg());
                    // The name, image and presence come from the user record and DataService, not
                    // from the stored model.
                    chatModel.setPresenence(DataService.getInstance().getPresence(userId));
                    chatModel.setIdOf(userId);
                    // check the size of the list if the list is empty just
                    // add the object to the list
                    if (chat_arraylist.size() == 0) {
                        //list is empty add the object here
                        chat_arraylist.add(0, chatModel);
                    } else {
                        addByTime(chatModel);
                    }

                    unseenChatAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    //animation for closing the panel at the bottom
    public void closePanel() {
        // Reverses the opening animation: the cover goes away at the start, so it takes no more
        // taps, and the panel goes away when the set ends. The fade lasts 300 ms and the slide 200
        // ms.
        AnimationSet set = new AnimationSet(false);
        Animation imageViewTap = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_out);
        Animation settings = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_out_bottom);

        imageViewTap.setDuration(300);
        settings.setDuration(200);

        set.addAnimation(imageViewTap);
        set.addAnimation(settings);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                cover.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mView.startAnimation(set);

    }

    /**
     * Puts a new ChatChannelSelectionPanelFragment into the given container using the child
     * fragment manager.
     */
    private void addChatChannelSelectPanelFragment(int containerViewId) {

        // Create new fragment and transaction
        Fragment chatChannelSelectionPanelFragment =
                new ChatChannelSelectionPanelFragment();
        // The child fragment manager ties the panel fragment to this fragment's lifecycle. Every
        // tap on channelButton replaces the panel fragment already in the container.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Put the fragment in the given container
        transaction.replace(containerViewId, chatChannelSelectionPanelFragment);
        transaction.commit();
    }

    /**
     * Builds the create-channel dialog. The create button validates the fields, asks ChatService
     * whether the id is free, and creates the channel only when the answer is true.
     */
    private void createPublicChannelDialog() {

        AlertDialog createChannelDialog;

        createChannelDialog =
                new AlertDialog.Builder(getActivity()).create();

        View dialogLayoutView =
                getActivity().getLayoutInflater().inflate(R.layout.create_channel_dialog,
                        null, false);
        createChannelDialog.setView(dialogLayoutView);


        Button cancelChannel, createChannel;
        EditText channelNameET, channelIdET;
        cancelChannel =
                (Button) dialogLayoutView.findViewById(R.id.cancel_channel);
        createChannel =
                (Button) dialogLayoutView.findViewById(R.id.create_channel);
        channelNameET =
                (EditText) dialogLayoutView.findViewById(R.id.channel_editText);
        channelIdET =
                (EditText) dialogLayoutView.findViewById(R.id.channel_ID_editText);
        channelNameET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                }
                else {
                    ((EditText) view).getText().length();
                }
            }
        });

        createChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both strings are read when the button is tapped, not when the dialog is built.
                String channelNameString = channelNameET.getText().toString();
                String channelIdString = channelIdET.getText().toString();

                // Without current subgroup data nothing happens, and the dialog stays open.
                SubGroup subGroupData = EvsaRioApplication.getCurrectSubGroupData();
                if(subGroupData==null){
                    return;
                }
                //char size validation
                if (!TextUtils.isEmpty(channelNameString) && !TextUtils.isEmpty(channelIdString)) {
                    // Accepts names of 4 to 20 characters inclusive: "abc" shows the length toast,
                    // "abcd" goes on to the id check.
                    if (channelNameString.length() >= CHANNEL_NAME_MIN_LENGTH && channelNameString.length() <= 20) {

                        if (!TextUtils.isEmpty(channelNameString) ||
                                !TextUtils.isEmpty(channelIdString)) {

                            // The id check is asynchronous. The dialog stays open until it
                            // succeeds with true. A false result or an error only shows a
                            // toast.
                            ChatService.checkChannelAvailableID(subGroupData.getGroupid(),
                                    subGroupData.getSubGroupid(), channelIdET.getText().toString(), new ServiceListener<Boolean>() {
                                        @Override
                                        public void success(Boolean responseType) {
                                            if (!responseType) {
                                                Toast.makeText(getActivity(), "This Id is already taken", Toast.LENGTH_SHORT).show();
                                                return;
                                            }else{
                                                // Creates the channel in the current group, with the
                                                // id and name from the dialog and the logo image id
                                                // as the subgroup argument, and then closes the
                                                // dialog.
                                                ChatService.createChannel(subGroupData.getGroupid(), subGroupData.getLogoImage().getId(), channelIdString, channelNameString, null);
                                                createChannelDialog.dismiss();
                                            }
                                        }

                                        @Override
                                        public void error(ServiceError error) {
                                            Toast.makeText(getActivity(), "Could not check the channel Id", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }

                    } else {
                        Toast.makeText(getActivity(), "Channel name should be atleast 4 charachter long and less then 20 CHAR ", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(getActivity(), "Insert all fields", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Closes the dialog without creating anything.
        cancelChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createChannelDialog.dismiss();
            }
        });

        createChannelDialog.show();
    }

    /**
     * Forwards the uri to the registered listener, if one is set. Nothing happens when mListener
     * is null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Clears the static handle only if it still points at this fragment, so a newer instance's
     * handle is kept.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ourInstance == this) {
            ourInstance = null;
        }
    }

    /**
     * Drops the listener reference when the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callback type for mListener, used by onButtonPressed to pass a uri on.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


}
