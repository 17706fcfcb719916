/*
 * Shows the signed-in user's groups in a grid, with header counts of groups and members and a
 * progress bar for the share of users who are checked in. Building the fragment starts userCount,
 * which chains Firebase listeners from the user's group memberships to each group's members, each
 * member's user record, and that member's current check-in; this fills the static members list and
 * the check-in counter. The number of groups comes from a separate membership listener, and
 * FirebaseObservers notifications call update, which recomputes the bar from DataService. The
 * fragment also runs a floating action menu, an assistant panel opened from the toolbar title, and
 * a group members panel pulled down by a fling. User actions go to the host activity through
 * OnHomeFragmentInteractionListener, so onAttach must set mListener before onCreateView wires the
 * clicks, and viewCreated keeps early callbacks from touching views that do not exist yet.
 */
package com.evsario.ui.home;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.firebase.ChildEventListenerAdapter;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.firebase.FirebaseObservers;
import com.evsario.models.CheckinCurrentByuserModel;
import com.evsario.models.Group;
import com.evsario.models.ModelforPuller;
import com.evsario.models.NotificationData;
import com.evsario.models.SubGroupBaseForPuller;
import com.evsario.models.User;
import com.evsario.services.DataService;
import com.evsario.services.group.NotificationService;
import com.evsario.services.listeners.ServiceError;
import com.evsario.services.listeners.ServiceListener;
import com.evsario.ui.fragments.GroupMembersFragment;
import com.evsario.ui.user_assistant.AssistantFragment;
import com.evsario.utils.Util;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link HomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HomeFragment extends android.support.v4.app.Fragment implements Observer {
    /**
     * Request code sent with every READ_PHONE_STATE request that requestPermission makes, whether
     * it goes directly or through the snackbar action.
     */
    private static final int REQUEST_READ_PHONE_PERMISSION_CODE = 1;
    private static final String TAG = "HomeFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static count of tracked members whose current check-in is type 1 in one of this user's
     * groups. Each per-member check-in listener in userCount raises or lowers it, and userCount
     * resets it to 0 before it registers new listeners.
     */
    private static int mUserCheckIn = 0;
    /**
     * Static list of member user ids, with no duplicates, filled by the user-record listeners in
     * userCount. Its size is what changeMax shows. userCount replaces it with a new list, so a
     * reference taken earlier, such as the one passed to the host in onCreateView, stops seeing
     * later additions after a reset.
     */
    static ArrayList<String> members;
    /**
     * Set on each grid tap to the tapped cell. The two fields below hold that cell's avatar and
     * default-user views, and all three are public static so other screens can reach them.
     */
    public static View sClickedGroupView;
    public static View sClickedGroupImage;
    public static View sClickedGroupDefaultUser;
    /**
     * Points at whichever instance last ran onCreateView.
     */
    public static HomeFragment sHomeFragment;
    /**
     * Becomes true when a title tap opens the assistant panel and false when a tap on the cover
     * closes it.
     */
    public static Boolean isAssistantPanelshowing=false;
    public static TextView mEmptyStateTextView;
    public static View upperView;
    public static View groupMemberFragment;
    /**
     * Resting y offset of the members panel, equal to minus its height. 0 means it has not been
     * measured yet; moveDown2 fills it on first use and, because it is static, keeps it across
     * instances.
     */
    public static float groupMemberFragmentTop;
    ArrayList<String> subgroupMembers = new ArrayList<>();
    Animation menuAnimation;
    ImageButton pullerLayout;
    RelativeLayout fabLayout;
    /**
     * Keys of the groups this user belongs to, added as membership children arrive in userCount. A
     * member's check-in counts only if its groupID matches one of these keys.
     */
    ArrayList<String> GroupsDAta;
    private HomeFragmentCardAdapter adapter;
    private static HashMap<String,ModelforPuller> userModelDatawithIds=new HashMap<>();
    private ArrayList<String> groupNameList;
    private ArrayList<NotificationData> notificationList;
    TextView totalUsers;
    TextView totalGroups;
    /**
     * Text copy of the group count, compared with "0" to decide whether the empty-state message
     * appears.
     */
    private String groupCounts;
    ImageButton floatingActionsMenu;
    Button floatingMenuItem1;
    ImageButton floatingMenuItem2;
    RelativeLayout topPuller;
    private View topLayout;
    View assistantPanel;
    View cover;
    ProgressBar onlineProgressBar, offlineProgressBar;
    TextView onlineUsersTextView, offlineUsersTextView;
    private int mLayerType;
    GestureDetector gestureDetector;
    GridView gridview;
    Handler handler = new Handler();
    private boolean checkValue =false;
    private Snackbar snackbar;
    /**
     * Kept so that onDestroy can dismiss the spinner if the 4000 ms thread has not done so yet.
     */
    private ProgressDialog mProgressDialog;
    boolean isFirstTime = true;
    /**
     * Set in onCreateView once the text views and progress bars are bound. changeMax, update and
     * updateUserCountAndCheckInOut do nothing while it is false, because the fields they write are
     * still null.
     */
    private boolean viewCreated;
    /**
     * The host activity, set in onAttach and cleared in onDetach. All button, grid and panel
     * callbacks report through it.
     */
    private OnHomeFragmentInteractionListener mListener;
    /**
     * Size of notificationList after each notification arrives in getNotifications.
     */
    private int count;

    /**
     * Builds a fragment with both strings stored in its arguments bundle under ARG_PARAM1 and
     * ARG_PARAM2.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Runs before the fragment is attached, so userCount can use only the application's static
     * user and not a context. The fragment registers for check-in and user notifications here, and
     * onDestroy removes the registration. Any notification that arrives before onCreateView is
     * ignored by update because viewCreated is still false.
     */
    public HomeFragment() {
        userCount ();
        FirebaseObservers.getInstance().addUserCheckInObserver(this);
        FirebaseObservers.getInstance().addUserObserver(this);


    }


    /**
     * Contract the host activity must meet. The int overload receives 2 after a group tap (the
     * group is stored in EvsaRioApplication first), 3 from the search item, and 4 from the
     * create-group item when a connection exists. The list overload receives the members list when
     * the view is built. The menu-change method is called when the members panel finishes sliding
     * down.
     */
    public interface OnHomeFragmentInteractionListener {
        void onHomeFragmentInteractionListener(int caseAction);
        void changeMenuItemsForHomeFragmentToGroupMembersFragment();
        void onHomeFragmentInteractionListener(ArrayList<String> members);
    }

    /**
     * Binds mListener to the activity. If the activity does not implement the interface, the
     * ClassCastException is thrown again with a message naming the activity, so the fragment never
     * runs without a host listener.
     */
    @Override
    public void onAttach(Activity activity ) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach: ");

        try {
            mListener = (OnHomeFragmentInteractionListener) activity ;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity .toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Recomputes the online percentage on every resume, so the bar is current even if no observer
     * notification arrived while the fragment was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        updateProgressView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        // The adapter is created here, before onCreateView attaches it to the grid, and onDestroy
        // removes it from FirebaseObservers.
        adapter = new HomeFragmentCardAdapter(getActivity());
        ConnectivityManager cm = (ConnectivityManager) getActivity ().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The spinner is shown only when a network is connected. It is not tied to any load
        // finishing: a background thread dismisses it after a fixed 4000 ms, and otherwise it is
        // dismissed only when the fragment is destroyed.
        if(cm.getActiveNetworkInfo()!=null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
            // The final local copy is captured by the background thread, which calls dismiss on
            // exactly this dialog after the sleep. mProgressDialog lets onDestroy reach the same
            // instance.
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            mProgressDialog = progressDialog;
            progressDialog.setMessage("Please wait");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(4000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    progressDialog.dismiss();
                }
            }).start();

        }
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Each new view makes this instance the static one that other code reaches through
        // sHomeFragment.
        sHomeFragment = this;
        mEmptyStateTextView = (TextView) rootView.findViewById(R.id.groups_empty_view);
        // The snackbar's action turns Wi-Fi on through the application-context WifiManager.
        // Building the snackbar does not display it.
        snackbar = Snackbar
                .make(getActivity().findViewById(android.R.id.content), "No Internet Connectivity", Snackbar.LENGTH_INDEFINITE)
                .setAction("Search Wifi", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WifiManager wifiManager = (WifiManager)getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        wifiManager.setWifiEnabled(true);
                    }
                });


        totalGroups = (TextView) rootView.findViewById(R.id.totalGroups);
        totalUsers = (TextView) rootView.findViewById(R.id.totalUsers);
        groupMemberFragment = rootView.findViewById(R.id.member_fragment_container);
        upperView = rootView.findViewById(R.id.flinger);
        topPuller = (RelativeLayout) rootView.findViewById(R.id.top_layout2);
        topLayout = rootView.findViewById(R.id.top_layout);
        offlineProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        onlineProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar2);
        onlineUsersTextView = (TextView) rootView.findViewById(R.id.progressBar2TextView);
        offlineUsersTextView = (TextView) rootView.findViewById(R.id.progressBar1TextView);

        // viewCreated must be set before changeMax runs, or changeMax would skip writing the
        // member count that userCount may already have gathered.
        viewCreated = true;
        // Starts the live group-count listener. It needs totalGroups, which is bound just above.
        groupCount();
        changeMax();
        pullerLayout = (ImageButton) rootView.findViewById(R.id.puller);
        floatingActionsMenu = (ImageButton) rootView.findViewById(R.id.btnFab);

        floatingMenuItem1 = (Button) rootView.findViewById(R.id.item1);
        floatingMenuItem2 = (ImageButton) rootView.findViewById(R.id.item2);
        floatingMenuItem2.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_search));

        // Creating a group is allowed only with connectivity. When offline a toast appears and the
        // menu stays open, while the online path sends code 4 and toggles the menu closed.
        floatingMenuItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EvsaRioApplication.checkConectivity(getActivity())) {
                    mListener.onHomeFragmentInteractionListener(4);
                    customAnimations();
                }else{
                    Toast.makeText(getActivity(),"Currently Off line - Cannot Create Group",Toast.LENGTH_SHORT).show();
                }
            }
        });

        floatingMenuItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Search sends code 3 whether or not the device is online, then toggles the menu,
                // which closes it because the item was visible when it was tapped.
                mListener.onHomeFragmentInteractionListener(3);
                customAnimations();
            }
        });

        // The main button toggles the two menu items; customAnimations picks open or close from
        // the first item's visibility.
        floatingActionsMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customAnimations();
            }
        });

        gridview = (GridView) rootView.findViewById(R.id.gridview);
        // The grid shows mEmptyStateTextView while the adapter is empty; groupCount also sets that
        // view's text when the count is 0.
        gridview.setEmptyView(mEmptyStateTextView);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item can be null, and then only a failure toast appears. For a real
                // group the cell views are stored first, an open menu is closed, and the group is
                // stored in EvsaRioApplication before code 2 is sent, so the host can read it when
                // it handles the code.
                Group group = adapter.getItem(position);
                sClickedGroupView = view;
                sClickedGroupImage = view.findViewById(R.id.imgAvatar);
                sClickedGroupDefaultUser = view.findViewById(R.id.circleView);

                if (group != null) {
                    if (floatingMenuItem1.getVisibility() == View.VISIBLE) {
                        customAnimations();
                    }


                    EvsaRioApplication.setApplicationGroup(group);
                    mListener.onHomeFragmentInteractionListener(2);
                } else {
                    Util.failureToast("Invalid Data -- Group does not exists");
                }
            }
        });


        // A single detector serves both the puller button and the top layout; only its fling
        // callback is overridden, in MyGestureDetector.
        gestureDetector = new GestureDetector(getActivity(),new MyGestureDetector());
        pullerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        topLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }

        });


        // Gives the host the current static members list. userCount may still be adding members to
        // it asynchronously.
        mListener.onHomeFragmentInteractionListener(members);
        // Puts the members panel into its container through the child fragment manager; see
        // addGroupMembersFragment.
        addGroupMembersFragment(R.id.member_fragment_container);

        // The messaging token is read once per view creation and written only on the
        // permission-granted path below.
        final String currentDeviceToken = FirebaseInstanceId.getInstance().getToken();

        // Without READ_PHONE_STATE the fragment asks for it and skips the token write on this
        // pass. The write happens only when a later onCreateView finds the permission already
        // granted.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission();
        } else {
            if (EvsaRioApplication.getUser_2().getUserID() != null) {


                // Stored under users/<id>/fcmTokens/<imei> with the device name and token. Because
                // the device's IMEI is the key, each device overwrites only its own entry. No
                // write happens when getIMEI returns null.
                Map<String, Object> fcmTokenUpdate = new HashMap<>();
                fcmTokenUpdate.put("machineTitle", Util.getDeviceName());
                fcmTokenUpdate.put("token", currentDeviceToken);

                String imeiNumber = Util.getIMEI(getActivity(),1);
                if (imeiNumber != null) {
                    FirebaseHandler.getInstance().getUsersRef()
                            .child(EvsaRioApplication.getUser_2().getUserID())
                            .child("fcmTokens")
                            .child(imeiNumber)
                            .setValue(fcmTokenUpdate);
                }
            }
        }

        // The toolbar belongs to the activity, not to this fragment's view, so the activity layout
        // must contain toolbar and title_appbar.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ImageView title = (ImageView) toolbar.findViewById(R.id.title_appbar);


        assistantPanel = rootView.findViewById(R.id.assistant_panel);
        cover = rootView.findViewById(R.id.cover);
        fabLayout = (RelativeLayout) rootView.findViewById(R.id.fabLayout);




        // Tapping the title while the panel is already visible does nothing. Otherwise a fade-in
        // and a 200 ms slide-up run together. At their start the panel shows and the floating menu
        // hides; at their end the cover appears, and tapping the cover closes the panel.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (assistantPanel.getVisibility() == View.VISIBLE) {
                    return;
                }
                isAssistantPanelshowing=true;
                AnimationSet set=new AnimationSet(false);
                Animation fadeIn=AnimationUtils.loadAnimation(getActivity(),R.anim.abc_fade_in);
                Animation slideUp=AnimationUtils.loadAnimation(getActivity(),R.anim.abc_slide_in_bottom);
                slideUp.setDuration(200);
                set.addAnimation(fadeIn);
                set.addAnimation(slideUp);
                set.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        assistantPanel.setVisibility(View.VISIBLE);
                        fabLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        cover.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                assistantPanel.startAnimation(set);

                // The fragment is added after the animation starts. Each tap that opens the panel
                // adds one AssistantFragment to the back stack.
                addAssistantFragment(R.id.assistant_panel);

            }
        });



        // Closes the assistant panel: pops the activity's back stack, then runs a 300 ms fade-out
        // with a 200 ms slide-out. The cover hides and the floating menu returns at the start; the
        // panel is set GONE only at the end so the exit stays visible.
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAssistantPanelshowing=false;
                // popBackStack removes whatever transaction is on top of the activity's back
                // stack, which is the AssistantFragment only if nothing else was added after it.
                getActivity().getSupportFragmentManager().popBackStack();
                AnimationSet set=new AnimationSet(false);
                Animation fadeOut=AnimationUtils.loadAnimation(getActivity(),R.anim.abc_fade_out);
                Animation slideUp=AnimationUtils.loadAnimation(getActivity(),R.anim.abc_slide_out_bottom);
                fadeOut.setDuration(300);
                slideUp.setDuration(200);
                set.addAnimation(fadeOut);
                set.addAnimation(slideUp);
                set.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        cover.setVisibility(View.GONE);
                        fabLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        assistantPanel.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                assistantPanel.startAnimation(set);


            }
        });

        return rootView;
    }

    //Request Permission Method
    private void requestPermission() {


        // When the system says a rationale is due, the request waits until the user taps ENABLE on
        // an indefinite snackbar. Otherwise the permission dialog is requested at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
            Snackbar
                    .make(getActivity().findViewById(android.R.id.content), "Please allow App to Read Phone state!", Snackbar.LENGTH_INDEFINITE)
                    .setAction("ENABLE", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_PERMISSION_CODE);

                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_PERMISSION_CODE);
        }
    }

    /**
     * Sets the container's height to 90% of the display height, then adds a new AssistantFragment
     * with a back-stack entry through the activity's fragment manager. Example: a 1920 px display
     * gives 1920 * 0.9 = 1728.0, cast to 1728 px. The container is looked up on the activity, so
     * it must be in the attached view tree. Any exception is printed and swallowed, and then the
     * panel opens with no fragment.
     */
    void addAssistantFragment(int id) {

        try{
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            FrameLayout layout = (FrameLayout) getActivity().findViewById(id);
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            int screenHeight = display.getHeight();
            double requiredHeight= (double)screenHeight*0.9;
            int requiredPixelsIntHeight=(int)requiredHeight;

            params.height = requiredPixelsIntHeight;
            layout.requestLayout();

            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment fragment = new AssistantFragment();
            fragmentTransaction.add(id, fragment).addToBackStack(null).commit();

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Counts the users DataService knows whose current check-in model has type 1, then shows that
     * count as a percentage of all users. Example: 3 of 12 gives 25.0, so the bar and its label
     * show 25 and "25%" and the first tint band applies. Only the online bar and label change
     * here; the offline label changes only in updateUserCountAndCheckInOut.
     */
    private void updateProgressView() {


        ArrayList<User> optUsers = DataService.getInstance().getAllUsers();
        int totalActiveMembers=0;
        for(User user:optUsers)
        {
            CheckinCurrentByuserModel checkinCurrentByuserModel = DataService.getInstance().getCheckinCurrentByUserModel(user.getUserID());
            Log.d(TAG, "MYPROGRESS: "+checkinCurrentByuserModel);
            if(checkinCurrentByuserModel !=null && checkinCurrentByuserModel.getType()==1)
            {
                Log.d(TAG, "MYPROGRESS: before count "+totalActiveMembers);
                 totalActiveMembers = totalActiveMembers+1;
                Log.d(TAG, "MYPROGRESS: after count "+totalActiveMembers);

            }
        }

        Log.d(TAG, "MYPROGRESS: total count " + totalActiveMembers);


        // The cast to float keeps the division from truncating; in int arithmetic 3 / 12 would be
        // 0 before the multiplication by 100.
        float per = ((float)totalActiveMembers/optUsers.size()) * 100;
        // setProgressTintList exists only from API 21, so older devices keep the default tint. The
        // value falls into one of four bands: up to 25, up to 50, up to 75, and up to 100.
        if(Build.VERSION.SDK_INT>=21) {

            if (per <= 25) {
                onlineProgressBar.setProgressTintList(ColorStateList.valueOf(Color.RED));
            } else if (per > 24 && per <= 50) {
                onlineProgressBar.setProgressTintList(ColorStateList.valueOf(Color.rgb(255, 127, 80)));
            } else if (per > 50 && per <= 75) {
                onlineProgressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#8BC53F")));
            } else if (per > 75 && per <= 100) {
                onlineProgressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#F403AEF7")));
            }
        }
            // Math.round(float) returns an int; for example 33.33 becomes 33 for both the bar and
            // the label.
            onlineProgressBar.setProgress(Math.round(per));
            onlineUsersTextView.setText(Math.round(per)+"%");


    }

    /**
     * Each delivered notification is inserted at index 0, so the list ends up in reverse order of
     * delivery. Errors are ignored and leave the list as it was.
     */
    private void getNotifications() {

        notificationList=new ArrayList<>();
        NotificationService.getNotifications(new ServiceListener<NotificationData>() {
            @Override
            public void success(NotificationData data) {
                notificationList.add(0,data);
                count=notificationList.size();
            }

            @Override
            public void error(ServiceError e) {

            }
        });


    }

    /**
     * Attaches a persistent listener to this user's current check-in. An empty node returns at
     * once. Otherwise all six keys must be present, because each value is converted with toString.
     */
    private void checkUserCheckiInStatus() {
        if(EvsaRioApplication.getUser_2()!=null) {
            FirebaseHandler.getInstance().getSubgroupCheckInCurrentByUserRef().child(EvsaRioApplication.getUser_2().getUserID()).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() == null) {
                        return;
                    } else {
                        Map<String, Object> checkInOut = (Map<String, Object>) dataSnapshot.getValue();
                        String groupId = checkInOut.get("groupID").toString();
                        String devicetype = checkInOut.get("source-device-type").toString();
                        String sourceType = checkInOut.get("source-type").toString();
                        String subgroupId = checkInOut.get("subgroupID").toString();
                        String timeStamp = checkInOut.get("timestamp").toString();
                        String type = checkInOut.get("type").toString();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Keeps the application user's profile image in step with the database. When profile-image is
     * absent or the node is empty, the stored image stays as it was.
     */
    private void getUserImage() {

        FirebaseHandler.getInstance()
                .getUsersRef()
                .child(EvsaRioApplication.getUser_2().getUserID())
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapShot) {

                        String userImageUrl = "";
                        if (dataSnapShot.getValue() != null) {

                            Map<String, Object> userInfo = (Map<String, Object>) dataSnapShot.getValue();
                            if (userInfo.get("profile-image") != null) {
                                userImageUrl = userInfo.get("profile-image").toString();
                                EvsaRioApplication.getUser_2().setProfileImg(userImageUrl);
                            }
                        }

                    }

                    @Override
                public void onCancelled (DatabaseError databaseError){

                }
            });
    }


    /**
     * Shows the number of membership children for this user and keeps it live. This counts every
     * child, unlike userCount, which keeps only children whose membership-type sorts at 0 or
     * above. When the count is 0 the empty view gets the no-groups text and is made visible.
     */
    private void groupCount(){
        if(EvsaRioApplication.getUser_2()!=null) {
            FirebaseHandler.getInstance().getUserGroupMembershipRef().child(EvsaRioApplication.getUser_2().getUserID()).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    if (dataSnapshot != null) {
                        totalGroups.setText(dataSnapshot.getChildrenCount() + "");
                        groupCounts = totalGroups.getText().toString();

                        // The comparison is on the text just written, so it matches only the exact
                        // string "0".
                        if (groupCounts.equals("0")) {
                            mEmptyStateTextView.setText(R.string.no_groups);
                            mEmptyStateTextView.setVisibility(View.VISIBLE);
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
     * Clears members, GroupsDAta and the check-in counter, then builds a chain of live listeners
     * from the user's memberships. startAt(0.0) on membership-type drops children with no such
     * value, boolean values and negative numbers, following Firebase's ordering. Nothing happens
     * when no application user exists yet.
     */
    private void userCount() {
        members=new ArrayList<>();
        GroupsDAta=new ArrayList<>();
        mUserCheckIn=0;
        if(EvsaRioApplication.getUser_2()!=null) {
            try{
                FirebaseHandler.getInstance().getUserGroupMembershipRef().child(EvsaRioApplication.getUser_2().getUserID()).orderByChild("membership-type").startAt(0.0)
                        .addChildEventListener(new ChildEventListenerAdapter() {
                            @Override
                            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                                if (dataSnapshot.getValue()!=null) {
                                    // The group key is recorded before its members are fetched, so
                                    // check-ins that arrive later for this group can be matched
                                    // against it.
                                    String key = dataSnapshot.getKey();
                                    GroupsDAta.add(key);

                                    // One child listener per membership. Each member key it
                                    // reports leads to a listener on that member's user record.
                                    FirebaseHandler.getInstance().getGroupMemberRef().child(dataSnapshot.getKey()).addChildEventListener(new ChildEventListenerAdapter()
                                    {
                                        @Override
                                        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                                                if (dataSnapshot.getValue()!=null) {
                                                            // This listener fires again on every change to the
                                                            // user record, and a member shared by several groups
                                                            // is reported once per group. The contains check
                                                            // below makes sure each member is added and gets a
                                                            // check-in listener only once per userCount run.
                                                            FirebaseHandler.getInstance().getUsersRef().child(dataSnapshot.getKey()).addValueEventListener(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(DataSnapshot dataSnapshot1) {
                                                                    // Any exception while reading this user record is
                                                                    // caught and ignored, so that member is simply not
                                                                    // added.
                                                                    try {
                                                                        if(dataSnapshot1.getValue()!=null) {
                                                                            String userId1 = dataSnapshot1.getKey();
                                                                            Map<String,Object> user = (Map<String, Object>) dataSnapshot1.getValue();
                                                                            String name =user.get("firstName") + " "+ user.get("lastName");
                                                                            if (members.contains(userId1) == false) {

                                                                                members.add(userId1);
                                                                                changeMax();
                                                                                // The status field belongs to this one listener and
                                                                                // records whether its member is currently counted.
                                                                                // Example: type 1 arrives, status goes false to true
                                                                                // and the counter rises by 1; a second type 1
                                                                                // changes nothing; any other type then sets it back
                                                                                // to false and lowers the counter by 1.
                                                                                FirebaseHandler.getInstance().getSubgroupCheckInCurrentByUserRef().child(userId1).addValueEventListener(new ValueEventListener() {
                                                                                    boolean status;

                                                                                    @Override
                                                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                                                        if (dataSnapshot.getValue() != null) {
                                                                                            // The type and groupID are read again on each pass.
                                                                                            // The counter changes only on the pass whose group
                                                                                            // key equals the check-in's groupID, so a check-in
                                                                                            // for a group outside GroupsDAta is never counted.
                                                                                            for (Object str : GroupsDAta) {

                                                                                                Map<String, Object> check = (Map<String, Object>) dataSnapshot.getValue();
                                                                                                int check1 = Integer.parseInt("" + check.get("type"));
                                                                                                String test = (String)check.get("groupID");

                                                                                                String key1 = dataSnapshot.child("groupID").getValue().toString();
                                                                                                if (str.equals(test)) {
                                                                                                    if (check1 == 1) {
                                                                                                        if (!status) {
                                                                                                            this.status = true;
                                                                                                            mUserCheckIn++;
                                                                                                        }
                                                                                                    } else {
                                                                                                        if (status) {
                                                                                                            this.status = false;
                                                                                                            mUserCheckIn--;
                                                                                                        }
                                                                                                    }
                                                                                                }

                                                                                            }
                                                                                        }
                                                                                    }

                                                                                    @Override
                                                                                    public void onCancelled(DatabaseError databaseError) {

                                                                                    }
                                                                                });
                                                                            }
                                                                        }
                                                                    }catch(Exception e){


                                                                    }
                                                                }

                                                                @Override
                                                                public void onCancelled(DatabaseError databaseError) {

                                                                }
                                                            });
                                                        }
                                            }
                                    });

                                }
                            }

                            @Override
                            public void onChildRemoved(DataSnapshot dataSnapshot1) {
                                super.onChildRemoved(dataSnapshot1);
                                changeMax();
                                userCount();
                                adapter.notifyDataSetChanged();
                            }
                        });
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the member count only once the views exist. onCreateView calls it once after setting
     * viewCreated, so members gathered earlier still appear.
     */
    private void changeMax(){
        if(viewCreated) {
            int max = members.size();
            totalUsers.setText("" + max);
        }

    }

    /**
     * The first item's visibility is the menu state: VISIBLE means the menu is open. That item
     * becomes GONE only when the close animation ends, so a second call within those 200 ms picks
     * close again.
     */
    public void customAnimations(){

        if(floatingMenuItem1.getVisibility()==View.VISIBLE){
            implementOnCloseAnimations();
        }else{
            implentOnOpenAnimations();
        }

    }

    /**
     * Moves both items from 200 px below into place, fades them from 0 to 1 and scales them back
     * to 1 from whatever scale they have (0.5 after a close), all over 200 ms. They are made
     * visible at the start so the motion can be seen.
     */
    private void implentOnOpenAnimations() {

        ObjectAnimator translationYMenuItem1 = ObjectAnimator.ofFloat(floatingMenuItem1, "translationY", 200, 0);
        translationYMenuItem1.setDuration(200);

        ObjectAnimator alphaAnimationMenuItem1 = ObjectAnimator.ofFloat(floatingMenuItem1, "alpha", 0, 1);
        alphaAnimationMenuItem1.setDuration(200);

        ObjectAnimator scaleXMenuItem1 = ObjectAnimator.ofFloat(floatingMenuItem1, "scaleX", 1f);
        scaleXMenuItem1.setDuration(200);

        ObjectAnimator scaleYMenuItem1 = ObjectAnimator.ofFloat(floatingMenuItem1, "scaleY", 1f);
        scaleYMenuItem1.setDuration(200);

        ObjectAnimator translationYMenuItem2 = ObjectAnimator.ofFloat(floatingMenuItem2, "translationY", 200, 0);
        translationYMenuItem2.setDuration(200);

        ObjectAnimator alphaAnimationMenuItem2 = ObjectAnimator.ofFloat(floatingMenuItem2, "alpha", 0, 1);
        alphaAnimationMenuItem2.setDuration(200);

        ObjectAnimator scaleXMenuItem2 = ObjectAnimator.ofFloat(floatingMenuItem2, "scaleX", 1f);
        scaleXMenuItem2.setDuration(200);

        ObjectAnimator scaleYMenuItem2 = ObjectAnimator.ofFloat(floatingMenuItem2, "scaleY", 1f);
        scaleYMenuItem2.setDuration(200);

        AnimatorSet set = new AnimatorSet();
        set
                .play(translationYMenuItem1).with(alphaAnimationMenuItem1).with(scaleXMenuItem1).with(scaleYMenuItem1)
                .with(translationYMenuItem2).with(alphaAnimationMenuItem2).with(scaleXMenuItem2).with(scaleYMenuItem2);

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                floatingMenuItem1.setVisibility(View.VISIBLE);
                floatingMenuItem2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        set.start();
    }

    /**
     * The reverse of the open animation: both items slide 200 px down, fade to 0 and shrink to 0.5
     * over 200 ms. They become GONE only at the end, after the fade has played.
     */
    private void implementOnCloseAnimations() {
        ObjectAnimator translationYMenuItem1 = ObjectAnimator.ofFloat(floatingMenuItem1, "translationY", 0, 200);
        translationYMenuItem1.setDuration(200);

        ObjectAnimator alphaAnimationMenuItem1 = ObjectAnimator.ofFloat(floatingMenuItem1, "alpha", 1, 0);
        alphaAnimationMenuItem1.setDuration(200);

        ObjectAnimator scaleXMenuItem1 = ObjectAnimator.ofFloat(floatingMenuItem1, "scaleX", .5f);
        scaleXMenuItem1.setDuration(200);

        ObjectAnimator scaleYMenuItem1 = ObjectAnimator.ofFloat(floatingMenuItem1, "scaleY", .5f);
        scaleYMenuItem1.setDuration(200);

        ObjectAnimator translationYMenuItem2 = ObjectAnimator.ofFloat(floatingMenuItem2, "translationY", 0, 200);
        translationYMenuItem2.setDuration(200);

        ObjectAnimator alphaAnimationMenuItem2 = ObjectAnimator.ofFloat(floatingMenuItem2, "alpha", 1, 0);
        alphaAnimationMenuItem2.setDuration(200);

        ObjectAnimator scaleXMenuItem2 = ObjectAnimator.ofFloat(floatingMenuItem2, "scaleX", .5f);
        scaleXMenuItem2.setDuration(200);

        ObjectAnimator scaleYMenuItem2 = ObjectAnimator.ofFloat(floatingMenuItem2, "scaleY", .5f);
        scaleYMenuItem2.setDuration(200);

        AnimatorSet set = new AnimatorSet();
        set
                .play(translationYMenuItem1).with(alphaAnimationMenuItem1).with(scaleXMenuItem1).with(scaleYMenuItem1)
                .with(translationYMenuItem2).with(alphaAnimationMenuItem2).with(scaleXMenuItem2).with(scaleYMenuItem2);

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                floatingMenuItem1.setVisibility(View.GONE);
                floatingMenuItem2.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        set.start();
    }

    public void onButtonPressed(Uri uri) {
    }

    /**
     * Counts models that are checked in and whose current check-in label equals "key - name" for
     * one of their subgroups, then shows the whole-number percentage. Example: 7 of 9 gives 700 /
     * 9 = 77, so the online label shows "77%", the offline label shows "23%", and the top tint
     * band applies. Nothing is drawn before the view exists.
     */
    public void updateUserCountAndCheckInOut(ArrayList<ModelforPuller> data) {



        int totalNumberOfUsers = data.size();
        if(viewCreated) {

            int totalNumberOfusersCheckedIn = 0;
            for (ModelforPuller mp : data) {
                if (mp.getIsCheckedIn()) {
                    for (SubGroupBaseForPuller sg : mp.getSubGroupList()) {
                        // The label is built as the subgroup key, a space, a hyphen, a space, and
                        // the subgroup name; it must match that format exactly to count.
                        if ((sg.getKey() + " - " + sg.getName()).equals(mp.getCurrentCheckinSubGroup())) {
                            totalNumberOfusersCheckedIn++;


                        }

                    }

                }

            }

            // An empty list uses 1 as the divisor, which avoids dividing by zero and gives 0%.
            if(totalNumberOfUsers==0)
            {
                totalNumberOfUsers=1;
            }

            // Multiplying before dividing keeps precision in int arithmetic; 2 of 3 gives 200 / 3
            // = 66, truncated rather than rounded.
            int percentage = ((totalNumberOfusersCheckedIn * 100) / totalNumberOfUsers);

            onlineProgressBar.setProgress(percentage);
            offlineUsersTextView.setText((100 - percentage) + "%");
            onlineUsersTextView.setText(percentage + "%");


            if(Build.VERSION.SDK_INT>=21) {

                if (percentage <= 25) {
                    onlineProgressBar.setProgressTintList(ColorStateList.valueOf(Color.RED));
                } else if (percentage > 24 && percentage <= 50) {
                    onlineProgressBar.setProgressTintList(ColorStateList.valueOf(Color.rgb(255, 127, 80)));
                } else if (percentage > 50 && percentage <= 75) {
                    onlineProgressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#8BC53F")));
                } else if (percentage > 75 && percentage <= 100) {
                    onlineProgressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#F403AEF7")));
                }
                else if(percentage==0)
                {
                    onlineProgressBar.setProgress(totalNumberOfusersCheckedIn);
                    onlineProgressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFFFF")));


                }
            }


        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // The host reference is dropped so the fragment does not keep a detached activity alive.
        mListener = null;
        Log.d(TAG, "onDetach: ");

    }

    @Override
    public void onDestroy() {
        // Covers destruction within the spinner's 4000 ms window, before the background thread
        // dismisses it.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Undoes the registrations made in the constructor and by the adapter made in onCreate.
        FirebaseObservers.getInstance().removeObserver(this);
        FirebaseObservers.getInstance().removeObserver(adapter);
        super.onDestroy();
    }


    /**
     * Called by FirebaseObservers for both kinds of notification this fragment registered for. The
     * percentage is recomputed from DataService only once the views exist.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (viewCreated) {
            updateProgressView();
        }
    }


    /**
     * Set by addGroupMembersFragment to the members panel, which is told to animate its puller
     * after the slide-down ends.
     */
    AnimationForPullerBottomListener animationForPullerBottomListener;


    /**
     * Only flings are handled. onFling returns true for every fling, so upward flings are consumed
     * too, even though only a downward one moves the panel.
     */
    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // a downward fling pulls the group members panel down
            if (e1.getY() < e2.getY()) {
                moveDown2();
            }
            return true;
        }
    }

    /**
     * GroupMembersFragment must implement AnimationForPullerBottomListener, because it is cast to
     * that interface before the commit. It replaces whatever is in the container through the child
     * fragment manager, and the transaction goes on the child back stack.
     */
    private void addGroupMembersFragment(int id) {
            Fragment fragment = new GroupMembersFragment();
            animationForPullerBottomListener = (AnimationForPullerBottomListener) fragment;
            getChildFragmentManager().beginTransaction().replace(id,fragment).addToBackStack(null).commit();
    }

    /**
     * Slides the members panel down into view while pushing the upper view down by the same
     * distance. Example: with an 800 px panel, the first call stores -800, then the panel moves
     * from y -800 to 0 and the upper view moves to y 800, together over 400 ms. If the panel has
     * not been laid out, its height is 0, so the stored value stays 0 and is measured again on the
     * next call.
     */
    private void moveDown2() {

        if(groupMemberFragmentTop==0) {
            groupMemberFragmentTop = -groupMemberFragment.getHeight();
        }
        ObjectAnimator upperLayoutAnimator = ObjectAnimator.ofFloat(upperView,"y", -groupMemberFragmentTop);
        upperLayoutAnimator.setDuration(400);
        ObjectAnimator downlayoutAnimator = ObjectAnimator.ofFloat(groupMemberFragment,"y", groupMemberFragmentTop, 0);
        downlayoutAnimator.setDuration(400);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
                groupMemberFragment.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Runs only after the slide ends, so the host swaps its menu and the panel
                // animates its puller once the panel is fully in place.
                mListener.changeMenuItemsForHomeFragmentToGroupMembersFragment();
                animationForPullerBottomListener.animatePullerBottom();


            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.play(downlayoutAnimator).with(upperLayoutAnimator);
        animatorSet.start();

    }
    /**
     * Implemented by the members panel fragment, which is called once the slide-down animation has
     * ended.
     */
    public interface AnimationForPullerBottomListener
    {
        void animatePullerBottom();
    }
}
