/*
 * Shows the current subgroup's public chat channels as a list and tracks which channel the user
 * picked. ChatChannelSelectListTab creates a ChannelListAdapter when it is created and keeps the
 * host activity as its listener. The adapter loads ChannelItem rows through ChatService and draws
 * them. On a tap it moves the selection, stores the channel with
 * EvsaRioApplication.setCurrentChannel and notifies the host. The selection lives in three places
 * that the adapter keeps in step: each item's mSelected flag, the adapter's mLastSelectedItem and
 * the application's current channel.
 */
package com.evsario.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.TextView;

import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.firebase.FirebaseArrayListAdapter;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.models.SubGroup;
import com.evsario.services.group.ChatService;
import com.evsario.services.listeners.Callback;
import com.evsario.services.listeners.ServiceError;
import com.evsario.services.listeners.ServiceListener;

import java.util.ArrayList;

/**
 * List tab showing the public chat channels of the current subgroup.
 */
public class ChatChannelSelectListTab extends ListFragment {

    static SharedPreferences pref;

    /**
     * Host activity, set in onAttach and cleared in onDetach; the adapter reads it directly to
     * decide whether a tap should reach the host.
     */
    private OnChannelListSelectTabInteractionListener mListener;

    public ChatChannelSelectListTab() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter starts with an empty list, which it also keeps as mList; rows arrive later
        // through add as ChatService delivers channels.
        setListAdapter(new ChannelListAdapter(getActivity(), R.layout.chat_chennel_item, new ArrayList<ChannelItem>(), this));
    }


    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // A null activity leaves mListener as it was.
        if (context == null) return;

        // A host that does not implement the listener fails here at attach time, with a readable
        // ClassCastException message, rather than later on the first tap.
        try {
            mListener = (OnChannelListSelectTabInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnChannelListSelectTabInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    static public class ChannelListAdapter extends FirebaseArrayListAdapter<ChannelItem> {

        ArrayList<ChannelItem> mList;
        Context mContext;
        ChatChannelSelectListTab mChatChannelSelectListTab;

        /**
         * Item last marked as selected, set both by add (when it matches the current channel) and
         * by a tap; the next tap on another row uses it to clear the old highlight.
         */
        ChannelItem mLastSelectedItem;

        int countOnlineMembers;
        int countTotalMembers;

        public ChannelListAdapter(Activity activity, int resource, ArrayList<ChannelItem> objects, ChatChannelSelectListTab chatChannelSelectListTab) {
            super(FirebaseHandler.getInstance().getSubGroupRef(), ChannelItem.class, resource, activity, objects);
            mList = objects;
            mContext = activity;
            mChatChannelSelectListTab = chatChannelSelectListTab;
        }

        /**
         * Binds one row: text from the model, then colours chosen by the selected flag, then a
         * click handler that captures this row's model.
         */
        @Override
        protected void populateView(View view, final ChannelItem model){
            TextView titleView = (TextView) view.findViewById(R.id.title);
            TextView descriptionView = (TextView) view.findViewById(R.id.description);
            TextView onlineLabel = (TextView) view.findViewById(R.id.online);
            TextView onlineCountView = (TextView) view.findViewById(R.id.online_count);
            TextView memberLabel = (TextView) view.findViewById(R.id.member);
            TextView memberCountView = (TextView) view.findViewById(R.id.member_count);

            titleView.setText(model.getTitle());
            descriptionView.setText(model.getDescription());
            onlineCountView.setText(model.getOnlineCount()+"");
            memberCountView.setText(model.getMembersCount() + "");

            // The selected row gets a solid highlight; any other row takes one of two colours by
            // even or odd position, so positions 0 and 2 share the first colour and 1 gets the
            // second. Text colours are the same in both branches.
            if(model.isSelected()) {
                view.setBackgroundColor(Color.parseColor("#55B0F7"));
                titleView.setTextColor(Color.parseColor("#ffffff"));
                memberLabel.setTextColor(Color.parseColor("#ffffff"));
                onlineLabel.setTextColor(Color.parseColor("#ffffff"));

            } else {
                // alternate row colours
                view.setBackgroundColor(Color.parseColor((getPosition(model)%2 == 0)?"#a755B0F7":"#a795d4ef"));
                titleView.setTextColor(Color.parseColor("#ffffff"));
                memberLabel.setTextColor(Color.parseColor("#ffffff"));
                onlineLabel.setTextColor(Color.parseColor("#ffffff"));
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on the row that is already selected skips this. Otherwise the
                    // application's current channel and mLastSelectedItem are both cleared. They
                    // can be different objects, because add marks a matching new item but leaves
                    // the stored current channel object as it was.
                    if(mLastSelectedItem != null && model != mLastSelectedItem){
                        if(EvsaRioApplication.getCurrentChannel() != null)
                            EvsaRioApplication.getCurrentChannel().setSelected(false);

                        mLastSelectedItem.setSelected(false);
                    }

                    model.setSelected(true);
                    // One assignment records the tapped model both as the adapter's last selection
                    // and as the application's current channel.
                    EvsaRioApplication.setCurrentChannel(mLastSelectedItem = model);

                    // This only runs while the fragment is attached; a detached fragment just
                    // updates the selection. The model's flag is cleared again here, so the redraw
                    // below shows the row without its highlight while it stays the current
                    // channel. Then any added UserChatSelectionFragment closes its panel, and the
                    // host is called with an empty string.
                    if(mChatChannelSelectListTab.mListener != null) {
                        model.setSelected(false);

                        // Opened from recent chats, no team Chat tab (with a panel of its own) may be shown.
                        if (UserChatSelectionFragment.getInstance() != null && UserChatSelectionFragment.getInstance().isAdded())
                            UserChatSelectionFragment.getInstance().closePanel();

                        mChatChannelSelectListTab.mListener
                                .onChatChannelListTabInteraction("");
                    }

                    // Redraws all rows so populateView applies the new flags.
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Runs for each delivered channel; the nested if compares IDs only when a current channel
         * exists. With a current channel of ID "x", an incoming item with ID "x" is marked
         * selected and remembered before it is added, so the highlight survives a reload.
         */
        @Override
        public void add(ChannelItem object) {
            if(EvsaRioApplication.getCurrentChannel() != null)
            if(object.getID().equals(EvsaRioApplication.getCurrentChannel().getID())){
                object.setSelected(true);
                mLastSelectedItem = object;
            }

            super.add(object);
        }

        /**
         * Fills the list from ChatService.getPublicChannels using the current group and subgroup
         * IDs; without a current subgroup nothing loads. Each success passes one channel through
         * add, errors are ignored, and the Callback refreshes the list.
         */
        @Override
        public void addEventListener() {
            SubGroup subGroup = EvsaRioApplication.getCurrectSubGroupData();
            if(subGroup != null)
                ChatService.getPublicChannels(EvsaRioApplication.getCurrectSubGroupData().getGroupid(), subGroup.getSubGroupid(),
                        new ServiceListener<ChannelItem>() {
                            @Override
                            public void success(ChannelItem object) {
                                add(object);
                            }

                            @Override
                            public void error(ServiceError error) {

                            }
                        }, new Callback() {
                            @Override
                            public void callback() {
                                notifyDataSetChanged();
                            }
                        });
        }
    }

    /**
     * Data holder for one channel row. Two sets of accessors (getmX/setmX and getX/setX) read and
     * write the same fields. mSelected is view state that only the setters change; no constructor
     * sets it.
     */
    static public class ChannelItem {

        String mID;
        String mSubgroupID;
        String mGroupID;


        String mTitle;
        String mDescription;
        int mOnlineCount;
        int mMembersCount;
        long mTimestamp;

        boolean mSelected;


        public ChannelItem(String ID, String mSubgroupID, String mGroupID, String mTitle, String mDescription, int mOnlineCount, int mMembersCount, long mTimestamp) {
            this.mID = ID;
            this.mSubgroupID = mSubgroupID;
            this.mGroupID = mGroupID;
            this.mTitle = mTitle;
            this.mDescription = mDescription;
            this.mOnlineCount = mOnlineCount;
            this.mMembersCount = mMembersCount;
            this.mTimestamp = mTimestamp;
        }

        /**
         * Leaves the counts and the timestamp at zero and the selection false.
         */
        public ChannelItem(String ID, String mSubgroupID, String mGroupID, String mTitle, String mDescription) {
            this.mID = ID;
            this.mSubgroupID = mSubgroupID;
            this.mGroupID = mGroupID;
            this.mTitle = mTitle;
            this.mDescription = mDescription;
        }

        public String getmID() {
            return mID;
        }

        public void setmID(String mID) {
            this.mID = mID;
        }

        public String getmSubgroupID() {
            return mSubgroupID;
        }

        public void setmSubgroupID(String mSubgroupID) {
            this.mSubgroupID = mSubgroupID;
        }

        public String getmGroupID() {
            return mGroupID;
        }

        public void setmGroupID(String mGroupID) {
            this.mGroupID = mGroupID;
        }

        public String getmTitle() {
            return mTitle;
        }

        public void setmTitle(String mTitle) {
            this.mTitle = mTitle;
        }

        public String getmDescription() {
            return mDescription;
        }

        public void setmDescription(String mDescription) {
            this.mDescription = mDescription;
        }

        public int getmOnlineCount() {
            return mOnlineCount;
        }

        public void setmOnlineCount(int mOnlineCount) {
            this.mOnlineCount = mOnlineCount;
        }

        public int getmMembersCount() {
            return mMembersCount;
        }

        public void setmMembersCount(int mMembersCount) {
            this.mMembersCount = mMembersCount;
        }

        public boolean ismSelected() {
            return mSelected;
        }

        public void setmSelected(boolean mSelected) {
            this.mSelected = mSelected;
        }

        public long getmTimestamp() {
            return mTimestamp;
        }

        public void setmTimestamp(long mTimestamp) {
            this.mTimestamp = mTimestamp;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            this.mTitle = title;
        }

        public String getDescription() {
            return mDescription;
        }

        public void setDescription(String description) {
            this.mDescription = description;
        }

        public int getOnlineCount() {
            return mOnlineCount;
        }

        public void setOnlineCount(int onlineCount) {
            this.mOnlineCount = onlineCount;
        }

        public int getMembersCount() {
            return mMembersCount;
        }

        public void setMembersCount(int membersCount) {
            this.mMembersCount = membersCount;
        }

        public boolean isSelected() {
            return mSelected;
        }

        public void setSelected(boolean selected) {
            this.mSelected = selected;
        }

        public String getID() {
            return mID;
        }

        public String getSubgroupID() {
            return mSubgroupID;
        }

        public String getGroupID() {
            return mGroupID;
        }

        public long getTimeInMillis(){
            return mTimestamp;
        }


    }

    /**
     * Host contract; the adapter calls it after a tap, always with an empty string.
     */
    public interface OnChannelListSelectTabInteractionListener {
        public void onChatChannelListTabInteraction(String uri);
    }
}
