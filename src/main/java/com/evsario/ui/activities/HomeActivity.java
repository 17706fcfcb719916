/*
 * Hosts the app's main screen: one activity that swaps fragments into a shared container and
 * reshapes the toolbar, drawer and menu for whichever screen is showing. Firebase listeners feed
 * three pieces of shared state: the notification list behind the bell badge and popup, the
 * recent-message total behind the chat badge, and the group titles and ids behind the filter
 * popup. Many fragment callbacks land here and pass item ids to menuManagerService.setUpMenuItems,
 * then call updateMenu to show the new screen's toolbar. onCreateOptionsMenu has to run before
 * anything touches the badges, because it creates the action views and sets item1. The activity
 * also uploads and downloads the user's profile image and shows a connectivity snackbar.
 */
package com.evsario.ui.activities;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.models.NotificationData;
import com.evsario.services.BroadcastReceiver.ConnectivityReceiver;
import com.evsario.services.DataService;
import com.evsario.services.FirebaseService;
import com.evsario.services.beaconservice.BeaconService;
import com.evsario.services.core.MenuManagerService;
import com.evsario.services.geofence.GeoService;
import com.evsario.services.group.GroupService;
import com.evsario.services.group.NotificationService;
import com.evsario.services.listeners.ServiceError;
import com.evsario.services.listeners.ServiceListener;
import com.evsario.ui.ExpandableListViewAdapterforPuller;
import com.evsario.ui.NotificationsAdapter;
import com.evsario.ui.UserGroupsMemberAdapter;
import com.evsario.ui.UserListAdapter;
import com.evsario.ui.fragments.ChatChannelSelectListTab;
import com.evsario.ui.fragments.ChatDirectMessagesTab;
import com.evsario.ui.fragments.ChatProjectFragment;
import com.evsario.ui.fragments.CreateGroupFragment;
import com.evsario.ui.fragments.FragmentCardDescription;
import com.evsario.ui.fragments.GroupMembersFragment;
import com.evsario.ui.fragments.ProjectMemberFragment;
import com.evsario.ui.fragments.ProjectViewPagerFragment;
import com.evsario.ui.fragments.SearchSubGroupFragment;
import com.evsario.ui.fragments.SubGroupHomeFragment;
import com.evsario.ui.fragments.TabBot;
import com.evsario.ui.fragments.TabChat;
import com.evsario.ui.fragments.TabFragment_Teams;
import com.evsario.ui.fragments.TeamHomeFragment;
import com.evsario.ui.fragments.UserReportSelectionFragment;
import com.evsario.ui.group_home.GroupHomeFragment;
import com.evsario.ui.home.HomeFragment;
import com.evsario.ui.home.group_search.GroupSearchFragment;
import com.evsario.ui.home.group_search.MySearchGroupAdapter;
import com.evsario.ui.home.group_search.SearchGroupFragment;
import com.evsario.ui.navigationdrawer.NavigationDrawerFragment;
import com.evsario.ui.user_recentmessages.ChatModel;
import com.evsario.ui.user_recentmessages.UserNotificationFragemnt;
import com.evsario.ui.user_recentmessages.new_message.NewMessageFragment;
import com.evsario.utils.SharedPreferenceManager;
import com.evsario.utils.Util;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.ocpsoft.prettytime.PrettyTime;

public class HomeActivity extends AppCompatActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks, SearchSubGroupFragment.OnFragmentInteractionListener,
        HomeFragment.OnHomeFragmentInteractionListener, TeamHomeFragment.OnChatFragmentInteractionListener, GroupHomeFragment.OnGroupHomeFragmentInteractionListener, SubGroupHomeFragment.OnSubGroupHomeFragmentInteractionListener
        , GroupMembersFragment.OnGroupMembersFragmentInteractionListener, CreateGroupFragment.OnCreateGroupFragmentInteraction, SearchGroupFragment.OnSearchGroupFragmentInteraction,
        ChatProjectFragment.OnFragmentInteractionListener, FragmentCardDescription.OnFragmentInteractionListener, SearchView.OnQueryTextListener, ChatChannelSelectListTab.OnChannelListSelectTabInteractionListener,
        ConnectivityReceiver.ConnectivityReceiverListener, UserNotificationFragemnt.OnFragmentInteractionListener, TabChat.OnFragmentInteractionListener, TabBot.OnFragmentInteractionListener, ChatDirectMessagesTab.OnFragmentInteractionListener, NewMessageFragment.OnFragmentInteractionListener, GroupSearchFragment.OnFragmentInteractionListener {
    /**
     * Public and static, so other classes can reach it without holding an activity reference.
     */
    public static ProgressDialog progressDialog;
    /**
     * Set to this activity in onCreate; because it is static, it points at the most recently
     * created instance.
     */
    public static Context context;
    static Boolean quizFlag = false;
    /**
     * Assigned in the constructor and returned by getInstance, so it always refers to the last
     * HomeActivity the system constructed.
     */
    private static HomeActivity homeActivity;
    private static final String TAG = "HomeActivity";
    boolean groupMembersFragmentFlag;
    String group_name;
    public TextView appTitle;
    public ImageView appIcon;
    public TextView save_btn;
    /**
     * Replaced wholesale by onHomeFragmentInteractionListener(ArrayList) rather than appended to.
     */
    public ArrayList<String> groupMember = new ArrayList<String>();
    private View dialogView;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    public Toolbar toolbar;
    private CharSequence mTitle;
    private SearchView mSearchView;
    public SearchView searching;
    private MenuItem chatItem;
    private TextView chatbadge;
    /**
     * The notifications menu item, assigned in onCreateOptionsMenu; notificationIndicator reads
     * its action view to find the badge.
     */
    public MenuItem item1;
    /**
     * Captured in onCreateOptionsMenu and used by onBackPressed to re-enable the search item.
     */
    public Menu myMenu;
    /**
     * Captured in onPrepareOptionsMenu; the search branch of onOptionsItemSelected looks items up
     * through this reference.
     */
    private Menu mMenu;
    private RelativeLayout notificationCount1;
    /**
     * Newest first, because each arriving notification is inserted at index 0; it is emptied when
     * the notification popup is dismissed.
     */
    public ArrayList<NotificationData> notificationList;
    /**
     * Filled asynchronously by getGroupnameList and shown directly as the filter popup's adapter
     * data.
     */
    private ArrayList<String> groupnameList;
    /**
     * Group ids from the user's membership node, rebuilt on every membership change.
     */
    private ArrayList<String> groupIdsList;
    //Menu items
    private MenuManagerService menuManagerService = null;

    private Snackbar snackbar;
    /**
     * The count label of the last notification popup opened; it stays null until the first popup,
     * so new notifications update it only after that.
     */
    private TextView notiCount;
    /**
     * A ConnectivityReceiver created in onCreate, registered there and unregistered in onDestroy.
     */
    private BroadcastReceiver mNetworkReceiver;

    /**
     * Only meaningful inside one onBackPressed call: it is set when the members panel is moved up
     * and cleared at the end of the same call, which stops that press from also popping the back
     * stack.
     */
    private boolean isGroupMembersFragmentCloseMethodWasCalled;
    /**
     * Stored by saveData and cleared by removeString; while it equals "tabChat", the filter button
     * shows a toast instead of the group popup.
     */
    private String tabChatString = null;
    private String tabBotString = null;
    /**
     * Maps each group title to its id, so a title picked in the filter popup can be turned back
     * into a group id.
     */
    private Map<String, String> idsMap;


    /**
     * Gives other classes the last constructed activity; it is null until the first HomeActivity
     * is created.
     */
    public static HomeActivity getInstance() {
        return homeActivity;
    }

    /**
     * Registers the instance as soon as the system constructs it, before onCreate runs.
     */
    public HomeActivity() {
        homeActivity = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, so onNetworkConnectionChanged is only delivered while the activity
        // is in the foreground.
        EvsaRioApplication.getInstance().setConnectivityListener(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreate; a failed unregister is swallowed inside
        // unregisterNetworkChanges.
        unregisterNetworkChanges();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with the application for connectivity callbacks; onPause removes
        // it again.
        EvsaRioApplication.getInstance().setConnectivityListener(this);
    }


    /**
     * Reads the current connectivity once so the snackbar matches the network state right away,
     * without waiting for a broadcast.
     */
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnackbar(isConnected);
    }

    /**
     * Registers for the connectivity broadcast at runtime; the two branches do the same thing, and
     * below API 23 no receiver is registered at all.
     */
    private void registerNetworkBroadcastForNougat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered,
     * as happens below API 23; the exception is caught and printed so onDestroy completes.
     */
    protected void unregisterNetworkChanges() {
        try {
            unregisterReceiver(mNetworkReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registering the receiver, loading groups and building the snackbar all happen before
        // super.onCreate. The indefinite snackbar is built once here and reused by showSnackbar
        // for every connectivity change.
        View rootView = findViewById(android.R.id.content);
        mNetworkReceiver = new ConnectivityReceiver();
        registerNetworkBroadcastForNougat();
        FirebaseService.loadGroups();
        snackbar = Snackbar
                .make(rootView, "No Internet Connection!", Snackbar.LENGTH_INDEFINITE);
        // Any exception from here on is printed and swallowed, so the activity stays open with
        // whatever setup finished before the failure.
        try {
            super.onCreate(savedInstanceState);
            menuManagerService = new MenuManagerService();
            setContentView(R.layout.activity_home);

            // Runs after setContentView so an offline start shows the snackbar straight away.
            checkConnection();
            context = this;
            FirebaseHandler.checkAndManagePresence();

            // Status bar coloring
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // On API 19 the status bar stays translucent and SystemBarTintManager paints a colour
            // behind it, since that level cannot colour the status bar itself.
            if (Build.VERSION.SDK_INT == 19) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                SystemBarTintManager tintManager = new SystemBarTintManager(this);
                // enable status bar tint
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setStatusBarTintColor(getResources().getColor(R.color.for_login_statusbar));
            }
            // On Lollipop and later the window colours the status bar directly, using the primary
            // colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View decor = window.getDecorView();
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.setStatusBarColor(this.getResources().getColor(R.color.ColorPrimary));
            }

            // These toolbar children are toggled by the fragment callbacks below to switch between
            // the icon, a title, a save button and an inline search view.
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            appIcon = (ImageView) toolbar.findViewById(R.id.title_appbar);
            searching = (SearchView) toolbar.findViewById(R.id.Search_itemsc);
            appTitle = (TextView) toolbar.findViewById(R.id.title_appbar_name);
            save_btn = (TextView) toolbar.findViewById(R.id.save_btn);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Util.successToast("Working");
                }
            });
            setSupportActionBar(toolbar);
            try {
                notificationList = new ArrayList<>();
                // Registers a listener that may fire many times; each notification is pushed to
                // the front of the list, then the badge and any open count label are refreshed.
                NotificationService.getNotifications(new ServiceListener<NotificationData>() {


                    @Override
                    public void success(NotificationData data) {
                        // Inserting at index 0 keeps the list newest first for the popup adapter.
                        notificationList.add(0, data);
                        notificationIndicator();
                        // notiCount is only set once displayPopupWindow has run, so before that
                        // only the badge is refreshed.
                        if (notiCount != null) {
                            notificationCount(notiCount);
                        }
                    }

                    @Override
                    public void error(ServiceError error) {
                        Log.e(TAG, "getNotifications error: " + error);
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "getNotifications failed", e);
            }

            // The drawer fragment comes from the layout; setUp ties it to the DrawerLayout and
            // toolbar, and it starts closed.
            mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
            mTitle = "Contoso";
            mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
            mNavigationDrawerFragment.closeDrawer();

            // Permission, location and Bluetooth checks run last, after the toolbar and drawer
            // exist.
            EvsaRioApplication.isAllowedAllPemissions(this);
            EvsaRioApplication.isLocationEnable(this);
            EvsaRioApplication.isBlueToothEnabled(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Drawer positions are zero-based while createFragment takes a one-based id: position 0
        // becomes id 1.
        Fragment fragment = createFragment(position + 1);
        // Uses add, not replace, and skips the back stack, so earlier fragments stay in the
        // container.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }


    @Override
    public void onNavigationDrawerMenuSelected(int position) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    }

    public void restoreActionBar() {
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        // Fresh lists on each menu creation; the filter popup reads groupnameList, and
        // getGroupnameList fills both lists asynchronously.
        groupIdsList = new ArrayList<>();
        groupnameList = new ArrayList<>();

        getGroupnameList(groupIdsList, groupnameList);


        this.myMenu = menu;

        // With the drawer open no items are inflated and the default menu handling is returned.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            getMenuInflater().inflate(R.menu.home, menu);
            item1 = menu.findItem(R.id.notifications);
            // Replaces the notifications item with a custom badge layout; taps go to button1
            // rather than through onOptionsItemSelected.
            MenuItemCompat.setActionView(item1, R.layout.actionbar_badge_layout);
            MenuItemCompat.getActionView(item1).findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the notification popup and then records the last-seen time through
                    // NotificationService.
                    displayPopupWindow(v);
                    NotificationService.updateLastSeen();
                }
            });
            notificationCount1 = (RelativeLayout) MenuItemCompat.getActionView(item1);

            MenuItem item = menu.findItem(R.id.filter);
            MenuItemCompat.setActionView(item, R.layout.filter);
            // The filter button opens the group popup unless the chat tab has stored "tabChat"
            // through saveData.
            MenuItemCompat.getActionView(item).findViewById(R.id.button_filter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (tabChatString != null && tabChatString.equals("tabChat")) {
                        Util.failureToast("TABCHAT");
                    } else {
                        displaygroupPopMenu(v);
                    }


                }
            });
            //chat item
            chatItem = menu.findItem(R.id.chat);
            MenuItemCompat.setActionView(chatItem, R.layout.actionbar_chat_layout);
            View view = MenuItemCompat.getActionView(chatItem);
            MenuItemCompat.getActionView(chatItem);
            // The chat icon adds the notification fragment on the back stack, leaving search and
            // notifications as the menu items.
            MenuItemCompat.getActionView(chatItem).findViewById(R.id.notiIcon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    getSupportFragmentManager().beginTransaction().add(R.id.container, new UserNotificationFragemnt()).addToBackStack(null).commit();
                    menuManagerService.setUpMenuItems(R.id.Search_item, R.id.notifications);
                    menuManagerService.updateMenu();
                }
            });

            // The badge text comes from a persistent Firebase listener on the user's recent
            // messages, set up in setTextToChatBadgeTextView.
            chatbadge = (TextView) view.findViewById(R.id.badge_view_ChatItem);
            setTextToChatBadgeTextView(chatbadge);


            // The service needs the menu before updateMenu can apply the chosen item set.
            menuManagerService.setMenu(menu);
            menuManagerService.updateMenu();
            restoreActionBar();
            //show badge

            notificationIndicator();

            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Running unread total, shared across change events and reset to zero at the start of each
     * one.
     */
    private long count = 0;
    private DatabaseReference recentMessagesRef;
    private ValueEventListener recentMessagesListener;

    /**
     * Removes any previous listener first, so recreating the menu leaves only one recent-messages
     * listener active.
     */
    private void setTextToChatBadgeTextView(final TextView chatbadge) {
        if (recentMessagesRef != null && recentMessagesListener != null) {
            recentMessagesRef.removeEventListener(recentMessagesListener);
        }
        // Listens on the recent-messages node under the current user's id, so any change there
        // re-runs the whole count.
        recentMessagesRef = FirebaseHandler.getInstance().getUsersRecentsMessagesRef().child(EvsaRioApplication.getUser_2().getUserID());
        recentMessagesListener = recentMessagesRef
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        count = 0;
                        if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                            for (DataSnapshot dat : dataSnapshot.getChildren()) {
                                Log.d(TAG, "onDataChange: abc 2 " + dat.getKey() + " ++ " + dat.getValue().toString());
                                // Each child is read as a map of fields, which setmessages turns
                                // into a ChatModel before the count is added.
                                HashMap<String, Object> data = (HashMap<String, Object>) dat.getValue();
                                setmessages(dat.getKey(), data);

                                if (dat.hasChild("count") && !"".equals(dat.child("count").getValue())) {
                                    count = count + Long.parseLong(dat.child("count").getValue().toString());
                                    // The badge is updated after each counted entry, so counts 2
                                    // and 3 show "2" and then "5". If no entry carries a count,
                                    // the badge is hidden after the loop.
                                    if (count > 0) {
                                        chatbadge.setVisibility(View.VISIBLE);
                                        chatbadge.setText("" + count);
                                    } else {
                                        chatbadge.setVisibility(View.GONE);
                                    }

                                }

                            }
                        }
                        if (count == 0) {
                            chatbadge.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {


                    }
                });

    }

    /**
     * Rebuilds one ChatModel from a recent-message key and its field map, then hands it to
     * DataService under the same key.
     */
    private void setmessages(String key, HashMap<String, Object> value) {

        String userID = EvsaRioApplication.getUser_2().getUserID();
        ChatModel model = new ChatModel();
        String from = "";
        String to = "";

        // The key holds the chat parts separated by '-'
        String[] data = key.split("\\-");
        // Example with three parts: key "a-b-c" gives from "a", to "b" and user id "c".
        if (data.length == 3) {
            if (data[0] != null) {
                from = data[0];
            }
            if (data[1] != null) {
                to = data[1];
            }
            String userid = "";
            if (data[2] != null) {
                userid = data[2];
            }

            model.setUserID(userid);

        } else {
            if (data[0] != null) {
                from = data[0];
            }
            if (data[1] != null) {
                to = data[1];
            }

            // The other participant becomes the chat's user
            String user1 = "";
            // Picks the participant that is not the current user. For "a-b-u1-u2" with current
            // user u1, the model's user is u2. String.matches compares the whole part, treating
            // the user id as a regular expression.
            if (data[2].matches(userID)) {
                user1 = data[3];
            } else {
                user1 = data[2];
            }
            if (data[3].matches(userID)) {
                to = data[3];
            } else to = data[2];

            model.setUserID(user1);


        }

        // Missing chatType defaults to 1; missing or empty count defaults to 0, matching the badge
        // loop, which also skips empty counts.
        model.setChatType(value.get("chatType") != null ? Long.valueOf(value.get("chatType").toString()) : 1);
        model.setCount(value.get("count") != null && !"".equals(value.get("count")) ? Long.valueOf(value.get("count").toString()) : 0);
        model.setGroupId(value.get("groupId") != null ? value.get("groupId").toString() : "");
        model.setLastMessage(value.get("lastMessage") != null ? value.get("lastMessage").toString() : "");
        model.setSubGroupId(value.get("subgroupId") != null ? value.get("subgroupId").toString() : "");
        // A missing timestamp becomes 0, and the relative-time text is then left unset.
        model.setTimestamp(value.get("timestamp") != null ? Long.valueOf(value.get("timestamp").toString()) : 0);

        if (model.getTimestamp() != 0) {
            long time = model.getTimestamp();
            // PrettyTime turns the epoch-millisecond timestamp into relative text in the device
            // locale.
            String ago = new PrettyTime(Locale.getDefault()).format(new Date(time));
            model.setChatsMomentAgo(ago);
        }
        // Keyed by the full recent-message key, so repeated change events overwrite the same entry
        // instead of adding duplicates.
        DataService.getInstance().setUserRecentMessages(key, model);

    }

    /**
     * Keeps a persistent listener on the user's group memberships; for each membership it fetches
     * the group once and records the group's title.
     */
    private void getGroupnameList(List<String> groupidList, final ArrayList<String> groupnameList) {
        // A new map on each call, but change events inside the listener add to it without clearing
        // it.
        idsMap = new HashMap<>();
        String userID = EvsaRioApplication.getUser_2().getUserID();
        FirebaseHandler.getInstance().getUserGroupMembershipRef().child(userID)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot != null) {
                            // Both lists are cleared on every change event and rebuilt from the
                            // current membership.
                            groupidList.clear();
                            groupnameList.clear();
                            for (DataSnapshot d : dataSnapshot.getChildren()) {
                                groupidList.add(d.getKey().toString());
                            }

                            // Each group title is read by a separate one-time query whose results
                            // arrive in any order, so groupnameList follows arrival order, not
                            // groupidList order.
                            for (final String key : groupidList) {

                                FirebaseHandler.getInstance().getGroupsRef().child(key)
                                        .addListenerForSingleValueEvent(new ValueEventListener() {

                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                // Groups without a title are left out of both
                                                // groupnameList and idsMap.
                                                if (dataSnapshot != null && dataSnapshot.child("title").getValue() != null) {
                                                    String name = dataSnapshot.child("title").getValue().toString();
                                                    groupnameList.add(name);
                                                    // Two groups with the same title share one map key,
                                                    // so the id read last wins.
                                                    idsMap.put(name, key);
                                                }

                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {

                                            }
                                        });
                            }


                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Runs before each menu display; with the drawer closed it reapplies the item set and enables
     * the home button.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        mMenu = menu;
        if (mNavigationDrawerFragment.isDrawerOpen()) {
        } else {
            menuManagerService.updateMenu();
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        return true;
    }

    /**
     * Shows the Up arrow and reapplies the current item set to the menu.
     */
    public void showUpButton() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        menuManagerService.updateMenu();
    }

    public void hideUpButton() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The chat, notifications and filter items handle taps through their action-view
        // listeners, so their branches here do nothing and fall through to super.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        } else if (id == R.id.chat) {

        } else if (id == R.id.notifications) {

        } else if (id == R.id.Search_item) {
            // Hides the soft keyboard before the search view takes over.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocus = this.getCurrentFocus();
            if (currentFocus != null) {
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
            final SearchView searchView = (SearchView) mMenu.findItem(id).getActionView();
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);


            // Expanding search leaves only the filter item; collapsing restores the group-members
            // menu and clears the member filter by passing an empty keyword.
            MenuItemCompat.setOnActionExpandListener(mMenu.findItem(R.id.Search_item), new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    menuManagerService.setUpMenuItems(R.id.filter);
                    menuManagerService.updateMenu();
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {

                    changeMenuItemsForHomeFragmentToGroupMembersFragment();
                    filterbyMember("");
                    return true;
                }
            });
            // Assumes current activity is the searchable activity
            mSearchView = (SearchView) menuManagerService.getMenu().findItem(R.id.Search_item).getActionView();
            mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

            // Each keystroke and each submit filter the members list; submit also collapses the
            // search view.
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    searchView.onActionViewCollapsed();

                    filterbyMember(query);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    UserGroupsMemberAdapter adapterMember = UserGroupsMemberAdapter.getInstance();

                    filterbyMember(newText);
                    return false;
                }
            });
            // Returns true so the search tap is treated as handled.
            return true;
        } else if (id == R.id.filter) {

        } else if (id == android.R.id.home) {
            // Pops one fragment, resets to the notifications and chat items, and closes the
            // drawer. popBackStack is asynchronous, so the count read next still includes the
            // entry being popped.
            getSupportFragmentManager().popBackStack();
            menuManagerService.setUpMenuItems(R.id.notifications, R.id.chat);
            menuManagerService.updateMenu();
            if (getSupportFragmentManager().getBackStackEntryCount() >= 0) {
                menuManagerService.setUpMenuItems(R.id.notifications, R.id.chat);
                menuManagerService.updateMenu();
                mNavigationDrawerFragment.closeDrawer();
            }

        } else if (id == R.id.date_filter) {
            // Forwards the date filter tap to the report fragment's singleton.
            UserReportSelectionFragment.getInstance().bottomSheetListener();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * A no-op when no ExpandableListViewAdapterforPuller instance exists; an empty keyword is what
     * the collapse handler passes.
     */
    private void filterbyMember(String keyword) {
        ExpandableListViewAdapterforPuller instance = ExpandableListViewAdapterforPuller.getInstance();
        if (instance != null) {
            instance.filterbyUser(keyword);
        }
    }

    //Home fragment menu filter
    private void displaygroupPopMenu(View view) {
        // inflate the layout of the popup window
        PopupWindow popupWindow = new PopupWindow(this);
        View popupView = getLayoutInflater().inflate(R.layout.filtermenu_layout, null);

        // set layout in PopupWindow
        popupWindow.setContentView(popupView);
        // Reads the overlay through a static fragment reference, so a members fragment must exist
        // when the filter is tapped.
        final View viewForFilterGroup = GroupMembersFragment.groupMembersFragment.viewForFilterGroup;
        viewForFilterGroup.setVisibility(View.VISIBLE);

        ListView listView = (ListView) popupView.findViewById(R.id.filter_group);
        // The adapter wraps the live groupnameList, so titles that arrive late still appear once
        // the list is redrawn.
        ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(this, R.layout.menu_textview, groupnameList);
        listView.setAdapter(myAdapter);

        popupWindow.setAnimationStyle(popupWindow.getAnimationStyle());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);


        popupWindow.setFocusable(true);
        // A background drawable lets the popup close on outside touches and Back on older platform
        // levels.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                viewForFilterGroup.setVisibility(View.GONE);

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                viewForFilterGroup.setVisibility(View.GONE);
                popupWindow.dismiss();
                // position indexes groupnameList directly, since that list is the adapter's data.
                String selectedGroupName = groupnameList.get(position).toString();
                // The selected title is mapped back to its group id through idsMap, which then
                // filters the members panel.
                String selectedGroupID = idsMap.get(selectedGroupName);
                ExpandableListViewAdapterforPuller.getInstance().filterbyGroup(selectedGroupID);

            }
        });

        popupWindow.showAsDropDown(view);

    }

    /**
     * Shows the notifications in a dropdown list with a count; dismissing it empties the list and
     * hides the badge.
     */
    private void displayPopupWindow(View anchorView) {

        // inflate the layout of the popup window
        PopupWindow popupWindow = new PopupWindow(this);
        View popupView = getLayoutInflater().inflate(R.layout.popup_content, null);

        // set layout in PopupWindow
        popupWindow.setContentView(popupView);

        RecyclerView listView = (RecyclerView) popupView.findViewById(R.id.notificationListview);


        // The adapter shares notificationList, so the list and count label show the same items.
        NotificationsAdapter myAdapter = new NotificationsAdapter(this, R.layout.notification_item_list_view, notificationList);

        listView.setLayoutManager(new LinearLayoutManager(HomeActivity.this));
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setAdapter(myAdapter);
        // Stored in a field so later notifications can update the count while the popup is open.
        notiCount = (TextView) popupView.findViewById(R.id.notiCount);
        notificationCount(notiCount);

        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);


        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(anchorView);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing on dismiss acts as "mark all read": the next notificationIndicator call
                // hides the badge until a new notification arrives.
                notificationList.clear();
                notificationIndicator();
            }
        });

    }

    /**
     * Shows the badge when at least one notification is pending; it reads item1's action view,
     * which onCreateOptionsMenu creates.
     */
    private void notificationIndicator() {
        MenuItem item = this.item1;
        ArrayList<NotificationData> notificationList = this.notificationList;
        View badge = MenuItemCompat.getActionView(item).findViewById(R.id.badge_view);
        if (notificationList.size() > 0) {
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    private void notificationCount(TextView notiCount) {
        notiCount.setText(String.valueOf(notificationList.size()));
    }

    /**
     * HomeFragment receives the id as a string, so id 1 becomes "1"; notifications and chat become
     * the menu items.
     */
    public Fragment createFragment(int fragmentID) {
        Fragment homeFragment = HomeFragment.newInstance(fragmentID + "", "");
        menuManagerService.setUpMenuItems(R.id.notifications, R.id.chat);
        menuManagerService.updateMenu();
        return homeFragment;
    }

    @Override
    public void changeMenuItemsForHomeFragmentToGroupMembersFragment() {
        menuManagerService.setUpMenuItems(R.id.notifications, R.id.Search_item);
        mSearchView = (SearchView) menuManagerService.getMenu().findItem(R.id.Search_item).getActionView();
        mSearchView.setOnQueryTextListener(HomeActivity.this);
        mSearchView.setIconifiedByDefault(true);
        menuManagerService.updateMenu();
        mNavigationDrawerFragment.getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onHomeFragmentInteractionListener(ArrayList<String> groupMember) {
        this.groupMember = groupMember;
    }


    @Override
    public void onHomeFragmentInteractionListener(int position) {


        if (position == 2) //Group Home
        {
            searching.setVisibility(View.GONE);
            mNavigationDrawerFragment.toggleDrawerIcon(false, menuManagerService, mNavigationDrawerFragment);
            mNavigationDrawerFragment.getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            Fragment grouphomeFragment = new GroupHomeFragment();
            // The static HomeFragment instance and clicked group view supply the shared elements
            // for the transition.
            changeFragment(HomeFragment.sHomeFragment, grouphomeFragment, R.id.container, HomeFragment.sClickedGroupView);

        } else if (position == 3) {  //Group Search


            searching.setVisibility(View.GONE);
            appIcon.setVisibility(View.GONE);
            menuManagerService.setUpMenuItems(R.id.notifications);
            menuManagerService.updateMenu();

            mNavigationDrawerFragment.toggleDrawerIcon(true, menuManagerService, mNavigationDrawerFragment);

            mNavigationDrawerFragment.getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            // Group search slides up from the bottom and is added on the back stack, so Back
            // returns to home.
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.abc_slide_in_bottom, R.anim.abc_slide_in_bottom

                    , R.anim.abc_slide_out_bottom, R.anim.abc_slide_out_bottom).add(R.id.container, new GroupSearchFragment()).addToBackStack(null).commit();

        } else if (position == 9) {
            searching.setVisibility(View.GONE);

        } else if (position == 10) {
            Toast.makeText(HomeActivity.this, "10 done", Toast.LENGTH_LONG).show();
            appIcon.setVisibility(View.GONE);

            menuManagerService.setUpMenuItems();
            menuManagerService.updateMenu();
            searching.setVisibility(View.VISIBLE);
            searching.setGravity(Gravity.RIGHT);
            // Both typing and submitting forward the text to TabFragment_Teams.groupFilter.
            searching.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    TabFragment_Teams.groupFilter(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    TabFragment_Teams.groupFilter(newText);
                    return true;
                }
            });

        } else {
            // Shows a "Create Group" title and save button and clears the menu items before adding
            // the create-group fragment.
            searching.setVisibility(View.GONE);
            appIcon.setVisibility(View.GONE);
            appTitle.setVisibility(View.VISIBLE);
            save_btn.setVisibility(View.VISIBLE);
            appTitle.setText("Create Group");
            menuManagerService.setUpMenuItems();
            menuManagerService.updateMenu();

            mNavigationDrawerFragment.toggleDrawerIcon(false, menuManagerService, mNavigationDrawerFragment);

            mNavigationDrawerFragment.getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.abc_slide_in_bottom, R.anim.abc_slide_in_bottom

                    , R.anim.abc_slide_out_bottom, R.anim.abc_slide_out_bottom).add(R.id.container, new CreateGroupFragment()).addToBackStack(null).commit();
        }


    }

    /**
     * On Lollipop and later it replaces the container with shared elements for avatar, title and
     * circle, and nextFragment must be a GroupHomeFragment because it is cast. Earlier levels add
     * it with a plain open transition.
     */
    private void changeFragment(Fragment lastFragment,
                                Fragment nextFragment,
                                int resId,
                                View sharedView) {

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Transition changeTransform = TransitionInflater.from(this).
                    inflateTransition(R.transition.change_image_transform);
            Transition explodeTransform = TransitionInflater.from(this).
                    inflateTransition(android.R.transition.fade);

            // Setup exit transition on first fragment
            assignTransitionsToBothFragments(lastFragment, nextFragment, changeTransform, explodeTransform);


            // Add Fragment to FragmentManager
            View imgAvatar = sharedView.findViewById(R.id.imgAvatar);
            View grpTitle = sharedView.findViewById(R.id.groupTitleTextView);
            View circleView = sharedView.findViewById(R.id.circleView);
            // The names are given to the destination fragment before commit so it can tag its
            // matching views.
            storeTransitionNamesInTheEndFragment((GroupHomeFragment) nextFragment, imgAvatar, grpTitle, circleView);
            getSupportFragmentManager().beginTransaction().replace(resId, nextFragment)
                    .addToBackStack(null)
                    .addSharedElement(imgAvatar, imgAvatar.getTransitionName())
                    .addSharedElement(grpTitle, grpTitle.getTransitionName())
                    .addSharedElement(circleView, circleView.getTransitionName())
                    .commit();

        } else {
            getSupportFragmentManager().beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .add(R.id.container, nextFragment).addToBackStack(null).commit();
        }
    }

    /**
     * Passes each shared view's transition name to the group home fragment; below Lollipop nothing
     * is set.
     */
    private void storeTransitionNamesInTheEndFragment(GroupHomeFragment fragment, View imgAvatar, View grpTitle, View circleView) {
        //Use shared position transition names
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fragment.setmGroupImageID(imgAvatar.getTransitionName());
            fragment.setmGroupNameID(grpTitle.getTransitionName());
            fragment.setmGroupDefaultUserID(circleView.getTransitionName());
        }
    }


    /**
     * Overlap is turned off on both fragments so the fade and the shared-element change run one
     * after the other rather than together.
     */
    private void assignTransitionsToBothFragments(Fragment fragment, Fragment grouphomeFragment, Transition changeTransform, Transition explodeTransform) {
        // Set shared element transition on the first fragment
        fragment.setSharedElementReturnTransition(changeTransform);
        // setExitTransition will define what the first fragment do, when the second one appear
        fragment.setExitTransition(explodeTransform);
        fragment.setAllowEnterTransitionOverlap(false);
        fragment.setAllowReturnTransitionOverlap(false);

        // Set shared element transition on the last fragment
        grouphomeFragment.setSharedElementEnterTransition(changeTransform);
        // setExitTransition will define what the second fragment do, when it appears
        grouphomeFragment.setExitTransition(explodeTransform);
        grouphomeFragment.setAllowEnterTransitionOverlap(false);
        grouphomeFragment.setAllowReturnTransitionOverlap(false);

    }

    @Override
    public void onGroupHomeFragmentInteraction() {
        mNavigationDrawerFragment.toggleDrawerIcon(false, menuManagerService, mNavigationDrawerFragment);
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.in_from_right, R.anim.in_from_right, R.anim.out_from_left, R.anim.out_from_left)
                .add(R.id.container, TeamHomeFragment.newInstance("", "")).addToBackStack(null).commit();
        searching.setVisibility(View.GONE);
        appIcon.setVisibility(View.GONE);
        save_btn.setVisibility(View.GONE);
        appTitle.setVisibility(View.VISIBLE);
        appTitle.setText(EvsaRioApplication.getCurrectSubGroupData().getTitle());
        menuManagerService.setUpMenuItems(R.id.notifications, R.id.date_filter);
        menuManagerService.updateMenu();
    }

    @Override
    public void onGroupHomeFragmentIconChange() {
        if (menuManagerService != null) {
            menuManagerService.setUpMenuItems(R.id.chat, R.id.notifications);
            menuManagerService.updateMenu();
        }
    }

    @Override
    public void onSubGroupSearchFragmentInteration() {

        // The team search fragment slides up; the toolbar is reset only when the service exists.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.abc_slide_in_bottom, R.anim.abc_slide_in_bottom

                , R.anim.abc_slide_out_bottom, R.anim.abc_slide_out_bottom).add(R.id.container, new SearchSubGroupFragment()).addToBackStack(null).commit();
        if (menuManagerService != null) {
            appIcon.setVisibility(View.GONE);
            appTitle.setVisibility(View.VISIBLE);
            appTitle.setText("Team Search");
            mNavigationDrawerFragment.toggleDrawerIcon(false, menuManagerService, mNavigationDrawerFragment);
            menuManagerService.setUpMenuItems();
            menuManagerService.updateMenu();
        }
    }

    //After Close Group Member fragment this will be called
    @Override
    public void changeMenuItemsForGroupMembersFragmentToHomeFragment() {
        // Reverses changeMenuItemsForHomeFragmentToGroupMembersFragment: drawer icon back, drawer
        // unlocked, notifications and chat items.
        mNavigationDrawerFragment.toggleDrawerIcon(true, menuManagerService, mNavigationDrawerFragment);
        mNavigationDrawerFragment.getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        menuManagerService.setUpMenuItems(R.id.notifications, R.id.chat);
        menuManagerService.updateMenu();
    }

    @Override
    public void removeString() {
        tabBotString = null;
        tabChatString = null;
    }

    //Hide Keyboard from screen
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = this.getCurrentFocus();
        if (currentFocus != null) {
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        return true;
    }

    @Override
    public void onGroupMembersFragmentInteraction(String string) {
        getSupportFragmentManager().popBackStack();
        mNavigationDrawerFragment.toggleDrawerIcon(true, menuManagerService, mNavigationDrawerFragment);
        mNavigationDrawerFragment.getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        menuManagerService.setUpMenuItems(R.id.notifications, R.id.chat);
        menuManagerService.updateMenu();
    }


    @Override
    public void onCreateGroupFragmentInteraction() {
        getSupportFragmentManager().popBackStack();
        searching.setVisibility(View.GONE);
        appIcon.setVisibility(View.VISIBLE);
        save_btn.setVisibility(View.GONE);
        appTitle.setVisibility(View.GONE);
        mNavigationDrawerFragment.toggleDrawerIcon(true, menuManagerService, mNavigationDrawerFragment);
        menuManagerService.setUpMenuItems(R.id.notifications, R.id.chat);
        menuManagerService.updateMenu();
    }

    @Override
    public void onSearchGroupFragmentInteraction() {
        getSupportFragmentManager().popBackStack();
        menuManagerService.setUpMenuItems(R.id.notifications, R.id.chat);
        mNavigationDrawerFragment.toggleDrawerIcon(true, menuManagerService, mNavigationDrawerFragment);
        mNavigationDrawerFragment.getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        appIcon.setVisibility(View.VISIBLE);
        menuManagerService.updateMenu();
    }

    @Override
    public void onBackPressed() {

        // If the assistant panel is open, it is closed and its cover hidden, and the floating
        // buttons return.
        if (HomeFragment.isAssistantPanelshowing) {

            try {
                HomeFragment.isAssistantPanelshowing = false;
                getSupportFragmentManager().popBackStack();
                findViewById(R.id.cover).setVisibility(View.GONE);
                findViewById(R.id.assistant_panel).setVisibility(View.GONE);
                findViewById(R.id.fabLayout).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            mNavigationDrawerFragment.toggleDrawerIcon(false, menuManagerService, mNavigationDrawerFragment);
            searching.setVisibility(View.GONE);
            appIcon.setVisibility(View.VISIBLE);
            save_btn.setVisibility(View.GONE);
            appTitle.setVisibility(View.GONE);
            myMenu.findItem(R.id.Search_item).setEnabled(true);
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            mNavigationDrawerFragment.getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            mNavigationDrawerFragment.toggleDrawerIcon(true, menuManagerService, mNavigationDrawerFragment);
            searching.setVisibility(View.GONE);
            appIcon.setVisibility(View.VISIBLE);
            appTitle.setVisibility(View.GONE);
            save_btn.setVisibility(View.GONE);
            mNavigationDrawerFragment.closeDrawer();
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (!mNavigationDrawerFragment.isDrawerOpen() && !GroupMembersFragment.groupMembersFragmentDown) {
                moveTaskToBack(true);
            }
            if (!mNavigationDrawerFragment.isDrawerOpen() && GroupMembersFragment.groupMembersFragmentDown) {
                GroupMembersFragment.groupMembersFragment.moveUp2();
                GroupMembersFragment.groupMembersFragmentDown = false;
                isGroupMembersFragmentCloseMethodWasCalled = true;
            }
            mNavigationDrawerFragment.closeDrawer();
        }
        // The static ChatActivity flag absorbs one Back press and is then cleared.
        if (ChatActivity.channelPannelOpened) {

            ChatActivity.channelPannelOpened = false;

        } else if (!isGroupMembersFragmentCloseMethodWasCalled) {
            getSupportFragmentManager().popBackStack();
            menuManagerService.setUpMenuItems(R.id.notifications, R.id.chat);
            menuManagerService.updateMenu();

        }

        // Reset so the next Back press is judged afresh.
        isGroupMembersFragmentCloseMethodWasCalled = false;
    }


    @Override
    public void onFragmentInteraction() {

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return true;
    }


    @Override
    public void onSubGroupHomeFragmentInteraction() {

    }

    @Override
    public void onChatChannelListTabInteraction(String name) {

        Intent intent = new Intent(this, ChatActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
    }

    @Override
    public void ChangeChatTabListener(String string) {
        Util.successToast("Project created");

        View view = findViewById(android.R.id.content).getRootView();
        menuManagerService.setUpMenuItems(R.id.Search_item);
        menuManagerService.updateMenu();
        mNavigationDrawerFragment.toggleDrawerIcon(true, menuManagerService, mNavigationDrawerFragment);
        // Replaces the container with the project pager and adds it to the back stack, with only
        // search in the menu.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new ProjectViewPagerFragment()).addToBackStack(null).commit();
    }

    @Override
    public void ProjectMember() {
        getSupportFragmentManager().beginTransaction().add(R.id.container, new ProjectMemberFragment()).addToBackStack(null).commit();

    }

    /**
     * Takes Firebase offline, stops services and clears the stored user and static lists before
     * starting login and finishing this activity, so the new session starts empty.
     */
    public void logout() {
        DatabaseReference.goOffline();
        //-stop all services
        Util.stopServices();

        //-clear user object
        SharedPreferenceManager.getInstance().clearUser();
        stopService(new Intent(this, GeoService.class));
        stopService(new Intent(this, BeaconService.class));
        //- remove lists
        clearLists();
        //-go back to login
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
        this.finish();
    }

    /**
     * Empties static lists that outlive this activity; each may be null until its owner has filled
     * it.
     */
    public void clearLists() {
        if (MySearchGroupAdapter.groupValueArrayListBackUp != null)
            MySearchGroupAdapter.groupValueArrayListBackUp.clear();

        if (MySearchGroupAdapter.grData != null)
            MySearchGroupAdapter.grData.clear();
        if (MySearchGroupAdapter.groupRequestData != null)
            MySearchGroupAdapter.groupRequestData.clear();
        if (GroupService.userGroupMembershipData != null)
            GroupService.userGroupMembershipData.clear();
    }

    /**
     * Streams the picked image file to img/profile/<userID>.png, replacing any earlier upload for
     * the same user. The result is reported in a snackbar on v.
     */
    public void uploadFileToFileStorageMethod2(final View v, Uri fileUrl) throws FileNotFoundException {
        String absolutePath = getFilePath(fileUrl);
        File f = new File(absolutePath);
        FileInputStream inputStream = new FileInputStream(f);
        StorageReference firebaseReference = FirebaseStorage.getInstance().getReference();
        String firebaseReferenceURL = String.valueOf(firebaseReference);
        StorageReference storageReference = FirebaseStorage.getInstance().getReferenceFromUrl(firebaseReferenceURL);
        StorageReference folderReference = storageReference.child("img/profile");
        String userID = EvsaRioApplication.getUser_2().getUserID();
        StorageReference imageRefecence = folderReference.child(userID + ".png");
        UploadTask uploadtask = imageRefecence.putStream(inputStream);
        uploadtask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Snackbar.make(v, exception.getMessage() + "", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                Snackbar.make(v, "success uploadeing", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();


            }
        });

    }

    /**
     * DocumentsContract needs API 19; the media id is taken from the document id and looked up in
     * the external images table.
     */
    @TargetApi(19)
    private String getFilePath(Uri image) {
        String id = DocumentsContract.getDocumentId(image);
        // For a document id like "image:42", the part after the colon, "42", is used as the
        // MediaStore _ID.
        id = id.split(":")[1];
        String[] column = {MediaStore.Images.Media.DATA};
        String sel = MediaStore.Images.Media._ID + "=?";
        Cursor cursor = getApplicationContext().getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        column, sel, new String[]{id}, null);

        String filePath = "";

        int columnIndex = cursor.getColumnIndex(column[0]);

        // With no matching row the path stays empty, so the caller's File points at an empty path.
        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }

        cursor.close();
        return filePath;
    }

    /**
     * Uploads whatever the image view currently draws, read from its drawing cache, to the same
     * profile path as the stream upload.
     */
    public void uploadFileToFileStorage(final View v, ImageView imageViewForUpload) {
        StorageReference firebaseReference = FirebaseStorage.getInstance().getReference();
        String firebaseReferenceURL = String.valueOf(firebaseReference);
        StorageReference storageReference = FirebaseStorage.getInstance().getReferenceFromUrl(firebaseReferenceURL);
        imageViewForUpload.setDrawingCacheEnabled(true);
        imageViewForUpload.buildDrawingCache();
        Bitmap bitmap = imageViewForUpload.getDrawingCache();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] data = bos.toByteArray();
        StorageReference folderReference = storageReference.child("img/profile");
        String userID = EvsaRioApplication.getUser_2().getUserID();
        StorageReference imageRefecence = folderReference.child(userID + ".png");
        UploadTask uploadtask = imageRefecence.putBytes(data);
        uploadtask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Snackbar.make(v, exception.getMessage() + "", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                Snackbar.make(v, "success uploadeing", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();


            }
        });


    }


    /**
     * Fetches the profile image from the path the uploads write; failures only print a stack
     * trace.
     */
    public void downloadUserImage() {
        StorageReference firebaseReference = FirebaseStorage.getInstance().getReference();
        String firebaseReferenceURL = String.valueOf(firebaseReference);
        StorageReference storageReference = FirebaseStorage.getInstance().getReferenceFromUrl(firebaseReferenceURL);

        final String path = "img/profile/" + EvsaRioApplication.getUser_2().getUserID() + ".png";
        // 1048576 bytes is 1 MiB; larger files make the download fail instead of being fetched.
        storageReference.child(path).getBytes(1048576L).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);


            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                exception.printStackTrace();
            }
        });

    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnackbar(isConnected);
    }


    /**
     * Styles the shared snackbar on every call, then shows it when offline or dismisses it when
     * online, but only if it is showing.
     */
    private void showSnackbar(boolean isConnected) {

        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.parseColor("#CD5334"));

        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        snackbar.isShown();


        if (isConnected) {

            if (snackbar.isShown()) {
                snackbar.dismiss();
            }

        } else {
            snackbar.show();
        }
    }


    @Override
    public void onFragmentInteraction(UserListAdapter.User user) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("user-dm", user);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
    }

    @Override
    public void updateMenutForUserNotificationFragment() {
        menuManagerService.setUpMenuItems(R.id.Search_item, R.id.notifications);
        mNavigationDrawerFragment.toggleDrawerIcon(false, menuManagerService, mNavigationDrawerFragment);
        mNavigationDrawerFragment.getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void changetoolbariconsForProfileSettings() {

        menuManagerService.setUpMenuItems();
        searching.setVisibility(View.GONE);
        appIcon.setVisibility(View.GONE);
        appTitle.setVisibility(View.VISIBLE);
        save_btn.setVisibility(View.GONE);
        appTitle.setText("Personal Settings");
        mNavigationDrawerFragment.toggleDrawerIcon(false, menuManagerService, mNavigationDrawerFragment);
        mNavigationDrawerFragment.getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        menuManagerService.updateMenu();
    }

    @Override
    public void showCalender() {


    }

    @Override
    public void saveData(String id) {
        if (id != null) {
            tabChatString = id;
        }
    }

    @Override
    public void OnBotTabInteration(String id) {
        if (id != null) {
            tabBotString = id;
        }
    }

    @Override
    public void ChangeMenuIconsForNewMessageFragment(int when) {
        if (when == 1) {
            menuManagerService.setUpMenuItems(R.id.notifications);
            mNavigationDrawerFragment.toggleDrawerIcon(false, menuManagerService, mNavigationDrawerFragment);
            menuManagerService.updateMenu();
        } else if (when == 2) {
            menuManagerService.setUpMenuItems(R.id.Search_item, R.id.notifications);
            mNavigationDrawerFragment.toggleDrawerIcon(false, menuManagerService, mNavigationDrawerFragment);

            menuManagerService.updateMenu();
        }

    }

    @Override
    public void onDetachofChatHomeFragment() {

        menuManagerService.setUpMenuItems(R.id.chat, R.id.notifications);
        mNavigationDrawerFragment.toggleDrawerIcon(false, menuManagerService, mNavigationDrawerFragment);
        menuManagerService.updateMenu();
    }

    @Override
    public void onSearchGroupsFragmentbackPressed() {
        getSupportFragmentManager().popBackStack();
        menuManagerService.setUpMenuItems(R.id.notifications, R.id.chat);
        mNavigationDrawerFragment.toggleDrawerIcon(true, menuManagerService, mNavigationDrawerFragment);
        mNavigationDrawerFragment.getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        appIcon.setVisibility(View.VISIBLE);
        menuManagerService.updateMenu();
    }
}
