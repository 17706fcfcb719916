/*
 * Lists the other members of every group the signed-in user belongs to, reusing UserListAdapter's
 * row layout and binding. addEventListener walks from the user's group memberships to each group's
 * members and then to each member's user record. It adds those users and collects one name entry
 * for each group that has at least one other member. The latest instance is reachable through
 * getInstance until its activity is destroyed, and getmGroupNamesList exposes the collected group
 * names.
 */
package com.evsario.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.services.DataService;
import com.evsario.services.group.GroupService;
import com.evsario.services.listeners.Callback;
import com.evsario.services.listeners.ServiceError;
import com.evsario.services.listeners.ServiceListener;
import com.evsario.ui.home.group_search.MySearchGroupAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserGroupsMemberAdapter extends UserListAdapter {

    private static UserGroupsMemberAdapter OUR_INSTANCE;
    /**
     * Same list object passed to the superclass, used to test whether a loaded user is already
     * shown.
     */
    private ArrayList<com.evsario.models.User> mList;

    private LayoutInflater mLayoutInflater;
    private Activity mActivity;
    private final int mLayoutId;
    private String TAG = UserGroupsMemberAdapter.class.getSimpleName();
    /**
     * One entry per group that has at least one member besides the signed-in user, in the order
     * those members are first reported.
     */
    private ArrayList<MySearchGroupAdapter.GroupName> mGroupNamesList;


    public UserGroupsMemberAdapter(Activity mContext, ArrayList<com.evsario.models.User> Users) {
        // Binds to the user-group membership reference from FirebaseHandler and uses the chat user
        // row layout, which is also stored below as mLayoutId.
        super(FirebaseHandler.getInstance().getUserGroupMembershipRef(), mContext, R.layout.chat_activity_user_list_item, Users);
        this.mContext = mContext;
        mList = Users;
        mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayoutId = R.layout.chat_activity_user_list_item;
        mGroupNamesList = new ArrayList<>();

        // Static handle to the most recently constructed instance, returned by getInstance().
        // Cleared when the activity that built it is destroyed.
        OUR_INSTANCE = this;
        clearInstanceOnDestroy(mContext);

    }


    public static UserGroupsMemberAdapter getInstance(){
        return OUR_INSTANCE;
    }

    /**
     * The callbacks are registered on the Application, so they fire for every activity; the owner
     * check limits the work to the activity that built this adapter. The handle is cleared only if
     * it still points at this adapter, so a newer adapter built elsewhere keeps its handle. The
     * callback unregisters itself, so it runs once.
     */
    private void clearInstanceOnDestroy(final Activity owner) {
        owner.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity == owner) {
                    if (OUR_INSTANCE == UserGroupsMemberAdapter.this) {
                        OUR_INSTANCE = null;
                    }
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    @Override
    protected void populateView(View view, com.evsario.models.User user) {
        super.populateView(view, user);

    }

    @Override
    public void addEventListener() {

            // Nothing is loaded when no user is signed in.
            if (EvsaRioApplication.getUser_2() != null) {
            final String userID = EvsaRioApplication.getUser_2().getUserID();

            GroupService.getUserGroupMembership(userID, new ServiceListener<String>() {

                // Shared by all success calls of this listener and keyed by group ID. Each entry
                // starts with the group ID as its name and is renamed in place when the title
                // arrives, so the same object already in mGroupNamesList shows the title too.
                Map<String, MySearchGroupAdapter.GroupName> groupName = new HashMap<>();

                @Override
                public void success(final String groupID) {
                    groupName.put(groupID,(new MySearchGroupAdapter.GroupName(groupID, groupID,groupID)));
                    // The title arrives asynchronously and may come before or after the entry is
                    // added to mGroupNamesList; an error leaves the group ID as the name.
                    GroupService.getGroupTitle(groupID, new ServiceListener<String>() {
                        @Override
                        public void success(String s) {
                            groupName.get(groupID).setName(s);
                        }

                        @Override
                        public void error(ServiceError error) {

                        }
                    });


                    GroupService.getGroupUserMembership(groupID, new ServiceListener<String>() {
                        // One flag per group's member listener, so only the first other member
                        // reported for a group adds that group's name entry.
                        boolean first = true;

                        @Override
                        public void success(final String s) {
                            // The signed-in user is skipped, so a group whose only member is that
                            // user adds no users and no name entry.
                            if (userID.compareTo(s) != 0) {
                                GroupService.getUserForAdapter(s, groupID, new ServiceListener<com.evsario.models.User>() {

                                    @Override
                                    public void success(com.evsario.models.User user) {
                                        DataService.getInstance().getPresence(user.getUserID());
                                        // A user already in mList is not added again.
                                        if (!mList.contains(user)) {
                                            add(user);
                                        }
                                    }

                                    @Override
                                    public void error(ServiceError error) {

                                    }

                                }, new Callback() {
                                    @Override
                                    public void callback() {
                                        // Runs after getUserForAdapter finishes, redrawing the
                                        // rows so newly added users appear.
                                        notifyDataSetChanged();
                                    }
                                });
                                if (first) {

                                    first = false;
                                    mGroupNamesList.add(groupName.get(groupID));
                                }
                            }


                        }

                        @Override
                        public void error(ServiceError error) {

                        }
                    });
                }

                @Override
                public void error(ServiceError error) {

                }
            });
        }


    }


    @Override
    protected View.OnClickListener getClickListener(com.evsario.models.User model) {
        return super.getClickListener(model);
    }


    @Override
    public void add(com.evsario.models.User object) {
        super.add(object);
    }

    public ArrayList<MySearchGroupAdapter.GroupName> getmGroupNamesList() {
        return mGroupNamesList;
    }
}
