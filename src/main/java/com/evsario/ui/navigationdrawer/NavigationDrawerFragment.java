/*
 * Builds the app's side navigation drawer: a profile header fed by live Firebase listeners, an
 * expandable list of groups and subgroups, a check-in/check-out button with an optional report
 * form, and a logout action. The host activity must implement NavigationDrawerCallbacks, which
 * onAttach enforces. It must also call setUp with its DrawerLayout and Toolbar once the view
 * exists, because most drawer methods dereference mDrawerLayout and mDrawerToggle, which are set
 * there. onCreateView registers three value listeners on the user record and the current-check-in
 * node, and onDestroyView removes them. The button label, the list's enabled state and alpha, and
 * the feedback panel are shared state that the button, child-click, drawer-close and report-submit
 * handlers all change.
 */
package com.evsario.ui.navigationdrawer;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.firebase.ChildEventListenerAdapter;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.firebase.FirebaseObservers;
import com.evsario.models.Group;
import com.evsario.models.geofencing.CurrentStatus;
import com.evsario.models.navdrawer.SubGroup;
import com.evsario.models.navdrawer.SubgroupPolicy;
import com.evsario.services.DataService;
import com.evsario.services.FirebaseService;
import com.evsario.services.core.MenuManagerService;
import com.evsario.services.group.SubGroupService;
import com.evsario.ui.ExpandableListAdapter;
import com.evsario.ui.activities.HomeActivity;
import com.evsario.ui.fragments.ProfileSettingsFragment;
import com.evsario.utils.Util;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NavigationDrawerFragment extends Fragment {

    private static final String TAG = NavigationDrawerFragment.class.getSimpleName();
    /**
     * Bundle key under which onSaveInstanceState stores the selected position and onCreate reads
     * it back.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Shared-preferences key whose true value stops setUp from opening the drawer automatically on
     * start.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    /**
     * Position reported to the host by selectItem and saved across recreation; 0 on a fresh start.
     */
    private int mCurrentSelectedPosition = 0;
    /**
     * Host activity cast in onAttach and cleared in onDetach, so the handlers that call it expect
     * the fragment to be attached.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ExpandableListView mDrawerListView;
    private View mFragmentContainerView;
    /**
     * Loaded from preferences in onCreate and set true the first time the drawer opens.
     */
    private boolean mUserLearnedDrawer;
    /**
     * True when the fragment was recreated from saved state, which suppresses the automatic
     * opening in setUp.
     */
    private boolean mFromSavedInstanceState;
    private List<Group> mGroupList = new ArrayList<>();
    private LinkedHashMap<String, List<com.evsario.models.SubGroup>> mGroupMap = new LinkedHashMap<>();
    private ExpandableListAdapter mExpListAdapter;
    private ProgressDialog mProgressDialog;
    private Button mCheckInOut;
    /**
     * Index of the group the user last tapped, or -1 for none; the group click handler collapses
     * it when another group is tapped, and onDrawerClosed collapses it and resets it to -1.
     */
    private int lastExpandedPosition = -1;
    /**
     * Copy of the application's stored status, taken when the button is pressed while checked in.
     */
    CurrentStatus currentStatus;
    /**
     * Both panels are looked up in setUpCheckInOutButton; the later, submit and report-completion
     * handlers hide feedback and show drawer.
     */
    RelativeLayout drawer;
    LinearLayout feedback;
    private View lastView;
    /**
     * Answer fields read in order by the submit handler; each field's text becomes one entry of
     * the answers list, with an empty field kept as an empty string.
     */
    private ArrayList<EditText> editTextArrayList;

    private ImageView ownerImage,lastImageView;
    private TextView ownerName;
    private TextView ownerEmail;
    private TextView logout;
    private TextView owner_currentCheckIn;
    /**
     * Each reference is kept with its listener so that onDestroyView can remove exactly the
     * listeners registered on it.
     */
    private DatabaseReference userRef;
    private ValueEventListener userRefValueEventListener;
    private DatabaseReference checkInRef;
    private ValueEventListener checkInValueEventListener;
    private DatabaseReference checkInTypeRef;
    private ValueEventListener checkInTypeValueEventListener;
    /**
     * Static, set to the hosting activity in onCreateView and used to reach the input method
     * service when hiding the keyboard.
     */
    public static Context context;
    /**
     * Set true when the button is pressed while the stored status is not checked in.
     */
    boolean checkReportDate;
    /**
     * Set true after a subgroup child is tapped and attendance is marked.
     */
    boolean demoCheckedIn = false;
    /**
     * When true, onAttach detaches and reattaches this fragment in one transaction, which rebuilds
     * its view.
     */
    boolean flag = false;
    /**
     * Supplies the group and subgroup IDs under which submitReport writes the answers.
     */
    SubgroupPolicy policy;
    /**
     * Subgroup taken from the stored status just before checkOut passes it to markAttendance.
     */
    SubGroup subGroup;

    View rootView;


    /**
     * Request code passed with the READ_PHONE_STATE request; the result is delivered to the
     * activity, since the request is made on the activity.
     */
    private int REQUEST_READ_PHONE_PERMISSION_CODE=101;

    public NavigationDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The adapter is created here rather than in onCreateView, so it lives as long as the
        // fragment instance and survives view recreation; onDetach unregisters it.
        super.onCreate(savedInstanceState);
        mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, false);
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }
        // The list and the drawer layout are still null at this point, so selectItem only records
        // the position and, because onAttach has already run, reports it to the host.
        selectItem(mCurrentSelectedPosition);
        mExpListAdapter = new ExpandableListAdapter(getActivity());
    }

    public DrawerLayout getDrawer(){
        return mDrawerLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mProgressDialog = new ProgressDialog(getActivity());
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // The static context set here is what the keyboard-hiding code in the report handlers
        // uses.
        context=getActivity();
        editTextArrayList=new ArrayList<>();
        ownerImage = (ImageView) rootView.findViewById(R.id.owner_image);
        ownerName = (TextView) rootView.findViewById(R.id.owner_name);
        ownerEmail = (TextView) rootView.findViewById(R.id.owner_email);
        logout = (TextView) rootView.findViewById(R.id.logout_text);
        owner_currentCheckIn=(TextView)rootView.findViewById(R.id.current_checkin);
        // Tapping the avatar switches the host's toolbar icons, closes the drawer, then adds
        // ProfileSettingsFragment over R.id.container on the back stack.
        ownerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallbacks.changetoolbariconsForProfileSettings();
                closeDrawer();
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, new ProfileSettingsFragment()).addToBackStack(null).commit();
            }
        });


        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The user ID is read before any check, so a loaded user record is required for
                // this handler.
                final String  userID=EvsaRioApplication.getUser_2().getUserID();
                if(EvsaRioApplication.checkConectivity(getActivity())) {

                    // Without READ_PHONE_STATE the click only asks for the permission and returns;
                    // logout needs a second tap once it is granted.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                            != PackageManager.PERMISSION_GRANTED) {

                        requestPermission();
                    }else {

                        // The returned value is used as the key of this device's entry under the
                        // user's fcmTokens node.
                        final String fcmToken =  Util.getIMEI(getActivity(),3);

                        // When either the user ID or the token is null, the tap does nothing at
                        // all, with no message and no sign-out.
                        if (EvsaRioApplication.getUser_2().getUserID() != null && fcmToken!=null) {

                            // Teardown order: delete this device's token entry (setValue(null)
                            // removes the node), clear listeners, remove presence, drop the local
                            // user model, sign out of Firebase Auth, clear cached data, and let
                            // HomeActivity finish the logout.
                            DatabaseReference databaseReference = FirebaseHandler.getInstance().getUsersRef().child(userID).child("fcmTokens").child(fcmToken);
                            databaseReference.setValue(null);
                            FirebaseService.clearAllListeners();
                            FirebaseHandler.removePresenceNode(userID);
                            EvsaRioApplication.setUserModelData(null);
                            FirebaseAuth.getInstance().signOut();
                            Util.successToast("logout");
                            DataService.getInstance().clearAllData();
                            HomeActivity.getInstance().logout();
                        }
                    }
                }else {
                    // Offline, logout only shows a snackbar; no local sign-out happens.
                    Snackbar.make(view,"No Connectivity",Snackbar.LENGTH_LONG).show();
                }

            }
        });

        // Must run after the owner views above are found, because its listeners write into them.
        getUserInfo();

        mCheckInOut = (Button) rootView.findViewById(R.id.checkinOutButton);
        // Needs rootView and mCheckInOut assigned first, since it looks up the feedback views in
        // rootView and wires this button.
        setUpCheckInOutButton();
        mDrawerListView = (ExpandableListView) rootView.findViewById(R.id.expand_listView);
        // The list starts disabled; pressing the button while not checked in enables it, and
        // closing the drawer disables it again.
        mDrawerListView.setEnabled(false);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                selectItem(position);
            }
        });

        mDrawerListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Tapping a different group collapses the one expanded before, so opening one
                // group closes the previous one.
                if ((lastExpandedPosition != -1) && (lastExpandedPosition != groupPosition)) {
                    mDrawerListView.collapseGroup(lastExpandedPosition);

                }
                lastExpandedPosition = groupPosition;
                // An empty group is still recorded in lastExpandedPosition; returning false passes
                // the click on to the list's default handling after the toast.
                if (mExpListAdapter.getChildrenCount(groupPosition) == 0) {

                    Util.successToast("No SubGroups");

                    return false;
                }

                // Returning true below means the expand and collapse are done here rather than by
                // the list itself.
                if (parent.isGroupExpanded(groupPosition)) {

                    parent.collapseGroup(groupPosition);

                } else {
                    parent.expandGroup(groupPosition);
                    lastExpandedPosition = groupPosition;
                }
                return true;
            }
        });

        mDrawerListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View myview, int groupPosition, int childPosition, long id) {

                // Tapping a subgroup checks the user into it. 0x00000000 is fully transparent in
                // ARGB.
                mExpListAdapter.getGroupView(groupPosition, true, null, null).setBackgroundColor(0x00000000);
                // The list is dimmed and disabled so that another subgroup cannot be picked until
                // the button is pressed again.
                mDrawerListView.setAlpha(.5f);
                mDrawerListView.setEnabled(false);

                parent.collapseGroup(groupPosition);
                final Group group = mExpListAdapter.getGroup(groupPosition);
                final com.evsario.models.SubGroup subGroup = mExpListAdapter.getChild(groupPosition, childPosition);

                // One-shot read of the progress reports for this group and subgroup; if this user
                // has reports, a second query fetches only the most recent one and formats its
                // date and today's date as dd/MM/yyyy.
                FirebaseHandler.getInstance().getSubgroupProgressReportRef().child(group.getGroupId()).child(subGroup.getSubGroupid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(dataSnapshot.getValue()!=null) {
                            if (EvsaRioApplication.getUser_2() == null)
                                return;

                            if (dataSnapshot.hasChild(EvsaRioApplication.getUser_2().getUserID())) {

                                // limitToLast(1) makes onChildAdded fire for the newest report;
                                // removing the listener inside that first callback keeps later
                                // additions from firing it again.
                                final Query lastReportQuery = FirebaseHandler.getInstance().getSubgroupProgressReportRef().child(group.getGroupId()).child(subGroup.getSubGroupid()).child(EvsaRioApplication.getUser_2().getUserID()).limitToLast(1);
                                lastReportQuery.addChildEventListener(new ChildEventListenerAdapter() {
                                    @Override
                                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                                        lastReportQuery.removeEventListener(this);
                                        if (dataSnapshot.getValue() != null) {
                                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                                            String currentDate = sdf.format(new Date(System.currentTimeMillis()));
                                            HashMap hashMap = (HashMap) dataSnapshot.getValue();
                                            // The report's date field is parsed as a string of
                                            // epoch milliseconds.
                                            String oldDate = sdf.format(new Date(Long.parseLong(hashMap.get("date").toString())));

                                        }
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
                // Attendance is written straight away without waiting for the report read above; 1
                // is passed here where checkOut passes 2, and the check-in listener in getUserInfo
                // shows a current subgroup only when the stored type is "1".
                SubGroupService.markAttendance(EvsaRioApplication.getUser_2().getUserID(), group.getGroupId(), subGroup.getSubGroupid(), null, 1, 1, new SubGroup(subGroup.getSubGroupid(), subGroup.getTitle()));

                // Button styling returns to the default drawable and black text, the same look
                // onDrawerClosed sets.
                demoCheckedIn = true;
                mCheckInOut.setBackgroundResource(R.drawable.button_bg);
                mCheckInOut.setTextColor(Color.parseColor("#000000"));

                mProgressDialog.setMessage("Checking In");
                mProgressDialog.show();
                // The dialog closes and the label turns to "Check Out" after a fixed 2000 ms,
                // whether or not the attendance write has finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.cancel();
                        mCheckInOut.setText("Check Out");
                    }
                }, 2000);




                // Returning true marks the child click as consumed.
                return true;
            }
        });
        // The restored position is marked as checked before the adapter is attached.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        mDrawerListView.setAdapter(mExpListAdapter);
        return rootView;
    }


    /**
     * If the system says a rationale should be shown (the user refused before), an indefinite
     * snackbar offers ENABLE, which makes the request; otherwise the request is made directly.
     */
    private void requestPermission()
    {


        if(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),Manifest.permission.READ_PHONE_STATE)){


            Snackbar.make(getActivity().findViewById(android.R.id.content),
                    "Please allow App to Read Phone state!",
                    Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Request the permission
                            ActivityCompat
                                    .requestPermissions(getActivity(),
                                            new String[]{Manifest.permission.READ_PHONE_STATE},
                                            REQUEST_READ_PHONE_PERMISSION_CODE);
                        }
                    }).show();

        }else {

            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    REQUEST_READ_PHONE_PERMISSION_CODE);
        }

    }

    /**
     * Does nothing without a loaded user; otherwise registers two persistent listeners that keep
     * the header name, email, avatar and current check-in label in step with the database.
     */
    private void getUserInfo() {
        if (EvsaRioApplication.getUser_2() != null) {
            userRef = FirebaseHandler.getInstance().getUsersRef().child(EvsaRioApplication.getUser_2().getUserID());
            try {
                userRefValueEventListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        HashMap hashMap = (HashMap) dataSnapshot.getValue();
                        if (hashMap != null) {
                            // Missing name parts become empty strings: a record with firstName X
                            // and no lastName shows "X " with a trailing space.
                            ownerName.setText((hashMap.get("firstName") == null ? "" : hashMap.get("firstName").toString()) + " " + (hashMap.get("lastName") == null ? "" : hashMap.get("lastName").toString()));
                            ownerEmail.setText(hashMap.get("email") == null ? "" : hashMap.get("email").toString());

                            // matches("") is true only for an empty string, so any non-empty image
                            // URL is loaded, with the bundled user drawable shown on error;
                            // otherwise a default remote image is loaded.
                            if (hashMap.get("profile-image") != null && !hashMap.get("profile-image").toString().matches("")) {
                                Glide
                                        .with(getActivity())
                                        .load(hashMap.get("profile-image").toString())
                                        .error(R.drawable.user)
                                        .crossFade()
                                        .into(ownerImage);
                                // The URL is also stored on the in-memory user model.
                                EvsaRioApplication.getUser_2().setProfileImg(hashMap.get("profile-image").toString());
                            } else {
                                Glide
                                        .with(getContext())
                                        .load("https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/defaults%2Fuser.png?alt=media&token=YOUR_STORAGE_TOKEN")
                                        .error(R.drawable.user)
                                        .crossFade()
                                        .into(ownerImage);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                };

                // The try covers only creating and registering the user listener; an exception is
                // printed, and the check-in listener below is still registered.
                userRef.addValueEventListener(userRefValueEventListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Listens to this user's current-check-in node; when the node is absent the label is
            // left as it was.
            checkInRef = FirebaseHandler.getInstance().getSubgroupCheckInCurrentByUserRef().child(EvsaRioApplication.getUser_2().getUserID());
            checkInRef.addValueEventListener(checkInValueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.getValue()!=null) {
                        HashMap hashMap = (HashMap) dataSnapshot.getValue();

                        // Both IDs are cast to String, so they are expected as string fields.
                        String groupID=((String) hashMap.get("groupID")).toString();
                        String subgroupID=((String) hashMap.get("subgroupID")).toString();


                        // String.valueOf makes a stored number 1 and a stored string "1" compare
                        // alike; any other type clears the label.
                        String type=String.valueOf(hashMap.get("type"));
                        if(type.equals("1")){

                            owner_currentCheckIn.setText(groupID+"/"+subgroupID);
                        }
                        else{
                            owner_currentCheckIn.setText("");
                        }

                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
    }

    /**
     * Returns early without both a stored status and a user, in which case the button gets no
     * click listener.
     */
    private void setUpCheckInOutButton() {
        if (EvsaRioApplication.getUserStatus() == null) return;
        if (EvsaRioApplication.getUser_2() == null) return;


        checkInTypeRef = FirebaseHandler.getInstance().getSubgroupCheckInCurrentByUserRef().child(EvsaRioApplication.getUser_2().getUserID()).child("type");
        checkInTypeRef.addValueEventListener(checkInTypeValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Only a stored type of "2" changes the label here; other values leave it to the
                // click and drawer-open code.
                if (dataSnapshot.getValue() != null) {

                    String value = dataSnapshot.getValue().toString();
                    if (value.equals("2")) {
                        mCheckInOut.setText("Check In");
                    }
                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        try {
            // The report panels and their buttons are found in rootView, so onCreateView must have
            // assigned it first.
            drawer = (RelativeLayout) rootView.findViewById(R.id.drawer);
            feedback = (LinearLayout) rootView.findViewById(R.id.feedback);
            final LinearLayout questions = (LinearLayout) rootView.findViewById(R.id.questions);
            final Button laterButton = (Button) rootView.findViewById(R.id.laterBtn);
            final Button submitButton = (Button) rootView.findViewById(R.id.submitBtn);

            // Initial label from the stored status: "Check Out" when checked in, else "Check In".
            if (EvsaRioApplication.getUserStatus() != null) {
                if (EvsaRioApplication.getUserStatus().isCheckedIn()) {
                    mCheckInOut.setText("Check Out");

                } else {
                    mCheckInOut.setText("Check In");
                }
            }


            mCheckInOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The label test only drives the two-second "Checking Out" dialog, which ends
                    // by setting the label to "Check In".
                    if (mCheckInOut.getText().equals("Check Out")) {



                        mProgressDialog.setMessage("Checking Out");
                        mProgressDialog.show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.cancel();
                                mCheckInOut.setText("Check In");
                            }
                        }, 2000);

                    }
                    // The branch is chosen by the stored status, not by the label tested above;
                    // checked in leads to checkOut, otherwise the list is highlighted and enabled
                    // so a subgroup can be picked.
                    if (EvsaRioApplication.getUserStatus().isCheckedIn()) {
                        currentStatus = EvsaRioApplication.getUserStatus();
                        subGroup = currentStatus.getSubGroup();

                        drawer.setVisibility(View.VISIBLE);
                        checkOut();
                    } else {
                        checkReportDate = true;
                        mCheckInOut.setBackgroundResource(R.drawable.button_bg2);
                        mCheckInOut.setTextColor(Color.parseColor("#2B3990"));
                        mDrawerListView.setAlpha(1f);
                        mDrawerListView.setEnabled(true);
                    }

                    // Both form buttons get fresh listeners on every button press, each replacing
                    // the one set before.
                    laterButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // "Later" discards the form: it hides the feedback panel, shows the
                            // drawer panel, dims and disables the list, and hides the keyboard.
                            Snackbar.make(v, "Report not Submitted", Snackbar.LENGTH_SHORT).show();
                            feedback.setVisibility(View.GONE);


                            drawer.setVisibility(View.VISIBLE);
                            mCheckInOut.setBackgroundResource(R.drawable.button_bg);
                            mDrawerListView.setAlpha(.5f);
                            mDrawerListView.setEnabled(false);

                            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    });

                    submitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Example: fields "", "ok", "" give result ["", "ok", ""] with
                            // valueEmpty false, so the report is sent; all fields empty, or no
                            // fields, only shows the reminder.
                            Boolean valueEmpty = true;
                            final ArrayList<String> result = new ArrayList<String>();
                            result.clear();
                            for (EditText editText : editTextArrayList) {

                                String value = editText.getText().toString();
                                if (value.equals("")) {
                                    result.add("");
                                } else {
                                    valueEmpty = false;
                                    result.add(value);
                                }
                            }
                            if (result.size() != 0 && valueEmpty == false)
                            {
                                // The fields are cleared right after the write is started, not
                                // when it completes; result stays a separate list.
                                submitReport(result);
                                Snackbar.make(v, "Report Submitted", Snackbar.LENGTH_SHORT).show();
                                editTextArrayList.clear();
                            } else
                                Snackbar.make(v, "please fill atleast one answer", Snackbar.LENGTH_SHORT).show();


                            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    });


                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the user's newest report under policy's group and subgroup, then writes the answers
     * into that report with one multi-path update from the root; on success it clears result,
     * hides the form and dims the list, and on error it leaves the form showing.
     */
    private void submitReport(final ArrayList<String> result) {

        final Query lastReportQuery = FirebaseHandler.getInstance().getSubgroupProgressReportRef().child(policy.getGroupID()).child(policy.getSubGroupID()).child(EvsaRioApplication.getUser_2().getUserID()).limitToLast(1);
        lastReportQuery.addChildEventListener(new ChildEventListenerAdapter() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                lastReportQuery.removeEventListener(this);
                HashMap hashMap = (HashMap) dataSnapshot.getValue();
                Map<String, Object> mChildUpdates = new HashMap<>();
                // getKey gives only the last path segment of the report reference, so this path,
                // root key/groupID/subGroupID/userID/reportKey/answers, points at the report only
                // while that reference sits directly under the root.
                mChildUpdates.put(FirebaseHandler.getInstance().getSubgroupProgressReportRef().getKey() + "/" + policy.getGroupID() + "/" + policy.getSubGroupID() + "/" + EvsaRioApplication.getUser_2().getUserID() + "/" + dataSnapshot.getKey() + "/answers", result);
                FirebaseHandler.getInstance().getRootFirebaseRef().updateChildren(mChildUpdates, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        if (databaseError == null) {
                            result.clear();
                            feedback.setVisibility(View.GONE);
                            drawer.setVisibility(View.VISIBLE);
                            mCheckInOut.setBackgroundResource(R.drawable.button_bg);
                            mDrawerListView.setAlpha(.5f);
                            mDrawerListView.setEnabled(false);
                        }
                    }
                });
            }
        });
    }

    /**
     * No-op without a user or stored status; uses the status's group and subgroup IDs and the
     * subGroup field set by the button handler just before.
     */
    private void checkOut(){

        if(EvsaRioApplication.getUser_2()==null){
            return;
        }
        if(EvsaRioApplication.getUserStatus()==null){
            return;
        }
        String userId=EvsaRioApplication.getUser_2().getUserID();
        CurrentStatus current=EvsaRioApplication.getUserStatus();
        // attendance type 2 marks a check-out
        SubGroupService.markAttendance(userId,current.getGroupID(),current.getSubGroupID(),null, 2,1,subGroup);
    }


    /**
     * False before setUp, since mDrawerLayout is null until then.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Must be called by the host once the fragment view exists; it stores the drawer and its
     * container view and builds the toggle whose open and close callbacks drive the button and
     * list state.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {

        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;


        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer callbacks can arrive after the fragment is detached, when getActivity
                // would be null.
                if (!isAdded()) {
                    return;
                }
                // The remembered group is collapsed only when the adapter has groups, and the
                // memory is reset.
                if ((lastExpandedPosition != -1) && (mExpListAdapter.getGroupCount() != 0)) {
                    mDrawerListView.collapseGroup(lastExpandedPosition);
                    lastExpandedPosition = -1;

                }
                // Closing the drawer cancels a pending check-in choice: the button returns to
                // default styling and the list is dimmed and disabled.
                mCheckInOut.setBackgroundResource(R.drawable.button_bg);
                mCheckInOut.setTextColor(Color.parseColor("#000000"));
                mDrawerListView.setAlpha(.5f);
                mDrawerListView.setEnabled(false);
                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                // The label is refreshed from the stored status each time the drawer opens. It
                // is left as it is when there is no stored status.
                if (EvsaRioApplication.getUserStatus() != null) {
                    if (EvsaRioApplication.getUserStatus().isCheckedIn()) {
                        mCheckInOut.setText("Check Out");

                    } else {
                        mCheckInOut.setText("Check In");
                    }
                }

                // The first opening records in preferences that the user knows the drawer, so
                // later setUp calls do not open it automatically.
                if (!mUserLearnedDrawer) {

                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()

            }
        };

        // The drawer opens by itself only on a fresh start before the user has ever opened it.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }
        // syncState is posted so that it runs after the drawer's state is settled and the
        // indicator matches it.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {

                mDrawerToggle.syncState();
            }
        });

        // Registers the toggle so that it receives the open and close events overridden above.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Each step is guarded because onCreate calls this before the list view, drawer layout or
     * callbacks may exist.
     */
    private void selectItem(int position) {
        mCurrentSelectedPosition = position;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    /**
     * Passing false turns the drawer indicator off and makes the toolbar navigation icon act as
     * back; passing true re-enables the indicator and adds no listener.
     */
    public void toggleDrawerIcon(Boolean status, final MenuManagerService mMenuManagerService, final NavigationDrawerFragment mNavigationDrawerFragment) {
        mDrawerToggle.setDrawerIndicatorEnabled(status);

        if (!mDrawerToggle.isDrawerIndicatorEnabled()) {
            mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /*Handling Icon click*/
                    getActivity().getSupportFragmentManager().popBackStack();
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 1) {

                        mMenuManagerService.setUpMenuItems(R.id.notifications, R.id.chat);
                        mMenuManagerService.updateMenu();
                        toggleDrawerIcon(true, mMenuManagerService, mNavigationDrawerFragment);
                        mNavigationDrawerFragment.getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                        HomeActivity.getInstance().appIcon.setVisibility(View.VISIBLE);
                        HomeActivity.getInstance().appTitle.setVisibility(View.GONE);
                        HomeActivity.getInstance().save_btn.setVisibility(View.GONE);

                    } else if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 2 ||
                            getActivity().getSupportFragmentManager().getBackStackEntryCount() == 3) {
                        // Two or three entries leave only the notifications item and show the app
                        // icon instead of the title.
                        mMenuManagerService.setUpMenuItems(R.id.notifications);
                        mMenuManagerService.updateMenu();

                        HomeActivity.getInstance().appIcon.setVisibility(View.VISIBLE);
                        HomeActivity.getInstance().appTitle.setVisibility(View.GONE);
                    }

                }
            });
        }


    }

    /**
     * Requires setUp to have run, since both fields come from there.
     */
    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host's type is checked here, so a host without NavigationDrawerCallbacks fails
            // as soon as the fragment attaches.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }

        if (flag) {
            // Detaching and reattaching in one transaction destroys and rebuilds the fragment's
            // view.
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.detach(this);
            ft.attach(this);
            ft.commit();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that no handler reaches the host after it is gone.
        mCallbacks = null;
        // The list adapter made in onCreate stops hearing group and team changes.
        FirebaseObservers.getInstance().removeObserver(mExpListAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The references are set only when a user was loaded, hence the null checks.
        if (null != userRef) {
            userRef.removeEventListener(userRefValueEventListener);
        }
        if (null != checkInRef) {
            checkInRef.removeEventListener(checkInValueEventListener);
        }
        if (null != checkInTypeRef) {
            checkInTypeRef.removeEventListener(checkInTypeValueEventListener);
        }
        // A newer drawer may have set its own activity here already.
        if (context == getActivity()) {
            context = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to restore the selection.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle refresh its indicator; requires setUp to have created mDrawerToggle.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        {

            // The global menu is added only while the drawer is open, together with the app-name
            // title.
            if (mDrawerLayout != null && isDrawerOpen()) {
                inflater.inflate(R.menu.global, menu);
                showGlobalContextActionBar();
            }
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes clicks on the home icon to open or close the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            /*Handling Drawer icon click*/
            return true;
        }

        // The three menu items each show a toast with their label and forward their ID to the
        // host.
        if (item.getItemId() == R.id.addGroup) {
            Util.successToast("Add Group");
            mCallbacks.onNavigationDrawerMenuSelected(item.getItemId());
            return true;
        }
        if (item.getItemId() == R.id.addSubGroup) {
            Util.successToast("Add Sub Group");
            mCallbacks.onNavigationDrawerMenuSelected(item.getItemId());
            return true;
        }
        if (item.getItemId() == R.id.groupMembers) {
            Util.successToast("Group Members");
            mCallbacks.onNavigationDrawerMenuSelected(item.getItemId());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Resets the action bar to standard navigation with the app name as its title.
     */
    private void showGlobalContextActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.app_name);
    }

    private ActionBar getActionBar() {
        // Assumes the host is an AppCompatActivity, or the cast fails.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Implemented by the host: item selection, options-menu selection, and switching toolbar icons
     * before profile settings opens.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);

        void onNavigationDrawerMenuSelected(int menu_id);

        void changetoolbariconsForProfileSettings();

    }
}
