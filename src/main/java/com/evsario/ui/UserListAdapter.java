/*
 * Shows users as rows with name, contact number, group path, an online indicator, the last
 * check-in time and a profile picture whose border colour reflects check-in state. Rows are backed
 * by FirebaseArrayListAdapter with the given query and list, and addEventListener fills the list
 * from DataService's users for the current subgroup. The adapter observes presence, check-in and
 * user changes through FirebaseObservers and redraws every row on any notice. populateView reads
 * presence and check-in state from DataService each time a row is bound. The nested User class is
 * a separate serializable record with its own getters and setters.
 */
package com.evsario.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.firebase.FirebaseArrayListAdapter;
import com.evsario.firebase.FirebaseObservers;
import com.evsario.httputils.HttpRequestHandler;
import com.evsario.models.CheckinCurrentByuserModel;
import com.evsario.models.SubGroup;
import com.evsario.services.DataService;
import com.evsario.ui.group_home.GroupHomeFragment;
import com.google.firebase.database.Query;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.ocpsoft.prettytime.PrettyTime;

public class UserListAdapter extends FirebaseArrayListAdapter<com.evsario.models.User> implements Observer {

    private static final String TAG = "UserListAdapter";

    Context mContext;
    LayoutInflater mLayoutInflater;
    com.evsario.models.User mLastSelected;
    int mLayoutResourceID;
    private ArrayList<com.evsario.models.User> mUsersArrayList;
    private int mCurrentfilterLength;
    private ImageLoader mImageLoader;
    /**
     * Set by each constructor to the newest instance and returned by getInstance.
     */
    public static UserListAdapter userListAdapter;
    private String filterString = "";
    private String filterByGroup = "";
    private HashMap<String, ArrayList<com.evsario.models.User>> mUsersBackupListMap;
    {
        mUsersBackupListMap = new HashMap<>();
    }

    public UserListAdapter(Query query, Activity activity, int layoutResourceID, ArrayList<com.evsario.models.User> users) {
        super(query, com.evsario.models.User.class, layoutResourceID, activity, users);
        mContext = activity;
        mLayoutResourceID = layoutResourceID;
        mUsersArrayList = users;
        mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImageLoader = HttpRequestHandler.getInstance().getImageLoader();
        userListAdapter = this;

        // Registers for three feeds; update redraws the whole list when any of them notifies.
        FirebaseObservers.getInstance().addUserPresenceObserver(this);
        FirebaseObservers.getInstance().addUserCheckInObserver(this);
        FirebaseObservers.getInstance().addUserObserver(this);
    }

    public static UserListAdapter getInstance() {
        return userListAdapter;
    }


    private int tagger;


    @Override
    public void addEventListener() {
        SubGroup subGroupData = EvsaRioApplication.getCurrectSubGroupData();

        // Does nothing when no current subgroup is set. Otherwise the users are taken from
        // DataService by the id of the subgroup's logo image and added one at a time through add.
        if (subGroupData != null) {
            String groupName = subGroupData != null ? subGroupData.getGroupid() : "";
            String subGroupName = subGroupData != null ? subGroupData.getLogoImage().getId() : "";
            for (com.evsario.models.User user : DataService.getInstance().getUsersBySubgroup(subGroupData.getLogoImage().getId())) {
                add(user);
            }
        }
    }

    @Override
    protected void populateView(View view, com.evsario.models.User model) {
        // The holder is kept in the row's tag. On a reused row every field is blanked and the
        // border set back to red first, because the code below writes some fields only in some
        // cases; for example, time_view stays empty when the check-in timestamp is 0 or less.
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        if (viewHolder == null) {
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }else{
            viewHolder.user_name.setText("");
            viewHolder.user_contact_number.setText("");
            viewHolder.group_name.setText("");
            viewHolder.time_view.setText("");
            viewHolder.userPresenceIndicator.setBackground(null);
            viewHolder.date.setText("");
            viewHolder.user_circular_image.setBackground(null);
            viewHolder.user_circular_image.setBorderColor(Color.parseColor("#EC1C24"));
        }

        // Populating user name
        viewHolder.user_name.setText(model.getFirstName() + " " + model.getLastName());
        // Populating user contact number
        viewHolder.user_contact_number.setText(model.getContactNumber());
        // Populating Group name
        String currentGroupName = EvsaRioApplication.getCurrentGroup().getGroupId();
        String currentSubGroupName = GroupHomeFragment.CurrentSubGroupName;

        // Built from app-wide state, not from the user: the current group id and the subgroup name
        // joined by a slash, e.g. g1/TeamA.
        viewHolder.group_name.setText(currentGroupName + "/" + currentSubGroupName);

        // Populating user presence indicator
        boolean userOnline = DataService.getInstance().getPresence(model.getUserID());
        if (userOnline) {
            viewHolder.userPresenceIndicator.setBackgroundResource(R.drawable.presence_true);
        } else {
            viewHolder.userPresenceIndicator.setBackgroundResource(R.drawable.presence_false);
        }

        CircleImageView circularImageView = viewHolder.user_circular_image;


        // PrettyTime formats a past time as relative text in the device locale.
        PrettyTime time = new PrettyTime(Locale.getDefault());
        CheckinCurrentByuserModel currentByuserModel = DataService.getInstance().getCheckinCurrentByUserModel(model.getUserID());
        if (currentByuserModel != null) {

            SubGroup currentSubGroup = EvsaRioApplication.getCurrectSubGroupData();
            // String.matches treats the current subgroup id as a regular expression that must
            // match the whole check-in subgroup id. When the user's check-in is in another
            // subgroup, the row shows the never-checked-in text and keeps the border it already
            // had.
            if (currentSubGroup != null && currentByuserModel.getSubgroupID().matches(currentSubGroup.getSubGroupid())) {


                // Date takes the timestamp as milliseconds since the epoch; a value of 0 or less
                // leaves the time text empty.
                if (currentByuserModel.getTimestamp() > 0) {
                    Date dateNew = new Date(currentByuserModel.getTimestamp());
                    String time_ago = time.format(dateNew);
                    viewHolder.time_view.setText(time_ago);
                }
                // Type 1 gives a green border; every other type gives red.
                if (currentByuserModel.getType() == 1) {
                    circularImageView.setBorderColor(Color.parseColor("#8BC53F"));
                } else {
                    circularImageView.setBorderColor(Color.parseColor("#EC1C24"));
                }

            } else {
                viewHolder.time_view.setText("Never Checkin to this team.");
            }

        } else {
            // With no check-in record at all, the border is red and no time text is set.
            circularImageView.setBorderColor(Color.parseColor("#EC1C24"));
        }

        // Glide falls back to the bundled user drawable if loading fails, and crossFade animates
        // the change. Without a profile image, a fixed storage URL is loaded instead, with the
        // same fallback.
        if (model.getProfileImg() != null) {
            Glide.with(getContext())
                    .load(model.getProfileImg())
                    .error(R.drawable.user)
                    .crossFade()
                    .into(circularImageView);
        } else {
            String placeHolderURL = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/defaults%2Fuser.png?alt=media&token=YOUR_STORAGE_TOKEN";

            Glide.with(getContext())
                    .load(placeHolderURL)
                    .error(R.drawable.user)
                    .crossFade()
                    .into(circularImageView);
        }


        // setting on click listener for the view

        view.setOnClickListener(getClickListener(model));
    }

    /**
     * Counts how many users in the current rows DataService reports as online, asking once per
     * user at call time; an empty list gives 0.
     */
    public int getPresence() {

        int presenceCount = 0;
        int count = this.getCount();

        for (int i = 0; i < count; i++) {
            com.evsario.models.User user = this.getItem(i);
            boolean userPresence = DataService.getInstance().getPresence(user.getUserID());

            if (userPresence) ++presenceCount;
        }

        return presenceCount;
    }
    @Override
    public void add(com.evsario.models.User user) {
        super.add(user);
    }


    /**
     * Tracks a single selected user. A tap on the already selected object, compared by reference,
     * returns at once; otherwise the selection moves and all rows are redrawn.
     */
    protected View.OnClickListener getClickListener(final com.evsario.models.User model) {

        return new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                if (model == mLastSelected) return;

                com.evsario.models.User old = mLastSelected;

                mLastSelected = model;


                notifyDataSetChanged();
            }
        };
    }

    /**
     * Called by any of the three FirebaseObservers feeds registered in the constructor; the
     * argument is ignored and every visible row is rebound.
     */
    @Override
    public void update(Observable o, Object arg) {
        this.notifyDataSetChanged();
    }

    /**
     * Serializable user record, separate from com.evsario.models.User. getID and getmEmailID both
     * return the email field, and setID and setmEmailID both write it.
     */
    public static class User implements Serializable {

        private String mName;
        private String mImageUrl;
        private String mEmailID;
        private String mGroupName;
        private String mKey;
        private String mContactNumber;
        private String mDate;
        private String mGroupID;
        private boolean mSelected;
        private boolean mUserCheckedIn;
        /**
         * Package-private lists of check-in and check-out times, read and replaced whole through
         * their getters and setters.
         */
        ArrayList<Long> checkInList;
        ArrayList<Long> checkOutList;
        private String summary;
        private boolean userPresence;
        private String subGroupID;
        private String directMsgID;
        private String msubgroupid;

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public ArrayList<Long> getCheckInList() {
            return checkInList;
        }

        public void setCheckInList(ArrayList<Long> checkInList) {
            this.checkInList = checkInList;
        }

        public ArrayList<Long> getCheckOutList() {
            return checkOutList;
        }

        public void setCheckOutList(ArrayList<Long> checkOutList) {
            this.checkOutList = checkOutList;
        }


        /**
         * Arguments come in the order key, email, name, group id, group name, contact number,
         * date, image URL. A null image URL leaves mImageUrl at its default of null.
         */
        public User(String key, String emailID, String name, String groupID, String groupName, String contactNumber, String date, String imageUrl) {
            mEmailID = emailID;
            mName = name;
            mGroupName = groupName;
            mContactNumber = contactNumber;
            mDate = date;
            mKey = key;
            mGroupID = groupID;
            if (imageUrl != null)
                mImageUrl = imageUrl;
        }

        public String getSubGroupID() {
            return subGroupID;
        }

        public void setSubGroupID(String subGroupID) {
            this.subGroupID = subGroupID;
        }

        public String getDirectMsgID() {
            return directMsgID;
        }

        public void setDirectMsgID(String directMsgID) {
            this.directMsgID = directMsgID;
        }

        public User() {
        }

        /**
         * Sets only key, name and image URL; every other field keeps its default of null or false.
         */
        public User(String key, String name, String url) {
            mKey = key;
            mName = name;
            mImageUrl = url;
        }

        /**
         * Includes only the name, key and image URL.
         */
        @Override
        public String toString() {
            return "User{" +
                    "mName='" + mName + '\'' +
                    ", mKey='" + mKey + '\'' +
                    ", mImageUrl='" + mImageUrl + '\'' +
                    '}';
        }

        public String getMsubgroupid() {
            return msubgroupid;
        }

        public void setMsubgroupid(String msubgroupid) {
            this.msubgroupid = msubgroupid;
        }

        public boolean isUserCheckedIn() {
            return mUserCheckedIn;
        }

        public boolean isSelected() {
            return mSelected;
        }


        public String getID() {
            return mEmailID;
        }

        public String getName() {
            return mName;
        }

        public String getGroupName() {
            return mGroupName;
        }

        public String getContactNumber() {
            return mContactNumber;
        }

        public String getDate() {
            return mDate;
        }

        public String getImageUrl() {
            return mImageUrl;
        }

        public void setGroupName(String groupName) {
            mGroupName = groupName;
        }

        public void setSelected(boolean selected) {
            mSelected = selected;
        }

        public void setUserCheckedIn(boolean mUserCheckedIn) {
            this.mUserCheckedIn = mUserCheckedIn;
        }

        public void setID(String emailID) {
            this.mEmailID = emailID;
        }

        public void setName(String name) {
            mName = name;
        }

        public void setImageUrl(String imageUrl) {
            mImageUrl = imageUrl;
        }

        public void setContactNumber(String contactNumber) {
            mContactNumber = contactNumber;
        }

        public String getKey() {
            return mKey;
        }

        /**
         * setmGroupID and setmKey are the only setters for mGroupID and mKey.
         */
        public void setmGroupID(String mGroupID) {
            this.mGroupID = mGroupID;
        }

        public void setmKey(String mKey) {
            this.mKey = mKey;
        }

        public String getGroupID() {
            return mGroupID;
        }

        /**
         * A plain stored flag, independent of the presence that DataService reports when rows are
         * bound.
         */
        public void setUserPresence(boolean userPresence) {
            this.userPresence = userPresence;
        }

        public boolean isUserPresence() {
            return userPresence;
        }

        public String getmEmailID() {
            return mEmailID;
        }

        public void setmEmailID(String mEmailID) {
            this.mEmailID = mEmailID;
        }

        /**
         * getContactNumber and getmContactNumber both read mContactNumber, and setContactNumber
         * and setmContactNumber both write it.
         */
        public String getmContactNumber() {
            return mContactNumber;
        }

        public void setmContactNumber(String mContactNumber) {
            this.mContactNumber = mContactNumber;
        }
    }

    /**
     * Looks up the row's views once per inflated row; populateView keeps it in the row tag and
     * reuses it for later binds.
     */
    private class ViewHolder {

        TextView user_name;
        TextView user_contact_number;
        TextView group_name;
        TextView time_view;
        TextView date;
        View userPresenceIndicator;
        CircleImageView user_circular_image;

        ViewHolder(View view) {
            user_name = (TextView) view.findViewById(R.id.user_name);
            user_contact_number = (TextView) view.findViewById(R.id.user_contact_number);
            group_name = (TextView) view.findViewById(R.id.group_name);
            time_view = (TextView) view.findViewById(R.id.time_view);
            date = (TextView) view.findViewById(R.id.date);
            userPresenceIndicator = view.findViewById(R.id.user_presence_indicator);
            user_circular_image = (CircleImageView) view.findViewById(R.id.user_circular_image);
        }
    }
}
