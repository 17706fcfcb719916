/*
 * Shows the current group's home screen with its name, address, description, logo, owner avatar, a
 * check-in progress bar and the list of sub-groups, and shows or hides the settings and search
 * buttons based on the user's membership records in Firebase. onCreate takes the group from the
 * application and registers this fragment as a group observer. onCreateView starts the owner
 * check, binds views and Firebase listeners through addUIElementListeners, then draws the progress
 * bar. onPause detaches both membership listeners and marks the view for rebuilding, which
 * onResume then does. Observer updates re-read the group from DataService and refresh the logo and
 * progress.
 */
package com.evsario.ui.group_home;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.firebase.FirebaseObservers;
import com.evsario.firebase.observers.GroupObservable;
import com.evsario.httputils.HttpRequestHandler;
import com.evsario.models.Group;
import com.evsario.models.ModelforPuller;
import com.evsario.models.SubGroup;
import com.evsario.models.SubGroupBaseForPuller;
import com.evsario.services.DataService;
import com.evsario.services.group.GroupService;
import com.evsario.services.listeners.ServiceError;
import com.evsario.services.listeners.ServiceListener;
import com.evsario.ui.activities.GroupSettingActivity;
import com.evsario.ui.fragments.TabFragment_Teams;
import com.evsario.ui.home.HomeFragment;
import com.evsario.utils.Util;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/*
 * This fragment is used for showing the group home screen
 * which contains the image of the group, location, checkin
 * progress, admin profile image and name, groups & sub-groups
 * list.
 */

@SuppressWarnings("FieldCanBeLocal")
public class GroupHomeFragment extends Fragment implements Observer
{

    // the fragment initialization parameters, e.g. GROUP_PARAM
    private static final String GROUP_PARAM = "mGroup";

    /**
     * Group whose details fill the screen; taken from the application in onCreate and replaced by
     * the GROUP_PARAM argument when arguments exist.
     */
    private Group mGroup;
    /**
     * Static, so it is shared by every instance; holds the title of the last sub-group tapped in
     * the list.
     */
    public static String CurrentSubGroupName;
    /**
     * Collects member ids as setCheckInOut receives them; its size becomes the progress bar
     * maximum there.
     */
    private ArrayList<String> mGroupUser;

    /**
     * Host activity cast in onAttach and cleared in onDetach; click handlers and onCreateView call
     * it without a null check, so they assume the fragment is attached.
     */
    private OnGroupHomeFragmentInteractionListener mListener;

    private ImageLoader imageLoader;
    private TextView mProgress_percentage;

    private View mRootView;
    private ProgressBar mCheckinProgressBar;

    private FloatingActionButton subgroup_searchButton;

    /**
     * Static view reference, reassigned on every onCreateView and used as the sub-group list's
     * empty view.
     */
    public static TextView mEmptyStateTextView;


    /**
     * Transition names for the logo, name and admin views; the setters must be called before
     * onCreateView for them to take effect.
     */
    private String mGroupImageID;
    private String mGroupNameID;
    private String mGroupDefaultUserID;

    /**
     * Set by the sub-group membership listener when any sub-group membership type is neither 0 nor
     * 3; read by the settings button click.
     */
    private boolean isSubSettingVisible;
    /**
     * Set by the group membership-type listener; true while the user's group membership type
     * exists and is not 3.
     */
    private boolean isGroupSettingVisible;

    private ImageView groupImage = null;
    /**
     * Id of the current group, captured in onCreateView and used by updateProgressView and update
     * to look the group up in DataService.
     */
    private String groupId = null;
    private Group group;
    private ImageView groupLocation;
    private int mGroupUserCheckinCount;
    /**
     * True when addUIElementListeners must run again on resume; onCreateView clears it because it
     * has just done that work.
     */
    private boolean mRefreshView = true;
    private static final String TAG = "GroupHomeFragment";

    /**
     * Second view of the same host activity, used only to notify the home screen before opening
     * the teams tab.
     */
    private HomeFragment.OnHomeFragmentInteractionListener mListener2;

    /**
     * References and listeners kept so onPause can detach exactly the listeners that
     * addUIElementListeners attached.
     */
    private DatabaseReference mMembershipTypeRef;
    private ValueEventListener mMembershipTypeListener;
    private DatabaseReference mSubGroupMembershipRef;
    private ChildEventListener mSubGroupMembershipListener;


    /**
     * The framework recreates fragments through this no-argument constructor, so it must stay
     * public and empty.
     */
    public GroupHomeFragment()
    {
        // Required empty public constructor
    }

    /*
     * Factory method to create a new instance of this fragment.
     * The given group is not used.
     *
     * @param param1 Group object containing data model
     * @return A new instance of fragment GroupHomeFragment.
     */

    public static GroupHomeFragment newInstance(Group param1)
    {
        // No arguments bundle is set, so onCreate keeps the group from EvsaRioApplication.
        GroupHomeFragment fragment = new GroupHomeFragment();
        return fragment;
    }

    /**
     * Registering with FirebaseObservers here is paired with removeObserver in onDetach, so update
     * calls arrive only between attach and detach.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Application group first; an argument group, if present, overrides it just below.
        mGroup = EvsaRioApplication.getCurrentGroup();
        FirebaseObservers.getInstance().addGroupObserver(this);
        imageLoader = HttpRequestHandler.getInstance().getImageLoader();
        if (getArguments() != null)
        {
            mGroup = (Group) getArguments().getSerializable(GROUP_PARAM);
        }
        mGroupUser = new ArrayList<>();
    }

    /**
     * Order matters: the empty-state view must exist before addUIElementListeners sets it on the
     * list, and updateProgressView needs the bar and label that addUIElementListeners looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_group_home, container, false);
        mEmptyStateTextView  = (TextView)mRootView.findViewById(R.id.subgroups_empty_view);
        // Lets the host activity swap its toolbar icon for this screen.
        mListener.onGroupHomeFragmentIconChange();
        // Defaults let the settings button open GroupSettingActivity until the membership
        // listeners report otherwise.
        isGroupSettingVisible = true;
        isSubSettingVisible = false;
        // The owner lookup is asynchronous; its callback uses subgroup_searchButton, which
        // addUIElementListeners below assigns on the main thread before any callback can run.
        isUserAdminOrNot();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            assignTransitionNamesToSpecificViews();
        }

        // Asks the activity to rebuild its options menu for this screen.
        getActivity().invalidateOptionsMenu();
        addUIElementListeners();
        // Prevents the first onResume from attaching a second set of Firebase listeners.
        mRefreshView = false;

        // Assumes a current group is set in the application; groupId then drives later DataService
        // lookups.
        groupId = (EvsaRioApplication.getCurrentGroup()).getGroupId();
        group = DataService.getInstance().getGroup(groupId);

        updateProgressView(group,mProgress_percentage,mCheckinProgressBar);
        return mRootView;
    }

    /**
     * Computes the checked-in share of members as a float percentage, tints the bar by quarter on
     * Lollipop and later, then shows the rounded value. For example, 5 of 12 members checked in
     * gives 41.67, coral tint, bar and label at 42.
     */
    private void updateProgressView(Group group, TextView progress_percentage, ProgressBar mCheckinProgressBar) {

            // Looks the group up again by the groupId field, so the bar reflects the latest
            // DataService copy.
            Group currentGroup = DataService.getInstance().getGroup(groupId);

            if (currentGroup!=null)
            {
                float totalMembers = (currentGroup.getMembersCount());
                // A missing checked-in collection counts as zero checked-in members.
                float memberCheckIn = (currentGroup.getMembersCheckedIn() != null) ? currentGroup.getMembersCheckedIn().getCount() : 0;
                float percentageCount = (memberCheckIn / totalMembers) * 100;
                // setProgressTintList needs API 21; on older devices the bar keeps its default
                // colour and only the value changes.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (percentageCount <= 25) {
                        mCheckinProgressBar.setProgressTintList(ColorStateList.valueOf(Color.RED));
                    } else if (percentageCount > 24 && percentageCount <= 50) {
                        mCheckinProgressBar.setProgressTintList(ColorStateList.valueOf(Color.rgb(255, 127, 80)));
                    } else if (percentageCount > 50 && percentageCount <= 75) {
                        mCheckinProgressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#8BC53F")));
                    } else if (percentageCount > 75 && percentageCount <= 100) {
                        mCheckinProgressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#F403AEF7")));
                    }
                }

                // setProgress takes an int, so the percentage is rounded half up; 87.5 becomes 88.
                mCheckinProgressBar.setProgress(Math.round(percentageCount));
                progress_percentage.setText(Math.round(percentageCount) + "%");

            }





    }

    /**
     * Reads the group's owner id once from Firebase and hides the search button when the signed-in
     * user owns the group. The membership-type listener in addUIElementListeners can later change
     * the same button's visibility.
     */
    private void isUserAdminOrNot() {
        if (EvsaRioApplication.getCurrentGroup()!=null)
        {
            FirebaseHandler.getInstance().getGroupsRef().child(EvsaRioApplication.getCurrentGroup().getGroupId()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot!=null)
                    {
                        // A missing owner id becomes null, so the equality check fails and the
                        // button stays as it is.
                        Object ownerIdValue = dataSnapshot.child("group-owner-id").getValue();
                        String userIDFromGroup = (ownerIdValue != null) ? ownerIdValue.toString() : null;
                        String userIDFromLocal = EvsaRioApplication.getUser_2().getUserID();
                        if (userIDFromGroup != null && userIDFromGroup.equals(userIDFromLocal))
                        {
                            subgroup_searchButton.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }
    /* New APIS are used below
     * It is used to assign the names to views
     * */

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void assignTransitionNamesToSpecificViews()
    {
        mRootView.findViewById(R.id.mainlogo).setTransitionName(mGroupImageID);
        mRootView.findViewById(R.id.groupLocationName).setTransitionName(mGroupNameID);
        mRootView.findViewById(R.id.groupAdmin).setTransitionName(mGroupDefaultUserID);

        // The location row is hidden only for an empty string; a null location leaves it visible.
        if(mGroup.getPhysicalLocation() != null && mGroup.getPhysicalLocation().equals(""))
        {
            mRootView.findViewById(R.id.groupLocation).setVisibility(View.GONE);
        }
    }

    /**
     * Add onClickListeners to the interactive views of this fragment
     * and to set the name of the group
     */

    public void addUIElementListeners() {
        // Without a signed-in user nothing is bound, and the user id is needed for the membership
        // paths below.
        if (EvsaRioApplication.getUser_2() == null) {
            Util.failureToast("user null");
            return;
        }
        if (mGroup != null) {
            // Null fields fall back to fixed placeholder text rather than leaving the views blank.
            String name = (mGroup.getTitle() == null) ? "DEFAULT NAME" : mGroup.getTitle();
            String addrs = (mGroup.getAddress() == null) ? "DEFAULT ADDRESS" : mGroup.getAddress();
            String desc = (mGroup.getDesc() == null) ? "NO DESCRIPTION" : mGroup.getDesc();
            ((TextView) mRootView.findViewById(R.id.groupLocationName)).setText(name);
            ((TextView) mRootView.findViewById(R.id.groupLocationText)).setText(addrs);
            ((TextView) mRootView.findViewById(R.id.groupDescriptionTextView)).setText(desc);
            // A non-empty physical location replaces the address shown in the location text view.
            if (mGroup.getPhysicalLocation() != null && !mGroup.getPhysicalLocation().equals("")) {
                ((TextView) mRootView.findViewById(R.id.groupLocationText)).setText(mGroup.getPhysicalLocation());
            }
            subgroup_searchButton = (FloatingActionButton)mRootView.findViewById(R.id.subgroup_searchButton);
            mCheckinProgressBar = (ProgressBar)mRootView.findViewById(R.id.progressBar2);
            mProgress_percentage = (TextView)mRootView.findViewById(R.id.progress_percentage);

            ListView subGroupListView = (ListView)mRootView.findViewById(R.id.listView);
            // The list shows mEmptyStateTextView whenever its adapter has no items.
            subGroupListView.setEmptyView(mEmptyStateTextView);

            groupImage = (ImageView) mRootView.findViewById(R.id.mainlogo);

            CircleImageView groupAdminImage = (CircleImageView)mRootView.findViewById(R.id.groupAdmin);

            subgroup_searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onSubGroupSearchFragmentInteration();
                }
            });

            if (mGroup.getLogoImage() != null && mGroup.getLogoImage().getUrl()!= null) {
                // The logo is loaded only when a URL exists; failed loads fall back to the
                // default_group drawable.
                Glide.with(getActivity()).load(mGroup.getLogoImage().getUrl()).asBitmap().fitCenter().error(R.drawable.default_group).asIs().into(groupImage);
            }


             String UserId = mGroup.getGroupOwnerId();


            // The list, settings button and membership listeners are set up only when the group
            // has a non-empty owner id.
            if (UserId != null && !UserId.matches(""))
            {


                String imageUrl = mGroup.getGroupOwnerImageUrl();

                    if (imageUrl != null && imageUrl.length() > 0) {

                        setOwnerImage(imageUrl, groupAdminImage);
                    }
                    else
                    {
                        // Without an owner image URL, a fixed default avatar URL is loaded
                        // instead.
                        setOwnerImage("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/defaults%2Fuser.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",groupAdminImage);
                    }
                 final SubGroupAdapterNew adapter = new SubGroupAdapterNew(getActivity() , mGroup,true,0);
                subGroupListView.setAdapter(adapter);

                subGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // Stores the tapped sub-group both in the static name field and in the
                        // application before the activity is told to navigate.
                        final SubGroup subGroup = (SubGroup)(parent.getItemAtPosition(position));
                        CurrentSubGroupName = subGroup.getTitle();
                                EvsaRioApplication.setCurrentSubGroupData(subGroup);
                                mListener.onGroupHomeFragmentInteraction();

                    }
                });

                final FloatingActionButton ivSettingButton = (FloatingActionButton)mRootView.findViewById(R.id.IVsettingButton);
                ivSettingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens group settings unless group settings are hidden and a sub-group
                        // role allows settings; in that case the teams tab replaces the container
                        // and is added to the back stack so Back returns here.
                        if(isGroupSettingVisible || !isSubSettingVisible) {
                            Intent intent = new Intent(getActivity(), GroupSettingActivity.class);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
                        }else{
                            mListener2.onHomeFragmentInteractionListener(10);
                            getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                    .replace(R.id.container, TabFragment_Teams.newInstance(false,false))
                                    .addToBackStack(null)
                                    .commit();
                        }
                    }
                });


                // Path is user-group membership, then user id, then group id, then
                // membership-type; the listener fires once with the current value and again on
                // each change.
                mMembershipTypeRef = FirebaseHandler.getInstance().getUserGroupMembershipRef().child(EvsaRioApplication.getUser_2().getUserID()).child(mGroup.getGroupId()).child("membership-type");
                mMembershipTypeListener = mMembershipTypeRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Treats a missing value like type 3 in the branch below.
                        boolean flag = dataSnapshot.getValue() == null;
                        // Firebase returns whole numbers as Long, hence the comparison with 3L. A
                        // missing value or type 3 hides the settings button and shows the search
                        // button. Any other type does the reverse. This listener stays attached
                        // while the screen is active and reruns on every change.
                        if(!flag && !dataSnapshot.getValue().equals(3L))
                        {
                            isGroupSettingVisible =true;
                            ((FloatingActionButton)mRootView.findViewById(R.id.IVsettingButton)).setVisibility(View.VISIBLE);
                            subgroup_searchButton.setVisibility(View.GONE);
                        }
                        else {
                            isGroupSettingVisible =false;
                            ((FloatingActionButton)mRootView.findViewById(R.id.IVsettingButton)).setVisibility(View.GONE);
                            subgroup_searchButton.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                final FirebaseHandler myFirebaseHandler = FirebaseHandler.getInstance();
                // Points at the user's sub-group memberships in this group; each child is one
                // sub-group membership carrying its own membership-type.
                mSubGroupMembershipRef = myFirebaseHandler.getUserSubGroupMembershipRef().child(EvsaRioApplication.getUser_2().getUserID()).child(mGroup.getGroupId());
                // Each added or changed child sets the button state from that child alone, so the
                // latest event decides. For example, types 2 then 3 leave the button hidden. This
                // listener and the membership-type listener both set the same button, and
                // whichever fires last wins.
                mSubGroupMembershipListener = mSubGroupMembershipRef.addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                        // 0 stands for no value, and it hides the button just like type 3.
                        int val = 0;
                        if(dataSnapshot.getValue() != null)
                            val = Integer.valueOf(dataSnapshot.child("membership-type").getValue().toString());
                        if (val != 0 && val != 3)
                        {
                            ivSettingButton.setVisibility(View.VISIBLE);
                            isSubSettingVisible = true;
                        }
                        else {
                            ivSettingButton.setVisibility(View.GONE);
                            isSubSettingVisible = false;
                        }
                    }

                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                        int val = 0;
                        if(dataSnapshot.getValue() != null)
                            val = Integer.valueOf(dataSnapshot.child("membership-type").getValue().toString());
                        if (val != 0 && val != 3)
                        {
                            ivSettingButton.setVisibility(View.VISIBLE);
                            isSubSettingVisible =true;
                        }
                        else {
                            ivSettingButton.setVisibility(View.GONE);
                            isSubSettingVisible =false;
                        }
                    }

                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) {
                        // Removing any child hides the button, regardless of what the remaining
                        // children hold.
                        ivSettingButton.setVisibility(View.GONE);
                        isSubSettingVisible =false;
                    }

                    @Override
                    public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            }
        }
    }

    /**
     * Fetches the group's member ids through GroupService; each id received is added to
     * mGroupUser, and the progress bar maximum grows to match. After three ids, the maximum is 3.
     * Each member's check-in is then requested, and the success callback leaves the bar unchanged.
     */
    private void setCheckInOut() {
        if (mGroup == null) {
            Util.failureToast("group null");
            return;
        }
        GroupService.getGroupMemberShipForGroup(mGroup.getGroupId(), new ServiceListener<String>() {

            @Override
            public void success(String memberId) {
                mGroupUser.add(memberId);
                int counter = mGroupUser.size();
                mCheckinProgressBar.setMax(counter);
                GroupService.getCheckinForUser(memberId, mGroup.getGroupId(), new ServiceListener<Boolean>() {
                    @Override
                    public void success(Boolean val) {

                    }

                    @Override
                    public void error(ServiceError e) {

                    }

                });
            }


            @Override
            public void error(ServiceError e) {

            }
        });
    }


    /**
     * Loads the avatar through Glide with a cross-fade and falls back to the user drawable on
     * error; the fragment must be attached, because getActivity is passed to Glide.
     */
    public void setOwnerImage(String imageUrl,CircleImageView imageView)
    {

        Glide.with(getActivity()).load(imageUrl).error(R.drawable.user).fitCenter().crossFade().into(imageView);
    }


    /* New APIS are used below
     * It is used to update the progress bar text */

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updateProgressText() {
        int checkinCount = 0;
        // Starts at 1 so the division below cannot be by zero when no list is cached.
        int groupMemberCount = 1;
        int percentage = 0;
        String uid = EvsaRioApplication.getUser_2().getUserID();
        ArrayList<ModelforPuller> memberList = EvsaRioApplication.getAllModelData_CurrentGroup(mGroup.getGroupId());
        if (memberList != null) {
            for (ModelforPuller member : memberList) {
                if (member.getIsCheckedIn()) {
                    ModelforPuller memberInfo = EvsaRioApplication.getUserModelData(uid);
                    // The check-in string holds the group id and sub-group name separated by " -
                    // "; a check-in counts only when the first part is this group.
                    String[] checkinInfo = member.getCurrentCheckinSubGroup().split(" - ");
                    if (checkinInfo[0].equals(mGroup.getGroupId())) {
                        // Each entry in the current user's sub-group list whose name equals the
                        // checked-in sub-group adds one to the count.
                        for (SubGroupBaseForPuller subGroupBaseForPuller : memberInfo.getSubGroupList()) {
                            if (subGroupBaseForPuller.getName().equals(checkinInfo[1])) {
                                checkinCount++;
                            }
                        }
                    }
                }
            }
            groupMemberCount = (memberList.size() > 0) ? memberList.size() : 1;
            // Integer division truncates; 3 of 8 members gives 300 / 8 = 37, which gets the coral
            // tint.
            percentage = (checkinCount * 100) / groupMemberCount;

            mCheckinProgressBar.setProgress(percentage);

            if (percentage <= 25) {
                mCheckinProgressBar.setProgressTintList(ColorStateList.valueOf(Color.RED));
            } else if (percentage > 25 && percentage <= 50) {
                mCheckinProgressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#ff7f50")));
            } else if (percentage > 50 && percentage <= 75) {
                mCheckinProgressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#8BC53F")));
            } else if (percentage > 75 && percentage <= 100) {
                mCheckinProgressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#F403AEF7")));
            } else  if (percentage == 0 ) {
                mCheckinProgressBar.setProgress(percentage);
                mCheckinProgressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFFFF")));
            }
        }

        // Runs even without a cached list, in which case the label shows 0%.
        mProgress_percentage.setText(percentage + "%");

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null)
        {
            // listener callback
            mListener.onGroupHomeFragmentInteraction();
        }
    }


    /**
     * The host activity must implement both listener interfaces; otherwise attaching fails with a
     * ClassCastException naming the activity.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try {
            mListener = (OnGroupHomeFragmentInteractionListener) activity;
            mListener2 = (HomeFragment.OnHomeFragmentInteractionListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        // Clearing the listeners and the application group ends this fragment's hold on the
        // activity and on the current group.
        super.onDetach();
        mListener = null;
        mListener2 = null;
        // Undoes the registration made in onCreate.
        FirebaseObservers.getInstance().removeObserver(this);
        EvsaRioApplication.setApplicationGroup(null);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Detaching both Firebase listeners stops callbacks from touching views while the fragment is
     * not visible.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        if (mMembershipTypeRef != null && mMembershipTypeListener != null) {
            mMembershipTypeRef.removeEventListener(mMembershipTypeListener);
        }
        if (mSubGroupMembershipRef != null && mSubGroupMembershipListener != null) {
            mSubGroupMembershipRef.removeEventListener(mSubGroupMembershipListener);
        }

        /* refresh the view if returned to this fragment again*/

        mRefreshView = true;
    }

    /**
     * After a pause, the listeners removed in onPause are attached again by rebinding the whole
     * view.
     */
    @Override
    public void onResume() {
        super.onResume();


        /* refresh the view if returned to this fragment again*/

        if(mRefreshView)
        {
            addUIElementListeners();
            mRefreshView = false;
        }

    }

    /**
     * Reacts only to GroupObservable notifications that carry a Group by re-reading the group and
     * reloading the logo; the progress bar is recomputed on every notification.
     */
    @Override
    public void update(Observable o, Object arg)
    {
        if ((arg != null) && (arg instanceof Group) && (o instanceof GroupObservable))
        {
            group = DataService.getInstance().getGroup(groupId);
            refreshImageView(group);
        }
         updateProgressView(group, mProgress_percentage, mCheckinProgressBar);
    }

    /**
     * The logo is reloaded only when the group has a logo, the image view is bound and the
     * fragment is still attached. The application context keeps Glide's request independent of the
     * activity.
     */
    private void refreshImageView(Group group)
    {
        if (group != null)
        {
            if (group.getLogoImage() != null && groupImage != null)
            {
                if (getActivity() != null) {
                    Glide.with(EvsaRioApplication.getContext()).load(group.getLogoImage().getUrl()).asBitmap().fitCenter().error(R.drawable.default_group).asIs().into(groupImage);
                }
            }

        }

    }

    /**
     * Setters for the transition names applied in assignTransitionNamesToSpecificViews; they must
     * be called before the view is created.
     */
    public void setmGroupImageID(String mGroupImageID)
    {
        this.mGroupImageID = mGroupImageID;
    }

    public void setmGroupNameID(String mGroupNameID)
    {
        this.mGroupNameID = mGroupNameID;
    }

    public void setmGroupDefaultUserID(String mGroupDefaultUserID)
    {
        this.mGroupDefaultUserID = mGroupDefaultUserID;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnGroupHomeFragmentInteractionListener
    {
        /**
         * Called when a sub-group in the list is tapped, after the application's current sub-group
         * has been updated.
         */
        void onGroupHomeFragmentInteraction();
        /**
         * Called when the sub-group search button is tapped.
         */
        void onSubGroupSearchFragmentInteration();
        /**
         * Called at the start of onCreateView so the host can update its icon.
         */
        void onGroupHomeFragmentIconChange();
    }
}
