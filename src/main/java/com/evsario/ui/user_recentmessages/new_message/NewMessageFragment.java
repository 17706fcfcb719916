/*
 * Builds the new-message picker. onCreateView fills allRows from DataService for the signed-in
 * user's teams, copies them into shownRows, and hands shownRows to the UserListAdapter. Each edit
 * of the search box then rebuilds shownRows from allRows and notifies the adapter. The host is
 * told to switch its menu icons, with 1 on attach and 2 on detach.
 */
package com.evsario.ui.user_recentmessages.new_message;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.models.SubGroup;
import com.evsario.models.User;
import com.evsario.services.DataService;
import com.evsario.utils.Util;

import java.util.ArrayList;

/**
 * Picker for starting a new message, opened from the recent chats. For each team I belong to it
 * lists the other members and the bot ("Esox bot"); the search box filters the rows by name, and a
 * tap opens the chat through UserListAdapter.
 */
public class NewMessageFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    /**
     * Every row built for the current view; the filter reads from this list and never changes it.
     */
    private final ArrayList<ChatModel> allRows = new ArrayList<>();
    /**
     * The list the adapter holds; it is cleared and refilled in place so the adapter keeps the
     * same reference.
     */
    private final ArrayList<ChatModel> shownRows = new ArrayList<>();
    private UserListAdapter adapter;

    public static NewMessageFragment newInstance() {
        return new NewMessageFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            // 1 asks the host to show this picker's menu icons.
            mListener.ChangeMenuIconsForNewMessageFragment(1);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Back on the recent chats, which show search and notifications.
        if (mListener != null) {
            mListener.ChangeMenuIconsForNewMessageFragment(2);
        }
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_message, container, false);
        // Both lists are fields, so they survive view recreation; clearing them keeps rows from
        // piling up each time the view is built again.
        allRows.clear();
        shownRows.clear();
        buildRows();
        shownRows.addAll(allRows);
        adapter = new UserListAdapter(getActivity(), shownRows);
        RecyclerView list = (RecyclerView) rootView.findViewById(R.id.new_message_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);

        EditText search = (EditText) rootView.findViewById(R.id.new_message_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Matching is a case-insensitive substring test on the trimmed text: "an" matches
                // "Dana Lee", and an empty box matches every row, showing the full list again.
                String text = s.toString().trim().toLowerCase();
                shownRows.clear();
                for (ChatModel row : allRows) {
                    if (row.getUserFullName().toLowerCase().contains(text)) {
                        shownRows.add(row);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        return rootView;
    }

    /**
     * One row per other member of each of my teams, then the bot of that team.
     */
    private void buildRows() {
        // Without a signed-in user no rows are built and the list stays empty.
        User me = EvsaRioApplication.getUser_2();
        if (me == null) return;
        for (SubGroup subGroup : DataService.getInstance().getSubGroupsByUserId(me.getUserID())) {
            String groupId = subGroup.getGroupid();
            String subgroupId = subGroup.getSubGroupid();
            for (User user : DataService.getInstance().getUsersBySubgroup(subgroupId)) {
                // Skips the signed-in user by id, so they never appear as someone to message.
                if (user.getUserID().equals(me.getUserID())) continue;
                allRows.add(new ChatModel(user.getUserID(), user.getFirstName() + " " + user.getLastName(),
                        user.getProfileImg(), groupId, subgroupId));
            }
            // Adds one bot row per team, so with two teams the bot appears twice, each row
            // carrying that team's group and subgroup ids. A person who is in both teams also gets
            // two rows.
            allRows.add(new ChatModel("esoxbot", "Esox bot", Util.defaultEsoxBotImageUrl, groupId, subgroupId));
        }
    }

    /** One row of the picker: a person (or the bot) in one team. */
    public static class ChatModel {
        /**
         * The group and subgroup ids tie each row to one team, so two rows for the same person or
         * the bot differ by team.
         */
        private String userid, userFullName, imageUrl, groupid, subgrpId;

        public ChatModel(String userid, String userFullName, String imageUrl, String groupid, String subgrpId) {
            this.userid = userid;
            this.userFullName = userFullName;
            this.imageUrl = imageUrl;
            this.groupid = groupid;
            this.subgrpId = subgrpId;
        }

        public String getUserid() { return userid; }
        public String getUserFullName() { return userFullName; }
        public String getImageUrl() { return imageUrl; }
        public String getGroupid() { return groupid; }
        public String getSubgrpId() { return subgrpId; }
    }

    public interface OnFragmentInteractionListener {
        /**
         * when is 1 on attach and 2 on detach.
         */
        void ChangeMenuIconsForNewMessageFragment(int when);
    }
}
