/*
 * Shows the members of one group in a list, in one of three modes picked by switchValue: blocked
 * members, pending invitation requests, or all members. Each constructor hands the adapter to a
 * GroupService request for that mode. Incoming rows pass through add, which skips duplicate IDs
 * and copies each new row into a backup that filterMembers uses to narrow or restore the visible
 * list in place. populateView binds each row, keeps one live Firebase listener per row view for
 * the request message, and wires a popup menu whose actions call GroupService and redraw when the
 * write completes.
 */
package com.evsario.ui;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.firebase.FirebaseArrayListAdapter;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.httputils.HttpRequestHandler;
import com.evsario.models.Group;
import com.evsario.models.SubGroup;
import com.evsario.models.User;
import com.evsario.services.DataService;
import com.evsario.services.group.GroupService;
import com.evsario.services.listeners.ServiceError;
import com.evsario.services.listeners.ServiceListener;
import com.evsario.utils.Util;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

public class GroupMemberAdapter extends FirebaseArrayListAdapter<GroupMemberAdapter.GroupMemberData> {
    private static final String TAG = "GroupMemberAdapter";
    /**
     * Values for switchValue; each one picks both the GroupService request made at construction
     * and the popup menu wired in populateView. Any other value requests nothing and leaves the
     * row button without a click action.
     */
    public static final int BLOCKED_MEMBERS = 1;
    public static final int INVITATION_REQUEST = 2;
    public static final int ALL_MEMBERS = 3;

    private Context context;
    private int mResource;
    private String conditionCheck = null;
    private GroupMemberAdapter groupMemberAdapter;
    private Group mGroup;
    private int switchValue;
    /**
     * Set only through the first constructor (the third delegates to it); with the second
     * constructor it stays false, so popupAllMember follows the non-owner rules.
     */
    private boolean isAmOwner;
    /**
     * Length of the last query given to filterMembers; a longer next query filters the current
     * rows, a shorter or equal one restarts from the backup.
     */
    private int mCurrentFilterLength;
    /**
     * The same list object passed to the base constructor and read by getItem, so clearing or
     * removing from it here changes what the list shows.
     */
    private ArrayList<GroupMemberData> mMemberDataList;
    /**
     * Full set of members, kept apart from the filtered list: a copy taken at construction, grown
     * by add and shrunk by removeMember.
     */
    private ArrayList<GroupMemberData> mMemberDataListBackup;
    /**
     * Set only by the third constructor.
     */
    private ServiceListener<GroupMemberData> mAddItemCallBack;

    /**
     * Turns row timestamps into relative phrases in the device locale.
     */
    PrettyTime prettyTime = new PrettyTime(Locale.getDefault());

    /**
     * mGroup must be assigned before checkifUserisOwner runs, because that method reads it.
     */
    public GroupMemberAdapter(Activity activity, int resource, Group group, int switchValue, ArrayList<GroupMemberData> list) {
        super(FirebaseHandler.getInstance().getGroupsRef(), GroupMemberData.class, resource, activity, list);
        context = activity.getBaseContext();
        mResource = resource;
        mGroup = group;
        isAmOwner = checkifUserisOwner();
        this.switchValue = switchValue;
        firebaseRequest();
        mMemberDataList = list;
        // A separate copy, so filtering mMemberDataList in place never empties the backup.
        mMemberDataListBackup = new ArrayList<>(list);
        groupMemberAdapter = this;
    }

    /**
     * Same steps as the first constructor, plus conditionCheck, but without the owner check.
     */
    public GroupMemberAdapter(Activity activity, int resource, Group group, int switchValue, ArrayList<GroupMemberData> list, String conditionCheck) {
        super(FirebaseHandler.getInstance().getGroupsRef(), GroupMemberData.class, resource, activity, list);
        context = activity.getBaseContext();
        mResource = resource;
        mGroup = group;
        this.switchValue = switchValue;
        firebaseRequest();
        mMemberDataList = list;
        mMemberDataListBackup = new ArrayList<>(list);
        groupMemberAdapter = this;
        this.conditionCheck = conditionCheck;
    }

    /**
     * Runs the first constructor in full, including its data request, and then stores the
     * callback.
     */
    public GroupMemberAdapter(Activity activity, int resource, Group group, ArrayList<GroupMemberData> list,
                              int switchValue, ServiceListener<GroupMemberData> addItemCallBack) {
        this(activity, resource, group, switchValue, list);
        mAddItemCallBack = addItemCallBack;
    }

    //determine if user is owner
    private boolean checkifUserisOwner() {
        // Compares the group owner id with the id of the user held by EvsaRioApplication; a null
        // owner id throws here instead of returning false.
        boolean isOwner = false;
        if (mGroup.getGroupOwnerId().equals(EvsaRioApplication.getUser_2().getUserID())) {
            isOwner = true;
        }
        return isOwner;
    }

    private void firebaseRequest() {
        // Starts the data request matching the mode; the adapter itself is passed so the service
        // can deliver rows to it.
        switch (switchValue) {
            case BLOCKED_MEMBERS:
                GroupService.requestForBlockedMembers(this);
                break;
            case INVITATION_REQUEST:
                GroupService.requestForInivitationRequestMembers(this);
                break;
            case ALL_MEMBERS:
                GroupService.requestForAllGroupMembers(this);
                break;
            default:
                break;
        }

    }

    @Override
    protected void populateView(View v, final GroupMemberAdapter.GroupMemberData model) {
        HttpRequestHandler.getInstance().getImageLoader();
        final CircleImageView memberIcon = v.findViewById(R.id.userSettingMemberIcon);
        TextView memberName = v.findViewById(R.id.Name);
        TextView memberEmail = v.findViewById(R.id.Email);
        TextView timeStamp = v.findViewById(R.id.time_view);
        final TextView membership_tv=v.findViewById(R.id.membership_tv);
        final TextView memberRequestMessage = v.findViewById(R.id.Message);
        Button popUpButton = v.findViewById(R.id.popUpButton);
        popUpButton.setBackgroundResource(R.drawable.ic_more_vert_black);
        popUpButton.setVisibility(View.VISIBLE);
        ArrayAdapter.createFromResource(getContext(), R.array.userSettings_AllMembers, android.R.layout.simple_spinner_item);
        // Types 1, 2 and 3 add an Owner, Admin or Member suffix to the first name; any other
        // value, such as the int default 0 when nothing set it, shows first and last name instead,
        // for example "Ann Lee".
        if(model.getMembershipType()==1){
            memberName.setText(model.getMemberName()+" (Owner)");
        }else if(model.getMembershipType()==2){
            memberName.setText(model.getMemberName()+" (Admin)");
        }
        else if(model.getMembershipType()==3){
            memberName.setText(model.getMemberName()+" (Member)");
        }else {
            memberName.setText(model.getMemberName() + " " + model.getLastName());
        }
        // Row views are recycled, so the listener attached for the previous member is detached
        // first; without this an old listener would keep writing another member's message into
        // this row.
        Object previousMessageTag = memberRequestMessage.getTag();
        if (previousMessageTag instanceof Object[]) {
            Object[] previousMessage = (Object[]) previousMessageTag;
            ((DatabaseReference) previousMessage[0]).removeEventListener((ValueEventListener) previousMessage[1]);
        }
        // Reads groupMembershipRequests/<current group id>/<member id>/message, using the
        // application's current group rather than mGroup.
        DatabaseReference messageRef = FirebaseHandler.getInstance().getGroupMembershipRequestsRef().child(
                String.valueOf(EvsaRioApplication.getCurrentGroup().getGroupId())).child(model.getID()).child("message");
        ValueEventListener messageListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // When no message exists the value is null, which leaves the message view
                        // empty.
                        String msg= dataSnapshot.getValue(String.class);
                        memberRequestMessage.setText(msg);
                        // The membership number is written only inside this callback, so it
                        // appears once the first data event arrives.
                        if(model.getMemberShipNo()!=null) {
                            membership_tv.setText("MemberShipNo: " + model.getMemberShipNo());
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                };
        messageRef.addValueEventListener(messageListener);
        // Stores the reference and listener pair that the tag check above reads back on the next
        // bind of this view.
        memberRequestMessage.setTag(new Object[]{messageRef, messageListener});
        memberEmail.setText(model.getMemberEmail());
        // Reads the field directly; it stays 0 unless setTimeStamp was called.
        timeStamp.setText(prettyTime.format(new Date(model.timeStamp)));
        // Without an image URL a fixed default avatar is loaded; in both cases a failed load shows
        // the bundled user drawable.
        if (model.getImageUrl() != null) {
            Glide.with(context).load(model.getImageUrl()).error(R.drawable.user).into(memberIcon);
        } else {
            Glide.with(context).load("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/defaults%2Fuser.png?alt=media&token=YOUR_DOWNLOAD_TOKEN").error(R.drawable.user).into(memberIcon);
        }
        // Gives the final row 50 pixels of bottom padding; getPosition finds the model through
        // equals, which compares IDs.
        if (getCount() - 1 == getPosition(model)) {
            v.setPadding(0, 0, 0, 50);
        }

        switch (switchValue) {
            case BLOCKED_MEMBERS:
                popupBlockMember(model, popUpButton);
                break;
            case INVITATION_REQUEST:
                popupInvitationRequest(model, popUpButton);
                break;
            case ALL_MEMBERS:
                popupAllMember(model, popUpButton);
                break;
            default:
                break;
        }
    }

    /**
     * Owner viewing the list: every row except the owner's gets the admin menu, and the owner's
     * row shows a non-clickable account icon. Anyone else: the owner's row shows that icon, admin
     * rows hide the button, and all other rows get the same menu.
     */
    private void popupAllMember(final GroupMemberData model, final Button popUpButton) {

        if(isAmOwner){
            if(model.getMembershipType()!=1) {
                popUpButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(getContext(), popUpButton);
                        //Inflating the Popup using xml file
                        popup.getMenuInflater()
                                .inflate(R.menu.popup_menu_all_group_members_ifadmin, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId())
                                {
                                    case R.id.makeUseradmin:

                                        // A member who is already admin only gets a toast; no
                                        // write is made.
                                        if(model.getMembershipType()==2){
                                            Util.successToast("Already Admin");
                                        }else {
                                            Util.successToast("making admin");
                                            makeUserAdminOfGroup(model);
                                        }
                                        break;
                                    case R.id.makeUserMember:
                                        if(model.getMembershipType()==3){
                                            Util.successToast("Already member");
                                        }else{
                                            Util.successToast("making member");
                                            makeUserMemberOfGroup(model);
                                        }
                                        break;
                                    case R.id.deleteMember:
                                        Util.successToast("deleting member");
                                        deleteUserFromGroup(model);
                                        break;
                                    default:
                                        Util.successToast("You Clicked : " + "default");
                                        break;
                                }

                                // Returning false reports the click as not consumed; the chosen
                                // action has already run above.
                                return false;
                            }
                        });

                        popup.show();//showing popup menu
                    }
                });
            }else {
                popUpButton.setClickable(false);
                popUpButton.setBackgroundResource(R.drawable.ic_account_circle_black_24dp);
            }
        }else{
            // Membership type 1 is the owner and 2 an admin, matching the labels set in
            // populateView.
            switch (model.getMembershipType())
            {
                case 1:
                    popUpButton.setClickable(false);
                    popUpButton.setBackgroundResource(R.drawable.ic_account_circle_black_24dp);
                    break;
                case 2 :
                    popUpButton.setClickable(false);
                    popUpButton.setVisibility(View.GONE);
                    break;
                default:
                    popUpButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popup = new PopupMenu(getContext(), popUpButton);
                            //Inflating the Popup using xml file
                            popup.getMenuInflater()
                                    .inflate(R.menu.popup_menu_all_group_members_ifadmin, popup.getMenu());
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    switch (item.getItemId())
                                    {
                                        case R.id.makeUseradmin:
                                            if(model.getMembershipType()==2){
                                                Util.successToast("Already Admin");
                                            }else {
                                                Util.successToast("making admin");
                                                makeUserAdminOfGroup(model);
                                            }
                                            break;
                                        case R.id.makeUserMember:
                                            if(model.getMembershipType()==3){
                                                Util.successToast("Already member");
                                            }else{
                                                Util.successToast("making member");
                                                makeUserMemberOfGroup(model);
                                            }
                                            break;
                                        case R.id.deleteMember:
                                            Util.successToast("deleting member");
                                            deleteUserFromGroup(model);
                                            break;
                                        default:
                                            Util.successToast("You Clicked : " + "default");
                                            break;
                                    }

                                    return false;
                                }
                            });

                            popup.show();//showing popup menu
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Only the accept and delete items act; any other menu id does nothing.
     */
    public void popupInvitationRequest(final GroupMemberData model, final Button popUpButton) {
        popUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(getContext(), popUpButton);
                //Inflating the Popup using xml file
                popup.getMenuInflater()
                        .inflate(R.menu.popup_menu_invitation_request_group_members, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.deleteUser:
                                ignoreUserInvitation(model);
                                break;
                            case R.id.acceptUser:
                                accceptUserInvitation(model);
                                break;
                        }
                        return false;
                    }
                });
                popup.show();//showing popup menu
            }
        });
    }

    /**
     * Unblocking reuses makeUserMemberOfGroup, so an unblocked user becomes a plain member.
     */
    private void popupBlockMember(final GroupMemberData model, final Button popUpButton) {

        popUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(getContext(), popUpButton);
                //Inflating the Popup using xml file
                popup.getMenuInflater()
                        .inflate(R.menu.popup_menu_blocked_members, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.unBlockMember:
                                Util.successToast("making member");
                                makeUserMemberOfGroup(model);
                                break;
                            case R.id.deleteUser:
                                Util.successToast("deleting member");
                                deleteUserFromGroup(model);
                                break;
                            default:
                                Util.successToast("You Clicked : " + "default");
                                break;
                        }
                        return false;
                    }
                });

                popup.show();//showing popup menu
            }
        });
    }
    /**
     * Linear search for the first item whose ID matches; when none matches only the redraw
     * happens. getItem reads the filtered list, so a member hidden by the current filter is not
     * updated.
     */
    public void changeUserMembershipType(String mid, int membershipType){
        int i=0;
        while (i < getCount()) {
            if (getItem(i).compareID(mid)) {
                break;
            }
            i++;
        }
        if (i < getCount()) {
            getItem(i).setMembershipType(membershipType);
        }
        notifyDataSetChanged();
    }
    /**
     * Removes the first item whose ID matches mid, searching the same way as
     * changeUserMembershipType, drops it from the backup as well, and then redraws.
     */
    public void removeMember(String mid){
        int i=0;
        while (i < getCount()) {
            if (getItem(i).compareID(mid)) {
                break;
            }
            i++;
        }
        if (i < getCount()) {
            remove(getItem(i));
        }
        // The backup drops the member too, or clearing a search would bring the row back.
        for (int j = 0; j < mMemberDataListBackup.size(); j++) {
            if (mMemberDataListBackup.get(j).compareID(mid)) {
                mMemberDataListBackup.remove(j);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Passes the group, the member and the group's subgroups from DataService to GroupService. The
     * completion only redraws, whether or not databaseError is set, and does not change model
     * here.
     */
    private void makeUserMemberOfGroup(final GroupMemberData model) {

        ArrayList<SubGroup> subgroupsArrayList = DataService.getInstance().getSubGroupsByGroupId(mGroup.getGroupId());
        GroupService.makeMemberOfGroup(mGroup, model, subgroupsArrayList, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    notifyDataSetChanged();
            }
        });
    }

    /**
     * Without a group or group id the call does nothing, not even a toast.
     */
    private void makeUserAdminOfGroup(GroupMemberData model) {
        if (mGroup != null && mGroup.getGroupId() != null) {
            ArrayList<SubGroup> subgroupsArrayList = DataService.getInstance().getSubGroupsByGroupId(mGroup.getGroupId());
            GroupService.makeAdminOfGroup(mGroup, model, subgroupsArrayList, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                       notifyDataSetChanged();
                }
            });
        }
    }

    private void makeUserAdminOfAllSubgroups(final GroupMemberData model) {
    }

    /**
     * Same pattern as makeUserMemberOfGroup: subgroups are fetched first so the service receives
     * them with the member.
     */
    private void deleteUserFromGroup(final GroupMemberData model) {
        ArrayList<SubGroup> subgroupsArrayList = DataService.getInstance().getSubGroupsByGroupId(mGroup.getGroupId());
        GroupService.performUserDeletionFromGroup(mGroup, model, subgroupsArrayList, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                           notifyDataSetChanged();
            }
        });
    }

    /**
     * Uses the same subgroup lookup and redraw-on-completion pattern as the other membership
     * writes.
     */
    private void blockUserFromGroup(final GroupMemberData model) {
        ArrayList<SubGroup> subgroupsArrayList = DataService.getInstance().getSubGroupsByGroupId(mGroup.getGroupId());
        GroupService.blockUserInGroup(mGroup, model, subgroupsArrayList, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * On success a toast is shown and the list redraws; on error a short toast reports that the
     * request could not be accepted.
     */
    private void accceptUserInvitation(final GroupMemberData model) {
        GroupService.performUserRequestAccept(mGroup, model, new ServiceListener<User>() {
            @Override
            public void success(User member) {
                Util.successToast();
                notifyDataSetChanged();
            }

            @Override
            public void error(ServiceError error) {
                Toast.makeText(context, "Could not accept the request", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The completion redraws whatever databaseError holds.
     */
    private void ignoreUserInvitation(final GroupMemberData model) {
        GroupService.performUserRequestDelete(mGroup, model, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * contains relies on equals, so a second row with an existing ID is dropped; new rows go to
     * the base adapter and to the backup so a later filter reset can restore them.
     */
    @Override
    public void add(GroupMemberData model) {
        if (!mMemberDataList.contains(model)) {
            super.add(model);
            mMemberDataListBackup.add(model);
        }
    }

    /**
     * Rebuilds or narrows the visible list in place. An empty query restores every member. A
     * query no longer than last time restores the full backup and then filters it again. A longer
     * query filters only the rows already shown, so it assumes the new query
     * extends the old one. For example, "an" after "a" narrows the current rows, while "a" after
     * "ann" starts again from the backup.
     */
    public void filterMembers(String query) {
        int textLength = query.length();
        // Empty query, or one no longer than the last, resets the visible list from the backup
        // before any filtering.
        if (textLength == 0 || textLength <= mCurrentFilterLength) {
            mCurrentFilterLength = textLength;
            mMemberDataList.clear();
            mMemberDataList.addAll(mMemberDataListBackup);
            // An empty query shows everything and skips the name test entirely.
            if (textLength == 0) {
                notifyDataSetChanged();
                return;
            }
        }
        int i = 0;
        // Index-based loop: after a removal the next row shifts into position i, so i only
        // advances when a row is kept. Matching is a case-insensitive substring test on the first
        // name only.
        while (i < mMemberDataList.size()) {
            if (!mMemberDataList.get(i).getMemberName().toLowerCase().contains(query.toLowerCase())) {
                mMemberDataList.remove(i);
                continue;
            }
            i++;
        }

        // Saved after filtering so the next call can compare query lengths.
        mCurrentFilterLength = textLength;
        notifyDataSetChanged();
    }

    /**
     * Positions refer to the filtered list, so position 0 is the first row still shown.
     */
    @Override
    public GroupMemberData getItem(int position) {
        return mMemberDataList.get(position);

    }

    /**
     * No listener is attached through this hook; loading is started by firebaseRequest in the
     * constructors.
     */
    @Override
    public void addEventListener() {

    }

    /**
     * One member row, filled either by the five-argument constructor or by Firebase through the
     * empty constructor and setters; identity is the member ID alone.
     */
    public static class GroupMemberData {

        /**
         * The unique id of the member
         */
        private String mID;

        /**
         * The name of the member
         */
        private String mName;
        /**
         * Used only by getFullName and by the fallback label in populateView.
         */
        private String mLastName;

        /**
         * The email id of the member.
         */
        private String mEmail;

        /**
         * The contact number of the member.
         */
        private String mContact;

        /**
         * The type of membership of a member.
         */
        private int membershipType;

        /**
         * The image url of the member
         */
        private String mImageUrl;

        /**
         * Shown in the row only when not null.
         */
        private String memberShipNo;

        /**
         * The time stamp
         */

        @Exclude
        private long timeStamp = 0;


        /**
         * Default empty constructor for use when de-serializing data.
         */
        public GroupMemberData() {
        }

        /**
         * GroupMemberData Constructor
         *
         * @param id      The id of the member.
         * @param name    The name of member.
         * @param email   The email id of the member.
         * @param contact The contact number of the member.
         * @param image   The image url of the member.
         */
        public GroupMemberData(String id, String name, String email, String contact, String image) {
            mID = id;
            mName = name;
            mEmail = email;
            mContact = contact;
            mImageUrl = image;
        }

        public String getMemberShipNo() {
            return memberShipNo;
        }

        public void setMemberShipNo(String memberShipNo) {
            this.memberShipNo = memberShipNo;
        }

        public long getTimeStamp() {
            return timeStamp;
        }

        public void setTimeStamp(long timeStamp) {
            this.timeStamp = timeStamp;
        }

        public String getID() {
            return mID;
        }

        public void setID(String id) {
            mID = id;
        }

        public String getMemberName() {
            return mName;
        }

        public String getMemberEmail() {
            return mEmail;
        }

        public String getMemberContact() {
            return mContact;
        }

        public String getImageUrl() {
            return mImageUrl;
        }

        public int getMembershipType() {
            return membershipType;
        }

        public void setMemberName(String name) {
            mName = name;
        }

        public void setMemberEmail(String email) {
            mEmail = email;
        }

        public void setMemberContact(String contact) {
            mContact = contact;
        }

        public void setMemberImageUrl(String imageUrl) {
            mImageUrl = imageUrl;
        }

        public void setMembershipType(int membershipType) {
            this.membershipType = membershipType;
        }

        /**
         * Throws if this member has no ID; a null argument returns false.
         */
        public boolean compareID(String id) {
            return mID.equals(id);
        }

        public String getLastName() {
            return mLastName;
        }

        public void setLastName(String mLastName) {
            this.mLastName = mLastName;
        }

        /**
         * Plain concatenation, so a missing last name yields text such as "Ann null".
         */
        public String getFullName() {
            return this.getMemberName() + " " + this.getLastName();
        }

        /**
         * Only IDs are compared; an argument that is not a GroupMemberData throws
         * ClassCastException and null throws NullPointerException.
         */
        @Override
        public boolean equals(Object obj) {
            GroupMemberData objMemberData = (GroupMemberData) obj;
            if (this.getID().equals(objMemberData.getID())) {
                return true;
            } else {
                return false;
            }
        }
    }
}
