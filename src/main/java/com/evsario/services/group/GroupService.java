/*
 * Reads and writes the realtime database data behind groups and their subgroups: membership kept
 * on both a by-group and a by-user index, join requests, policies, check-ins, and group and
 * subgroup activity streams. It feeds that data to adapters and ServiceListener callbacks. Writes
 * are built as maps from slash-joined paths (a reference's key followed by ids) to values and sent
 * in one updateChildren call on the root, so each call's paths land together; a null value deletes
 * its path and ServerValue.TIMESTAMP becomes the server's time. Where one write must follow
 * another, getCompletionListener chains them so the second goes out only after the first
 * succeeded. Reads attach listeners, most of them persistent, that push each change into adapters,
 * the shared static list and map, or callbacks; this class removes none of them.
 */
package com.evsario.services.group;

import android.util.Log;
import android.view.View;

import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.firebase.ChildEventListenerAdapter;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.models.Group;
import com.evsario.models.MemberData;
import com.evsario.models.ModelforPuller;
import com.evsario.models.SubGroup;
import com.evsario.models.SubGroupBaseForPuller;
import com.evsario.models.User;
import com.evsario.services.listeners.Callback;
import com.evsario.services.listeners.ServiceError;
import com.evsario.services.listeners.ServiceListener;
import com.evsario.ui.ExpandableListViewAdapterforPuller;
import com.evsario.ui.GroupMemberAdapter;
import com.evsario.ui.SubGroupMemberAdapter;
import com.evsario.ui.fragments.GroupRequestFragment;
import com.evsario.ui.fragments.SubgroupRequestFragment;
import com.evsario.ui.home.HomeFragmentCardAdapter;
import com.evsario.ui.home.group_search.MySearchGroupAdapter;
import com.evsario.utils.GsonUtils;
import com.evsario.utils.Util;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the cached list and map below are shared by every caller in the
 * process. Every path is built from a reference's getKey(), which is only its last segment, joined
 * with ids by slashes, and then resolved against the root. These paths therefore only point where
 * intended while those references sit directly under the root.
 */
public class GroupService {
    private static final String TAG = "GroupService";
    /**
     * Holds one GroupName record per group in which the signed-in user has a membership type of 0
     * or more. addGroupAdapter keeps it keyed by group id: it replaces a record when the group
     * node changes and drops it when the membership leaves the query. getUserGroupMembershipData
     * hands out this same list object, so callers see later changes.
     */
    public static ArrayList<MySearchGroupAdapter.GroupName> userGroupMembershipData = new ArrayList<>();
    private static int x = 0;
    private static boolean groupExists;
    /**
     * Maps a subgroup id to the ids of that subgroup's members. getGroupUsers fills it for the
     * signed-in user's subgroups across every group loaded by addGroupAdapter. The same map object
     * is passed to EvsaRioApplication on every change.
     */
    private static HashMap<String, ArrayList<String>> usersIdsWithSubGroupIds = new HashMap<>();
    private static HashMap<String, ModelforPuller> userModelDatawithIds = new HashMap<>();
    /**
     * Overwritten by assignSubGroupMemberShipType for each member entry, so it holds only the path
     * built most recently there.
     */
    private static String SubGroupMemberShipPath;
    /**
     * Reassigned by performUserDeletionFromGroup for each subgroup it walks; only the last
     * subgroup's reference remains afterwards.
     */
    static DatabaseReference subgroupMembersReference;
    private static String userPoliciesRef;

    /**
     * Keeps adapter in step with the groups the signed-in user belongs to, and does nothing when
     * no user is signed in. The query orders the user's membership records by membership-type and
     * starts at 0, so a group where the user's type is -1 is left out. If the type later changes
     * to -1, the record leaves the query range and onChildRemoved runs for it.
     */
    public static void addGroupAdapter(HomeFragmentCardAdapter adapter) {
        if (EvsaRioApplication.getUser_2() != null) {
            FirebaseHandler.getInstance().getUserGroupMembershipRef().child(EvsaRioApplication.getUser_2().getUserID())
                    .orderByChild("membership-type")
                    .startAt(0)
                    .addChildEventListener(new ChildEventListenerAdapter() {
                        @Override
                        public void onChildAdded(final DataSnapshot snap, String prevKey) {
                            // This value listener stays attached. The body runs on the first load
                            // and again on every later change to the group node; the adapter
                            // replaces the group's card and userGroupMembershipData its record.
                            FirebaseHandler.getInstance().getGroupsRef().child(snap.getKey()).addValueEventListener(new ValueEventListener() {
                                // The flag belongs to this one listener instance, and there is one
                                // instance per group. Each group therefore has its own first-load
                                // state.
                                boolean loaded;

                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // A group node that has been deleted arrives with a null value
                                    // and is ignored here. Its card only goes away through
                                    // onChildRemoved below.
                                    if (dataSnapshot.getValue() != null) {
                                        //access group info
                                        Group group = GsonUtils.fromJSON(new Gson().toJson(dataSnapshot.getValue()), Group.class);
                                        group.setGroupId(dataSnapshot.getKey());
                                        // Starts caching who belongs to the signed-in user's
                                        // subgroups of this group, once; see getGroupUsers.
                                        if (!loaded)
                                            getGroupUsers(dataSnapshot.getKey());
                                        loaded = true;


                                        // adapter.add runs on every change of the group node, not
                                        // only on the first load.
                                        adapter.add(group);
                                        adapter.notifyDataSetChanged();
                                        MySearchGroupAdapter.GroupName groupNameRecord = new MySearchGroupAdapter.GroupName(group.getTitle(), dataSnapshot.getKey(), group.getAddress());
                                        // Removes this group's earlier record before the new one
                                        // is appended, so each key appears at most once; for
                                        // example, [A, B] after an update of A becomes [B, A'].
                                        // Breaking right after remove keeps the for-each from
                                        // calling the iterator again, which would throw
                                        // ConcurrentModificationException.
                                        for (MySearchGroupAdapter.GroupName temp : userGroupMembershipData) {
                                            if (temp.equalsByKey(dataSnapshot.getKey())) {
                                                userGroupMembershipData.remove(temp);
                                                break;
                                            }
                                        }
                                        userGroupMembershipData.add(groupNameRecord);
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });

                        }

                        @Override
                        public void onChildRemoved(DataSnapshot dataSnapshot) {
                            // Runs when the membership record is deleted or its type drops below
                            // 0. The adapter is told by key first, then the matching list record
                            // is removed. The return right after remove avoids the same iterator
                            // exception as above.
                            if (dataSnapshot != null) {
                                String keyToRemove = dataSnapshot.getKey();
                                adapter.remove(dataSnapshot.getKey());
                                for (MySearchGroupAdapter.GroupName temp : userGroupMembershipData) {
                                    if (temp.equalsByKey(keyToRemove)) {
                                        userGroupMembershipData.remove(temp);
                                        return;
                                    }
                                }
                            }

                        }
                    });
        }
    }

    /**
     * Reads once which subgroups of groupKeykey the signed-in user belongs to, then attaches a
     * persistent listener to each of those subgroups' member lists. Because the first read is
     * single, subgroups the user joins after it are not followed by this call. A signed-in user is
     * required.
     */
    private static ArrayList<String> getGroupUsers(final String groupKeykey) {
        final ArrayList<String> subGroupsIds = new ArrayList<>();
        FirebaseHandler.getInstance().getUserSubGroupMembershipRef().child(EvsaRioApplication.getUser_2().getUserID()).child(groupKeykey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    // Each child key here is a subgroup id; the value stored under it is not read.
                    for (DataSnapshot subGroupkey : dataSnapshot.getChildren()) {
                        FirebaseHandler.getInstance().getSubGroupMemberRef().child(groupKeykey).child(subGroupkey.getKey()).addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                ArrayList<String> userIds = new ArrayList<>();
                                // Member ids are the child keys of the subgroup member node. Their
                                // values, such as type and timestamp, are not kept.
                                for (DataSnapshot usersId : dataSnapshot.getChildren()) {
                                    userIds.add(usersId.getKey());
                                }
                                // Each snapshot replaces the stored member list for the subgroup,
                                // so members who join or leave are reflected.
                                usersIdsWithSubGroupIds.put(dataSnapshot.getKey(), userIds);
                                // Hands over the whole shared map, not just this subgroup's entry,
                                // each time any followed subgroup changes.
                                EvsaRioApplication.setSubGroupMemebers(usersIdsWithSubGroupIds);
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
        return subGroupsIds;
    }

    /**
     * Calls listener.success once for every member id already under the group, then once for each
     * member added later. Changes and removals are not reported, and the listener stays attached.
     */
    public static void getGroupMemberShipForGroup(String groupId, final ServiceListener<String> listener) {
        FirebaseHandler.getInstance().getGroupMemberRef().child(groupId).addChildEventListener(new ChildEventListenerAdapter() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                String userId = dataSnapshot.getKey();
                listener.success(userId);

            }
        });
    }

    /**
     * Watches the user's single current check-in record and reports only changes of state for
     * groupID. checkinFlag starts false, so the first report is always true. For example,
     * snapshots of type 1, 1, 2, 1 for this group give success(true), nothing, success(false),
     * success(true). A record for another group returns early and leaves the flag as it was.
     */
    public static void getCheckinForUser(String userId, final String groupID, final ServiceListener<Boolean> listener) {

        FirebaseHandler.getInstance().getSubgroupCheckInCurrentByUserRef().child(userId).addValueEventListener(new ValueEventListener() {
            boolean checkinFlag;

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // No check-in record at all produces no report.
                if (snapshot.getValue() == null) return;
                Map hashMap = (Map) snapshot.getValue();
                // Joining with "" lets both a stored number 1 and a string "1" parse. A missing
                // type becomes the text "null" and makes parseInt throw NumberFormatException.
                int type = Integer.parseInt("" + hashMap.get("type"));
                String checkinGroupID = (String) hashMap.get("groupID");
                // The comparison is made on the caller's groupID, so a record without a groupID
                // simply counts as another group.
                if (!groupID.equals(checkinGroupID)) return;
                if (type == 1 && checkinFlag == false) {
                    checkinFlag = true;
                    listener.success(checkinFlag);
                } else if (type != 1 && checkinFlag == true) {
                    checkinFlag = false;
                    listener.success(checkinFlag);
                }
            }


            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Attaches a persistent listener to the user's profile-image field. success runs with the URL
     * on the first load and on every later change, and a missing image produces no call. The cast
     * requires the stored value to be a string.
     */
    public static void getUserProfileImegeUrl(String id, final ServiceListener<String> listsner) {
        FirebaseHandler.getInstance().getUsersRef().child(id).child("profile-image").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    String profImgurl = (String) dataSnapshot.getValue();
                    listsner.success(profImgurl);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Returns the live list that addGroupAdapter maintains, not a copy.
     */
    public static ArrayList<MySearchGroupAdapter.GroupName> getUserGroupMembershipData() {
        return userGroupMembershipData;
    }

    /**
     * Cancels the user's join request by deleting it from both the group-side and user-side
     * request nodes and appending a group activity entry. All three go out in one updateChildren
     * call, so they land together. On success listener.success(null) runs and a database error
     * goes to listener.error. Without connectivity only a toast is shown and the listener gets no
     * call.
     */
    public static void cancleReq(MySearchGroupAdapter.GroupName groupName, String s, String membershipNo, User user, ServiceListener listener) {

        Map<String, Object> groupCreationData = new HashMap<String, Object>();
        Map<String, Object> timestampJoined = new HashMap<String, Object>();
        Map<String, Object> activityLog = new HashMap<String, Object>();
        Map<String, Object> deleteChild = new HashMap<String, Object>();

        // The group side is keyed group id then user id, and the user side user id then group id.
        // Both must be removed for the request to vanish from either view.
        String groupPathn = FirebaseHandler.getInstance().getGroupMembershipRequestsRef().getKey() + "/" + groupName.getKey() + "/" + user.getUserID();
        String groupPathnRequestByUser = FirebaseHandler.getInstance().getGroupMembershipRequestsByUserRef().getKey() + "/" + user.getUserID() + "/" + groupName.getKey();
        // push() on the stream reference only makes a unique, time-ordered key on the device.
        // Nothing is written at that location until the update below carries the entry there.
        String activityStreamPath = FirebaseHandler.getInstance().getGroupActivityStreamRef().getKey() + "/" + groupName.getKey() + "/" + FirebaseHandler.getInstance().getGroupActivityStreamRef().push().getKey();

        // ServerValue.TIMESTAMP is a marker that the server replaces with its own clock in
        // milliseconds when the write is applied.
        timestampJoined.put("timestamp", ServerValue.TIMESTAMP);

        Map<String, Object> actorMap = new HashMap<String, Object>();
        actorMap.put("displayName", user.getFirstName());
        actorMap.put("email", user.getEmail());
        actorMap.put("id", user.getUserID());
        actorMap.put("profile-image", user.getProfileImg());
        actorMap.put("type", "user");

        activityLog.put("actor", actorMap);
        activityLog.put("displayName", user.getFirstName() + " " + user.getLastName() + " cancelled team join request of " + groupName.getName());
        Map<String, Object> targetMap = new HashMap<String, Object>();
        actorMap.put("displayName", user.getFirstName());
        actorMap.put("email", user.getEmail());
        actorMap.put("id", user.getUserID());
        actorMap.put("type", "user");
        activityLog.put("language", "en");
        activityLog.put("published", ServerValue.TIMESTAMP);
        activityLog.put("verb", "group-join");

        groupCreationData.put("membershipNo", membershipNo);
        groupCreationData.put("message", s);
        groupCreationData.put("timestamp", ServerValue.TIMESTAMP);
        // A null value in an updateChildren map deletes the data at that path.
        deleteChild.put(groupPathn, null);
        deleteChild.put(groupPathnRequestByUser, null);
        deleteChild.put(activityStreamPath, activityLog);
        if (EvsaRioApplication.checkConectivity(EvsaRioApplication.getContext())) {
            FirebaseHandler.getInstance().getRootFirebaseRef().updateChildren(deleteChild, getCompletionListener(listener,
                    new Callback() {
                        @Override
                        public void callback() {
                            listener.success(null);
                        }
                    }
            ));
        } else
            Util.failureToast("no connectivity");
    }

    /**
     * Sends a join request in two steps: first the request records on both request nodes, then,
     * only if that write succeeded, the group activity entry. listener.success(null) runs after
     * both have succeeded, and a failure at either step reaches listener.error through
     * getCompletionListener. Without connectivity only a toast is shown.
     */
    public static void requestForGroup(MySearchGroupAdapter.GroupName groupName, String s, String membershipNo, User user, ServiceListener listener) {
        Map<String, Object> groupCreationData = new HashMap<String, Object>();
        Map<String, Object> timestampJoined = new HashMap<String, Object>();
        Map<String, Object> activityLog = new HashMap<String, Object>();
        Map<String, Object> activityAuditLog;


        // The group-side record carries membershipNo, the message and a server timestamp. The
        // user-side record carries only a timestamp.
        String groupPathn = FirebaseHandler.getInstance().getGroupMembershipRequestsRef().getKey() + "/" + groupName.getKey() + "/" + user.getUserID();
        String groupPathnRequestByUser = FirebaseHandler.getInstance().getGroupMembershipRequestsByUserRef().getKey() + "/" + user.getUserID() + "/" + groupName.getKey();
        String activityStreamPath = FirebaseHandler.getInstance().getGroupActivityStreamRef().getKey() + "/" + groupName.getKey() + "/" + FirebaseHandler.getInstance().getGroupActivityStreamRef().push().getKey();

        timestampJoined.put("timestamp", ServerValue.TIMESTAMP);

        Map<String, Object> actorMap = new HashMap<String, Object>();
        actorMap.put("displayName", user.getFirstName());
        actorMap.put("email", user.getEmail());
        actorMap.put("id", user.getUserID());
        actorMap.put("profile-image", user.getProfileImg());
        actorMap.put("type", "user");

        activityLog.put("actor", actorMap);
        activityLog.put("displayName", user.getFirstName() + " " + user.getLastName() + " requested to join" + groupName.getName());
        Map<String, Object> targetMap = new HashMap<String, Object>();
        actorMap.put("displayName", user.getFirstName());
        actorMap.put("email", user.getEmail());
        actorMap.put("id", user.getUserID());
        actorMap.put("type", "user");
        activityLog.put("language", "en");
        activityLog.put("published", ServerValue.TIMESTAMP);
        activityLog.put("verb", "group-join");

        groupCreationData.put("membershipNo", membershipNo);
        groupCreationData.put("message", s);
        groupCreationData.put("timestamp", ServerValue.TIMESTAMP);
        timestampJoined.put("timestamp", ServerValue.TIMESTAMP);
        Map<String, Object> childRequest = new HashMap<String, Object>();
        childRequest.put(groupPathn, groupCreationData);
        childRequest.put(groupPathnRequestByUser, timestampJoined);
        activityAuditLog = new HashMap<String, Object>();
        activityAuditLog.put(activityStreamPath, activityLog);
        if (EvsaRioApplication.checkConectivity(EvsaRioApplication.getContext())) {
            // The activity write is nested in the first write's callback, so no activity entry is
            // written for a request that failed to save.
            FirebaseHandler.getInstance().getRootFirebaseRef().updateChildren(childRequest, getCompletionListener(listener, new Callback() {
                @Override
                public void callback() {
                    FirebaseHandler.getInstance().getRootFirebaseRef().updateChildren(activityAuditLog, getCompletionListener(listener,
                            new Callback() {
                                @Override
                                public void callback() {
                                    listener.success(null);
                                }
                            })
                    );
                }
            }));
        } else Util.failureToast("no connectivity");
    }

    /**
     * Writes a group's full record and its name index, then a group activity entry. When
     * isUpdatemdoe is true, createdBy is also written with membership type 1 on both the
     * user-group and group-member indexes, and the entry says "created" with verb group-creation.
     * When false, only the group data is rewritten and the entry says "updated" with verb
     * group-updated. A JSONException from serializing the group reaches the caller before anything
     * is sent.
     */
    public static void createGroup(final boolean isUpdatemdoe, final String groupID, final User createdBy, Group group, final ServiceListener listener) throws JSONException {
        // One TIMESTAMP marker map is shared by the membership, the record and the log; the server
        // resolves each occurrence when it applies the write.
        final Map timestamp = ServerValue.TIMESTAMP;
        Map<String, Object> groupData = new HashMap<>();
        Map<String, Object> activityLog = new HashMap<String, Object>();
        final Map<String, Object> updateMap = new HashMap<>();
        final Map<String, Object> activityFeedUpdateMap = new HashMap<>();
        groupData.put("title", group.getTitle());
        // group.getLogoImage() must not be null here.
        groupData.put("groupImgUrl", group.getLogoImage().getUrl());
        groupData.put("ownerImgUrl", group.getGroupOwnerImageUrl());
        groupData.put("address-title", group.getPhysicalLocation());
        // groupPath receives the whole serialized Group, while groupNamePath receives only the
        // title, the two image URLs and address-title.
        final String groupPath = FirebaseHandler.getInstance().getGroupsRef().getKey() + "/" + groupID;
        final String groupNamePath = FirebaseHandler.getInstance().getGroupsNamesRef().getKey() + "/" + groupID;
        if (isUpdatemdoe) {
            String userGroupMembershipPath = FirebaseHandler.getInstance().getUserGroupMembershipRef().getKey() + "/" + createdBy.getUserID() + "/" + groupID;
            String groupMemberPath = FirebaseHandler.getInstance().getGroupMemberRef().getKey() + "/" + groupID + "/" + createdBy.getUserID();
            // The same map is written to both membership paths, so the by-user and by-group
            // indexes hold equal values.
            HashMap membershipMap = new HashMap<String, String>();
            membershipMap.put("timestamp", timestamp);
            membershipMap.put("membership-type", 1);
            updateMap.put(userGroupMembershipPath, membershipMap);
            updateMap.put(groupMemberPath, membershipMap);
        }
        // The push key is made from the group's child reference, but only the key is used; it is
        // appended to the stream key and the group id.
        String activityAuditLog = FirebaseHandler.getInstance().getGroupActivityStreamRef().getKey() + "/" + groupID + "/" + FirebaseHandler.getInstance().getGroupActivityStreamRef().child(groupID).push().getKey();

        Map<String, Object> actorMap = new HashMap<String, Object>();
        actorMap.put("displayName", createdBy.getFirstName());
        actorMap.put("email", createdBy.getEmail());
        actorMap.put("id", createdBy.getUserID());
        actorMap.put("profile-image", EvsaRioApplication.getUser_2().getProfileImg());
        actorMap.put("type", "user");

        activityLog.put("actor", actorMap);
        if (isUpdatemdoe) {
            activityLog.put("displayName", createdBy.getFirstName() + " " + createdBy.getLastName() + " created " + group.getTitle());
            activityLog.put("verb", "group-creation");
        } else {
            activityLog.put("displayName", createdBy.getFirstName() + " " + createdBy.getLastName() + " updated " + group.getTitle());
            activityLog.put("verb", "group-updated");
        }
        activityLog.put("language", "en");
        activityLog.put("published", timestamp);
        activityFeedUpdateMap.put(activityAuditLog, activityLog);
        // The Group is turned into JSON and then into a Map, so updateChildren stores its fields
        // as separate children. The server timestamp is added on top.
        Map<String, Object> maper = GsonUtils.getMaperToMap(GsonUtils.toJSON(group));
        maper.put("timestamp", timestamp);
        updateMap.put(groupPath, maper);
        updateMap.put(groupNamePath, groupData);
        if (isUpdatemdoe) {
            // case for newly created Group
            if (EvsaRioApplication.checkConectivity(EvsaRioApplication.getContext())) {
                // On this branch listener.success(null) runs only after both the group write and
                // the activity write have succeeded.
                FirebaseHandler.getInstance().getRootFirebaseRef().updateChildren(updateMap, getCompletionListener(listener, new Callback() {
                    @Override
                    public void callback() {
                        // create actvty log for newly created group
                        if (EvsaRioApplication.checkConectivity(EvsaRioApplication.getContext()))
                            FirebaseHandler.getInstance().getRootFirebaseRef().updateChildren(activityFeedUpdateMap, getCompletionListener(listener, new Callback() {
                                @Override
                                public void callback() {
                                    listener.success(null);
                                }
                            }));
                    }
                }));
            } else listener.error(new ServiceError("no connectivity"));

        } else if (!isUpdatemdoe) {
            //case for updated Group
            if (EvsaRioApplication.checkConectivity(EvsaRioApplication.getContext())) {
                // On this branch the writes go out in the same order, but the completion listeners
                // are written inline and success receives updateMap, the map that was just
                // written.
                FirebaseHandler.getInstance().getRootFirebaseRef().updateChildren(updateMap, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        if (databaseError != null) {
                            listener.error(new ServiceError(databaseError.getMessage(), databaseError.toException()));
                            return;
                        }
                        if (EvsaRioApplication.checkConectivity(EvsaRioApplication.getContext()))
                            FirebaseHandler.getInstance().getRootFirebaseRef().updateChildren(activityFeedUpdateMap, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    if (databaseError != null)
                                        listener.error(new ServiceError(databaseError.getMessage(), databaseError.toException()));
                                    else
                                        listener.success(updateMap);
                                }
                            });

                    }
                });
            } else listener.error(new ServiceError("no connectivity"));
        } else listener.error(new ServiceError("no connectivity"));

    }

    /**
     * Applies each MemberData entry's role in subGroupID as a write of its own. An entry that is
     * neither member nor admin is removed from both subgroup member indexes and loses its policy
     * entry; a member gets type 3; an admin gets type 2. Since each entry has its own
     * updateChildren call, listener.success or error can run once per entry, and the writes may
     * finish in any order. Member writes wait for a read of the subgroup's policy first.
     */
    public static void assignSubGroupMemberShipType(ArrayList<MemberData> senderSideMemberdataArray, String subGroupID, final String groupID, final ServiceListener listener) {

        // swaping of initialy existing Member od subgroup for updation of subgroup intent.
        for (int i = 0; i < senderSideMemberdataArray.size(); i++) {
            // The last index has no right-hand neighbour, so it is skipped.
            if (i == senderSideMemberdataArray.size() - 1)
                continue;
            // One left-to-right pass moves an entry with isMember true one place right past a
            // following entry without it, and the same entry can move again on the next step. With
            // M for member and N otherwise, [M, N, N] becomes [N, N, M] and [M, M, N] becomes [M,
            // N, M].
            if (senderSideMemberdataArray.get(i).isMember()) {
                if (!senderSideMemberdataArray.get(i + 1).isMember())
                    Collections.swap(senderSideMemberdataArray, i, i + 1);
            }
        }
        final String memberRef = FirebaseHandler.getInstance().getUserSubGroupMembershipRef().getKey();
        final String userRef = FirebaseHandler.getInstance().getSubGroupMemberRef().getKey();
        // These two template maps, type 3 and type 2 each with a server timestamp, are shared by
        // the writes of every entry.
        HashMap translatorForMember = new HashMap<String, Object>();
        setMembershipData(translatorForMember, 3);
        final HashMap translatorForAdmin = new HashMap<String, Object>();
        setMembershipData(translatorForAdmin, 2);
        for (int i = 0; i < senderSideMemberdataArray.size(); i++) {
            // One map per user: the member write below is sent later, from a callback.
            final Map<String, Object> data = new HashMap<String, Object>();
            if (!senderSideMemberdataArray.get(i).isMember() && !senderSideMemberdataArray.get(i).isAdmin()) {
                String delatmemberMemberShipPath = memberRef + "/" + senderSideMemberdataArray.get(i).getKey() + "/" + groupID + "/" + subGroupID;
                String deletmemberPath = userRef + "/" + groupID + "/" + subGroupID + "/" + senderSideMemberdataArray.get(i).getKey();
                // The policy path uses the app's current group id rather than groupID, so the two
                // must name the same group.
                String userPolicyRef = FirebaseHandler.getInstance().getUserPolicyRef().getKey() + "/" + senderSideMemberdataArray.get(i).getKey() + "/" + EvsaRioApplication.getCurrentGroup().getGroupId() + "/" + subGroupID;

                data.put(delatmemberMemberShipPath, null);
                data.put(deletmemberPath, null);
                data.put(userPolicyRef, null);
                FirebaseHandler.getInstance().getRootFirebaseRef().updateChildren(data, getCompletionListener(listener, new Callback() {
                            @Override
                            public void callback() {
                                Util.successToast("process Successfull");
                                listener.success(null);
                            }
                        }

                ));
            } else {
                if (senderSideMemberdataArray.get(i).isMember()) {
                    String memberMemberShipPath = memberRef + "/" + senderSideMemberdataArray.get(i).getKey() + "/" + groupID + "/" + subGroupID;
                    SubGroupMemberShipPath = userRef + "/" + groupID + "/" + subGroupID + "/" + senderSideMemberdataArray.get(i).getKey();

                    data.put(memberMemberShipPath, translatorForMember);
                    data.put(SubGroupMemberShipPath, translatorForMember);

                    // finalI lets the callback read this entry after the loop has moved on. The
                    // list must not change before the read answers.
                    final int finalI = i;
                    // Reads the subgroup's policy record once. The membership write for this entry
                    // is sent only from inside the callback, after the read answers.
                    DatabaseReference databaseReference = FirebaseHandler.getInstance().getSubgroupPoliciesRef().child(EvsaRioApplication.getCurrentGroup().getGroupId()).child(subGroupID);
                    ValueEventListener valueEventListener;
                    valueEventListener = new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot != null) {
                                // When hasPolicy is true, a user policy entry with the policy id
                                // and title joins the same write as the membership. When hasPolicy
                                // is false or missing, only the membership is written. If the read
                                // is cancelled, only a message is printed and nothing is written
                                // for this entry.
                                if (dataSnapshot.hasChild("hasPolicy")) {
                                    // parseBoolean on the text accepts a boolean true or the
                                    // string "true"; any other value counts as false.
                                    boolean hasChildPolicies = Boolean.parseBoolean(dataSnapshot.child("hasPolicy").getValue().toString());
                                    if (hasChildPolicies) {
                                        String userPoliciesRef = FirebaseHandler.getInstance().getUserPolicyRef().getKey() + "/" + senderSideMemberdataArray.get(finalI).getKey() + "/" + EvsaRioApplication.getCurrentGroup().getGroupId()
                                                + "/" + subGroupID;

                                        // policyID and policy-title must exist once hasPolicy is
                                        // true, or getValue() returns null here.
                                        String policyId = dataSnapshot.child("policyID").getValue().toString();
                                        String policyTitle = dataSnapshot.child("policy-title").getValue().toString();
                                        updateUserPoliciesNode(data, policyId, userPoliciesRef, policyTitle, true);
                                        FirebaseHandler.getInstance().getRootFirebaseRef().updateChildren(data, getCompletionListener(listener, new Callback() {
                                            @Override
                                            public void callback() {
                                                Util.successToast("Made member successfully");
                                                listener.success(null);
                                            }
                                        }));
                                    } else
                                        FirebaseHandler.getInstance().getRootFirebaseRef().updateChildren(data, getCompletionListener(listener, new Callback() {
                                            @Override
                                            public void callback() {
                                                Util.successToast("Made member successfully");
                                                listener.success(null);
                                            }
                                        }));
                                } else
                                    FirebaseHandler.getInstance().getRootFirebaseRef().updateChildren(data, getCompletionListener(listener, new Callback() {
                                        @Override
                                        public void callback() {
                                            Util.successToast("Made member successfully");
                                            listener.success(null);
                                        }
                                    }));
                            } else {
                                FirebaseHandler.getInstance().getRootFirebaseRef().updateChildren(data, getCompletionListener(listener, new Callback() {
                                    @Override
                                    public void callback() {
                                        Util.successToast("Made member successfully");
                                        listener.success(null);
                                    }
                                }));
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            System.out.println("database error: " + databaseError.getMessage());
                        }
                    };
                    databaseReference.addListenerForSingleValueEvent(valueEventListener);

                } else {
                    String translatorForMemberPath = memberRef + "/" + senderSideMemberdataArray.get(i).getKey() + "/" + groupID + "/" + subGroupID;
                    String translatorForMemberPath1 = userRef + "/" + groupID + "/" + subGroupID + "/" + senderSideMemberdataArray.get(i).getKey();
                    data.put(translatorForMemberPath, translatorForAdmin);
                    data.put(translatorForMemberPath1, translatorForAdmin);
                    // setGroupAdmintoSubgroupAdmin scans the whole array, so an admin entry's
                    // write also carries subgroup admin records for every group-level admin in the
                    // list. It carries them as well for any type-1 entry that is not the signed-in
                    // user. Paths repeated across the separate writes carry equal values.
                    setGroupAdmintoSubgroupAdmin(data, groupID, subGroupID, senderSideMemberdataArray);
                    FirebaseHandler.getInstance().getRootFirebaseRef().updateChildren(data, getCompletionListener(listener, new Callback() {
                        @Override
                        public void callback() {
                            Util.successToast("Made Admin successfully");
                            listener.success(null);
                        }
                    }));

                }
            }

        }


    }

    /**
     * Adds one entry to data at userPoliciesRef holding hasPolicy set to setMember, the policy id
     * and the title; the caller sends the map. The subgroup node's policy-title is stored here
     * under the key title.
     */
    private static void updateUserPoliciesNode(Map<String, Object> data,
                                               String policyID, String userPoliciesRef, String policyTitle,
                                               boolean setMember) {
        Map<String, Object> policyValuesMap = new HashMap<String, Object>();
        policyValuesMap.put("hasPolicy", setMember);
        policyValuesMap.put("policyID", policyID);
        policyValuesMap.put("title", policyTitle);
        data.put(userPoliciesRef, policyValuesMap);
    }

    /**
     * isUpdatemdoe false means a new subgroup: the owner gets type 1 on both subgroup member
     * indexes, a policy record with no policy is written, and the group's subgroup count rises by
     * one. true means an existing subgroup is updated. Two writes go out in order: first the
     * subgroup record, its name index and the activity entries, then, only after the first
     * succeeds, the per-user membership changes. listener.success(null) runs after the second
     * write succeeds.
     */
    public static void createSubGroup(final boolean isUpdatemdoe, ArrayList<MemberData> senderSideMemberdataArray, String subGroupID, SubGroup subGroup, final User owner, final String groupID, final ServiceListener listener) {
        Map<String, Object> activityLog = new HashMap<String, Object>();
        final Map<String, Object> activityFeedUpdateMap = new HashMap<>();
        HashMap groupCreatedFeedUpdate = new HashMap<String, Object>();
        // This group activity entry is only sent when a membership change is found below.
        String bindAuditWithGroup = FirebaseHandler.getInstance().getGroupActivityStreamRef().getKey() + "/" + groupID +
                "/" + FirebaseHandler.getInstance().getSubGroupActivityStreamRef().push().getKey();
        Map<String, Object> objectMap = new HashMap<String, Object>();
        setObjectData(objectMap, owner, owner.getFirstName() + " " + owner.getLastName(), " subgroup");
        Map<String, Object> actorMap = new HashMap<String, Object>();
        setActorData(actorMap, owner);
        Map<String, Object> targetMap = new HashMap<String, Object>();
        targetMap.put("displayName", subGroup.getTitle());
        targetMap.put("id", subGroupID);
        targetMap.put("type", "subgroup");
        // The url text is the current group's title and the subgroup's title joined by a slash, so
        // a current group must be set.
        targetMap.put("url", EvsaRioApplication.getCurrentGroup().getTitle() + "/" + subGroup.getTitle());

        Map<String, Object> groupActivitystreamAuditMap = new HashMap<>();

        groupActivitystreamAuditMap.put("actor", actorMap);
        groupActivitystreamAuditMap.put("displayName", owner.getFirstName() + " " + owner.getLastName() + " update subGroup " + subGroup.getTitle());
        groupActivitystreamAuditMap.put("language", "en");
        groupActivitystreamAuditMap.put("object", objectMap);
        groupActivitystreamAuditMap.put("published", ServerValue.TIMESTAMP);
        groupActivitystreamAuditMap.put("target", targetMap);

        boolean isMotifymembership = false;
        for (int i = 0; i < senderSideMemberdataArray.size(); i++) {

            // An entry counts as removed only when it was an existing member and is now neither
            // member nor admin. Its two subgroup member records are deleted in the second write.
            if (senderSideMemberdataArray.get(i).isExistingMember() && !senderSideMemberdataArray.get(i).isMember() && !senderSideMemberdataArray.get(i).isAdmin()) {
                isMotifymembership = true;
                String delatmemberMemberShipPath = FirebaseHandler.getInstance().getUserSubGroupMembershipRef().getKey() + "/" + senderSideMemberdataArray.get(i).getKey() + "/" + groupID + "/" + subGroupID;
                String deletmemberPath = FirebaseHandler.getInstance().getSubGroupMemberRef().getKey() + "/" + groupID + "/" + subGroupID + "/" + senderSideMemberdataArray.get(i).getKey();
                groupCreatedFeedUpdate.put(delatmemberMemberShipPath, null);
                groupCreatedFeedUpdate.put(deletmemberPath, null);
            }
        }
        // Later cases put a different verb into the same audit map object, which is stored only
        // once under bindAuditWithGroup, so the last verb set wins. For example, removals plus new
        // admins and members end up with verb subgroup-member-assigned.
        if (isMotifymembership) {
            groupActivitystreamAuditMap.put("verb", "subgroup-member-removed");
            activityFeedUpdateMap.put(bindAuditWithGroup, groupActivitystreamAuditMap);
        }
        HashMap<String, Object> objectData = new HashMap<String, Object>();
        setMembershipData(objectData, 1);
        final Map<String, Object> groupNameMap = new HashMap<>();
        // When the subgroup has no owner image or logo URL, fixed default URLs are stored in the
        // name index instead.
        if (subGroup.getOwnerImageURL() != null)
            groupNameMap.put("ownerImgUrl", subGroup.getOwnerImageURL());
        else
            groupNameMap.put("ownerImgUrl", "https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/defaults%2Fuser.png?alt=media&token=YOUR_USER_IMAGE_TOKEN");

        // getLogoImage() itself must not be null; only its URL may be.
        if (subGroup.getLogoImage().getUrl() != null)
            groupNameMap.put("subgroupImgUrl", subGroup.getLogoImage().getUrl());
        else
            groupNameMap.put("subgroupImgUrl", "https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/defaults%2Fsubgroup2018.jpg?alt=media&token=YOUR_SUBGROUP_IMAGE_TOKEN");

        // Joining with "" stores a null title as the text "null".
        groupNameMap.put("title", "" + subGroup.getTitle());
        Map<String, Object> actvityLog = new HashMap<>();
        actvityLog.put(subGroupID, subGroup.getTitle());
        String userSubGroupPath = FirebaseHandler.getInstance().getUserSubGroupMembershipRef().getKey() + "/" + owner.getUserID() + "/" + groupID + "/" + subGroupID;
        String subGroupPath = FirebaseHandler.getInstance().getSubGroupMemberRef().getKey() + "/" + groupID + "/" + subGroupID + "/" + owner.getUserID();
        String groupNamePath = FirebaseHandler.getInstance().getSubGroupsNamesRef().getKey() + "/" + groupID + "/" + subGroupID;
        // string is the subgroup record path and s the subgroup policy path, both under groupID
        // and subGroupID.
        String string = FirebaseHandler.getInstance().getSubGroupRef().getKey() + "/" + groupID + "/" + subGroupID;
        String s = FirebaseHandler.getInstance().getSubgroupPoliciesRef().getKey() + "/" + groupID + "/" + subGroupID;
        String groupCountUpdatePath = FirebaseHandler.getInstance().getGroupsRef().getKey() + "/" + groupID;

        Map<String, Object> policiesMap = new HashMap<>();
        policiesMap.put("hasPolicy", false);
        policiesMap.put("policy-title", "");
        policiesMap.put("policyID", "");
        policiesMap.put("subgroup-title", subGroup.getTitle());

        // On creation the owner's current profile image becomes the subgroup's owner image; on
        // update the stored value is kept. The owner id is set in both cases, before
        // serialization.
        if (!isUpdatemdoe)
            subGroup.setOwnerImageURL(owner.getProfileImg());
        else subGroup.setOwnerImageURL(subGroup.getOwnerImageURL());
        subGroup.setSubGroupOwnerId(owner.getUserID());
        JSONObject subGrp = null;
        try {
            subGrp = GsonUtils.toJSON(subGroup);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, Object> maper = GsonUtils.getMaperToMap(subGrp);
        // The server timestamp is added to the serialized subgroup fields, as createGroup does for
        // groups.
        maper.put("timestamp", ServerValue.TIMESTAMP);

        //in case of change is subgroup membership
        final String memberRef = FirebaseHandler.getInstance().getUserSubGroupMembershipRef().getKey();
        final String userRef = FirebaseHandler.getInstance().getSubGroupMemberRef().getKey();
        boolean isAdmin = false, isMember = false;
        HashMap translatorForMember = new HashMap<String, Object>();
        setMembershipData(translatorForMember, 3);
        HashMap translatorForAdmin = new HashMap<String, Object>();
        setMembershipData(translatorForAdmin, 2);
        // Entries that are neither member nor admin add nothing in this loop, since their removal
        // was queued above. When both flags are set, member wins, because isMember is tested
        // first.
        for (int i = 0; i < senderSideMemberdataArray.size(); i++) {
            if (!senderSideMemberdataArray.get(i).isMember() && !senderSideMemberdataArray.get(i).isAdmin()) {
            } else {
                if (senderSideMemberdataArray.get(i).isMember()) {
                    isMember = true;
                    String translatorForMemberPath = memberRef + "/" + senderSideMemberdataArray.get(i).getKey() + "/" + groupID + "/" + subGroupID;
                    String translatorForMemberPath1 = userRef + "/" + groupID + "/" + subGroupID + "/" + senderSideMemberdataArray.get(i).getKey();

                    groupCreatedFeedUpdate.put(translatorForMemberPath, translatorForMember);
                    groupCreatedFeedUpdate.put(translatorForMemberPath1, translatorForMember);
                } else {
                    isAdmin = true;
                    String translatorForAdminPath = memberRef + "/" + senderSideMemberdataArray.get(i).getKey() + "/" + groupID + "/" + subGroupID;
                    String translatorForAdminPath1 = userRef + "/" + groupID + "/" + subGroupID + "/" + senderSideMemberdataArray.get(i).getKey();
                    groupCreatedFeedUpdate.put(translatorForAdminPath, translatorForAdmin);
                    groupCreatedFeedUpdate.put(translatorForAdminPath1, translatorForAdmin);
                }
            }
        }
        if (isAdmin) {
            groupActivitystreamAuditMap.put("verb", "subgroup-admin-assigned");
            activityFeedUpdateMap.put(bindAuditWithGroup, groupActivitystreamAuditMap);
        }
        if (isMember) {
            groupActivitystreamAuditMap.put("verb", "subgroup-member-assigned");
            activityFeedUpdateMap.put(bindAuditWithGroup, groupActivitystreamAuditMap);
        }

        activityLog = new HashMap<String, Object>();
        // The subgroup's own activity stream records the create or update, with the owner as
        // actor.
        String activityAuditPath = FirebaseHandler.getInstance().getSubGroupActivityStreamRef().getKey() + "/" + groupID + "/" + subGroupID + "/" + FirebaseHandler.getInstance().getSubGroupActivityStreamRef().push().getKey();
        activityLog.put("actor", actorMap);
        if (isUpdatemdoe) {
            activityLog.put("displayName", owner.getFirstName() + " " + owner.getLastName() + "  updated subgroup " + subGroup.getTitle());
            activityLog.put("verb", "subgroup-updated");
        } else {
            activityLog.put("displayName", owner.getFirstName() + " " + owner.getLastName() + "  created subgroup " + subGroup.getTitle());
            activityLog.put("verb", "subgroup-created");

            // Only on creation: the owner gets type 1 on both subgroup indexes, and the policy
            // record starts with hasPolicy false and empty policy fields.
            activityFeedUpdateMap.put(subGroupPath, objectData);
            activityFeedUpdateMap.put(userSubGroupPath, objectData);
            activityFeedUpdateMap.put(s, policiesMap);
        }

        activityLog.put("language", "en");
        activityLog.put("published", ServerValue.TIMESTAMP);
        activityFeedUpdateMap.put(string, maper);
        activityFeedUpdateMap.put(groupNamePath, groupNameMap);
        activityFeedUpdateMap.put(activityAuditPath, activityLog);

        if (EvsaRioApplication.checkConectivity(EvsaRioApplication.getContext())) {
            // subgroup data and activity first, then membership changes
            FirebaseHandler.getInstance().getRootFirebaseRef().updateChildren(activityFeedUpdateMap, getCompletionListener(listener, new Callback() {
                        @Override
                        public void callback() {
                            // Group admins are added to the second write just before it is sent.
                            // This call uses subGroup.getSubGroupid() while every other path uses
                            // the subGroupID argument, so the two must match.
                            setGroupAdmintoSubgroupAdmin(groupCreatedFeedUpdate, groupID,subGroup.getSubGroupid(),senderSideMemberdataArray);
                            FirebaseHandler.getInstance().getRootFirebaseRef().updateChildren(groupCreatedFeedUpdate, getCompletionListener(listener, new Callback() {
                                @Override
                                public void callback() {
                                    listener.success(null);
                                }
                            }));
                            // Runs once the first update of a newly created subgroup has
                            // succeeded, without waiting for the membership update.
                            if (!isUpdatemdoe)
                                updateSubGroupCount(groupID);
                        }
                    }
            ));
        } else
            listener.error(new ServiceError("no connectivity"));
    }

    /**
     * For each entry whose membership type is 2, or 1 with a key other than the signed-in user's
     * id, adds subgroup admin records and a subgroup activity entry to the given map. For example,
     * types [1 self, 1 other, 2, 3] add paths for the second and third entries only.
     */
    private static void setGroupAdmintoSubgroupAdmin(Map<String, Object> activityFeedUpdateMap, String groupID, final String subGroupID, ArrayList<MemberData> senderSideMemberdataArray) {
        for (MemberData array:senderSideMemberdataArray) {
            if (array.getMembershipType()==2)
                createSubgroupAdmin(activityFeedUpdateMap, groupID, subGroupID, array);
            else if(array.getMembershipType()==1&&(!array.getKey().equals(EvsaRioApplication.getUser_2().getUserID()))){
                createSubgroupAdmin(activityFeedUpdateMap, groupID, subGroupID, array);
            }
        }
    }

    /**
     * Builds a fresh type-2 record and a minimal GroupMemberData from the entry, then lets
     * changeSubgroupMembership add both membership paths and a log entry to the map.
     */
    private static void createSubgroupAdmin(Map<String, Object> activityFeedUpdateMap, String groupID, final String subGroupID, MemberData array) {
        HashMap translatorForAdmin;
        translatorForAdmin = new HashMap<String, Object>();
        setMembershipData(translatorForAdmin, 2);
        GroupMemberAdapter.GroupMemberData groupMemberData = new GroupMemberAdapter.GroupMemberData();
        groupMemberData.setID(array.getKey());
        groupMemberData.setMemberName(array.getFirstName());
        groupMemberData.setLastName(array.getFirstName());
        changeSubgroupMembership(activityFeedUpdateMap, subGroupID, groupID, groupMemberData, translatorForAdmin, "changed ", "'s membership to admin for");
    }

    /**
     * Reads subgroups-count once and writes back the value read plus one. A missing count counts
     * as 0, so the first subgroup sets it to 1, and a count of 4 becomes 5. Without connectivity
     * only a toast is shown and the count is left alone.
     */
    private static void updateSubGroupCount(String groupID) {
        if (!(EvsaRioApplication.checkConectivity(EvsaRioApplication.getContext())))
            Util.successToast("No connectivity For Transection");
        else {
            FirebaseHandler.getInstance().getGroupsRef().child(groupID).child("subgroups-count").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Integer currentValue = dataSnapshot.getValue(Integer.class);
                    if (currentValue == null)
                        currentValue = 0;
                    DatabaseReference databaseReference = FirebaseHandler.getInstance().getGroupsRef().child(groupID).child("subgroups-count");
                    databaseReference.setValue(currentValue + 1);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Returns a completion listener that sends a database failure to listener.error with its
     * message and exception, and otherwise runs callback. Nesting these callbacks is how this
     * class sends a second write only after the first one succeeded.
     */
    public static DatabaseReference.CompletionListener getCompletionListener(final ServiceListener listener, final Callback callback) {

        return new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    listener.error(new ServiceError(databaseError.getMessage(), databaseError.toException()));
                } else {
                    callback.callback();
                }
            }
        };
    }

    /**
     * Attaches a persistent listener to the user's profile. The first non-null snapshot creates
     * one GroupMemberData, and later snapshots update that same object. notifyAdapter stays true
     * once set, so success receives the same object on every non-null snapshot, not only the
     * first.
     */
    public static void getUserData(final String userkey, final ServiceListener<GroupMemberAdapter.GroupMemberData> callbackListener) {
        FirebaseHandler.getInstance().getUsersRef().child(userkey).addValueEventListener(new ValueEventListener() {
            GroupMemberAdapter.GroupMemberData data;
            String profileImgUrl;
            boolean notifyAdapter;

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    Map user_data = (Map) dataSnapshot.getValue();

                    // String.valueOf turns a missing field into the text "null" instead of
                    // failing.
                    String f_name = String.valueOf(user_data.get("firstName"));
                    String l_name = String.valueOf(user_data.get("lastName"));
                    String email = String.valueOf(user_data.get("email"));
                    // date-created is stored in the contact field as raw text, without formatting.
                    String member_since = String.valueOf(user_data.get("date-created"));
                    // profileImgUrl keeps its value across snapshots, so a later snapshot without
                    // profile-image keeps the earlier URL. The default URL is used only while none
                    // has ever been seen.
                    if (user_data.get("profile-image") != null)
                        profileImgUrl = String.valueOf(user_data.get("profile-image"));
                    if (data == null) {
                        data = new GroupMemberAdapter.GroupMemberData();
                        notifyAdapter = true;
                    }

                    data.setID(userkey);
                    data.setMemberName(f_name);
                    data.setLastName(l_name);
                    data.setMemberEmail(email);
                    data.setMemberContact(member_since);
                    if (profileImgUrl != null) data.setMemberImageUrl(profileImgUrl);
                    else        data.setMemberImageUrl("https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/defaults%2Fuser.png?alt=media&token=YOUR_USER_IMAGE_TOKEN");
                    if (notifyAdapter) {
                        callbackListener.success(data);
                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Lists the current group's members whose type is 0 or more, which covers 1, 2 and 3 but not
     * -1, and returns at once when no group is current. A member changed to -1 leaves the range
     * and reaches onChildRemoved; one changed back enters again through onChildAdded.
     */
    public static void requestForAllGroupMembers(final GroupMemberAdapter groupMemberAdapter) {
        Group group = EvsaRioApplication.getCurrentGroup();


        if (group == null) return;
        try {
            FirebaseHandler.getInstance().getGroupMemberRef().child(group.getGroupId()).orderByChild("membership-type").startAt(0).addChildEventListener(new ChildEventListenerAdapter() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    if (dataSnapshot != null) {
                        String KEY = dataSnapshot.getKey();
                        HashMap hashMap = (HashMap) dataSnapshot.getValue();
                        // membership-type must be present. Its text is parsed, so both a number 2
                        // and a string "2" work.
                        final int membershiptype = Integer.valueOf(hashMap.get("membership-type").toString());
                        // The type is set on the row once getUserData answers. Because getUserData
                        // reports again on each profile change, add can run again for the same
                        // member.
                        getUserData(KEY, new ServiceListener<GroupMemberAdapter.GroupMemberData>() {
                            @Override
                            public void success(GroupMemberAdapter.GroupMemberData data) {
                                data.setMembershipType(membershiptype);
                                groupMemberAdapter.add(data);
                            }

                            @Override
                            public void error(ServiceError serviceError) {

                            }
                        });
                    }
                }
                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                    if (dataSnapshot != null) {
                        String userId = dataSnapshot.getKey();
                        HashMap hashMap = (HashMap) dataSnapshot.getValue();
                        final int membershiptype = Integer.valueOf(hashMap.get("membership-type").toString());
                        groupMemberAdapter.changeUserMembershipType(userId, membershiptype);
                    }

                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {
                    String userID = dataSnapshot.getKey();
                    groupMemberAdapter.removeMember(userID);
                }
            });
        } catch (Exception e) {
            // The try only covers exceptions thrown while the listener is being attached; errors
            // inside later callbacks do not reach it.
            e.getStackTrace();
        }
    }

    /**
     * Watches every subgroup join request of the current group, laid out as subgroup id, then user
     * id. On each change the adapter is cleared and rebuilt: each request starts a profile lookup,
     * and rows are added as the profiles arrive. With no requests left, the adapter is cleared and
     * the fragment's static empty-state view is shown. Does nothing when no group is current.
     */
    public static void requestForSubgroupInivitationRequest(final SubGroupMemberAdapter subGroupMembersAdapter) {
        if (EvsaRioApplication.getCurrentGroup() != null) {
            final Group group = EvsaRioApplication.getCurrentGroup();
            FirebaseHandler.getInstance().getSubGroupMemberShipRequestRef().child(group.getGroupId()).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        String teamID = dataSnapshot.getKey();
                        subGroupMembersAdapter.clear();
                        for (DataSnapshot dataSnap : dataSnapshot.getChildren()) {
                            final String key = dataSnap.getKey();
                            for (final DataSnapshot data : dataSnap.getChildren()) {
                                // Each rebuild attaches a new persistent profile listener per
                                // request. getUserDataForSubGroup reports again on profile
                                // changes, so the same row object can be added again.
                                getUserDataForSubGroup(key, data.getKey(), new ServiceListener<SubgroupRequestFragment.User>() {
                                    @Override
                                    public void success(SubgroupRequestFragment.User user) {
                                        subGroupMembersAdapter.add(user);
                                    }

                                    @Override
                                    public void error(ServiceError serviceError) {
                                    }
                                });
                            }
                        }
                    } else {
                        subGroupMembersAdapter.clear();
                        SubgroupRequestFragment.mEmptyStateTextView.setText(R.string.no_requests);
                        SubgroupRequestFragment.mEmptyStateTextView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Follows the same pattern as getUserData, but builds a request row that also carries teamID,
     * the subgroup key the request sits under. The row object is created once and passed to
     * success on every non-null snapshot, with the same profile-image carry-over.
     */
    private static void getUserDataForSubGroup(final String teamID, final String userkey, final ServiceListener<SubgroupRequestFragment.User> callbackListener) {
        FirebaseHandler.getInstance().getUsersRef().child(userkey).addValueEventListener(new ValueEventListener() {
            SubgroupRequestFragment.User user;
            String profileImgUrl;
            boolean notifyAdapter;

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    Map map = (Map) dataSnapshot.getValue();
                    String f_name = String.valueOf(map.get("firstName"));
                    String l_name = String.valueOf(map.get("lastName"));
                    String email = String.valueOf(map.get("email"));
                    String member_since = String.valueOf(map.get("date-created"));
                    if (map.get("profile-image") != null) profileImgUrl = String.valueOf(map.get("profile-image"));
                    if (user == null) {
                        user = new SubgroupRequestFragment.User();
                        notifyAdapter = true;
                    }

                    user.setTeamID(teamID);
                    user.setUserID(userkey);
                    user.setFirstName(f_name);
                    user.setLastName(l_name);
                    user.setEmail(email);
                    user.setDatecreated(member_since);
                    if (profileImgUrl != null) user.setProfileImageUrl(profileImgUrl);
                    else        user.setProfileImageUrl("https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/defaults%2Fuser.png?alt=media&token=YOUR_USER_IMAGE_TOKEN");
                    if (notifyAdapter) {
                        callbackListener.success(user);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
    /**
     * Shows one row per pending join request of the current group. Each request child's key is the
     * user id, and its value holds membershipNo and timestamp. Does nothing when no group is
     * current.
     */
    public static void requestForInivitationRequestMembers(final GroupMemberAdapter groupMemberAdapter) {
        if (EvsaRioApplication.getCurrentGroup() != null) {
            final Group group = EvsaRioApplication.getCurrentGroup();

                FirebaseHandler.getInstance().getGroupMembershipRequestsRef().child(group.getGroupId()).addChildEventListener(new ChildEventListenerAdapter() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                        Log.v("","----------1 "+dataSnapshot.exists());
                        Log.v("","----------2 "+dataSnapshot.getKey());

                        if (dataSnapshot.exists()) {
                            final String userID=dataSnapshot.getKey();
                            GroupService.getUserData(userID, new ServiceListener<GroupMemberAdapter.GroupMemberData>(){
                                @Override
                                public void success(GroupMemberAdapter.GroupMemberData data) {
                                    // The values come from the request snapshot captured when the
                                    // child was added, not from a fresh read. Both fields must be
                                    // present, and timestamp must parse as a long, or this
                                    // callback throws.
                                    data.setMemberShipNo(dataSnapshot.child("membershipNo").getValue().toString());
                                    data.setTimeStamp(Long.parseLong(dataSnapshot.child("timestamp").getValue().toString()));
                                    groupMemberAdapter.add(data);
                                }
                                @Override
                                public void error(ServiceError serviceError) {

                                }
                            });
                        } else {
                            GroupRequestFragment.mEmptyStateTextView.setText(R.string.no_requests);
                            GroupRequestFragment.mEmptyStateTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) {
                      // A request record is deleted by performUserRequestAccept,
                      // performUserRequestDelete and cancleReq, so each of them removes the row
                      // through this callback.
                      String userID = dataSnapshot.getKey();
                      groupMemberAdapter.removeMember(userID);
                    }

                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                    }
                });
        }
    }
    /**
     * Lists the current group's members whose type is -1 or lower, that is, blocked ones.
     * Unblocking moves a member out of range and triggers onChildRemoved. Unlike
     * requestForAllGroupMembers, the type is not copied onto the row before add.
     */
    public static void requestForBlockedMembers(final GroupMemberAdapter groupMemberAdapter) {
        final Group group = EvsaRioApplication.getCurrentGroup();
            if (group != null) {
                FirebaseHandler.getInstance().getGroupMemberRef().child(group.getGroupId()).orderByChild("membership-type").endAt(-1).addChildEventListener(new ChildEventListenerAdapter() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                        if (dataSnapshot != null) {
                            String KEY = dataSnapshot.getKey();
                            getUserData(KEY, new ServiceListener<GroupMemberAdapter.GroupMemberData>() {
                                @Override
                                public void success(GroupMemberAdapter.GroupMemberData data) {
                                    groupMemberAdapter.add(data);
                                }

                                @Override
                                public void error(ServiceError serviceError) {

                                }
                            });
                        }
                    }

                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                        if (dataSnapshot != null) {
                            String userId = dataSnapshot.getKey();
                            HashMap hashMap = (HashMap) dataSnapshot.getValue();
                            final int membershiptype = Integer.valueOf(hashMap.get("membership-type").toString());
                            groupMemberAdapter.changeUserMembershipType(userId, membershiptype);
                        }

                    }
                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) {
                        if (dataSnapshot != null) {
                            String KEY = dataSnapshot.getKey();
                            groupMemberAdapter.removeMember(KEY);
                        }

                    }
                });
            }
        }



    /**
     * Promotes data's user to type 2 in the group and in every subgroup given, and logs the change
     * to the group stream and to each subgroup's stream. For subgroups whose policy has hasPolicy
     * true, the policy is also copied onto the user. Everything goes out as one updateChildren
     * call, sent only after every policy read has answered. Does nothing when no user is signed
     * in.
     */
    public static void makeAdminOfGroup(final Group group, final GroupMemberAdapter.GroupMemberData data, List<SubGroup> subGroups, DatabaseReference.CompletionListener completionListener) {
       final User user=EvsaRioApplication.getUser_2();
        if(user==null) return;
        String groupMemberPath = FirebaseHandler.getInstance().getGroupMemberRef().getKey() + "/" + group.getGroupId() + "/" + data.getID();
        String userGroupPath = FirebaseHandler.getInstance().getUserGroupMembershipRef().getKey() + "/" + data.getID() + "/" + group.getGroupId();

        String activityPath = FirebaseHandler.getInstance().getGroupActivityStreamRef().getKey() + "/" + group.getGroupId() + "/" +
                FirebaseHandler.getInstance().getGroupActivityStreamRef().child(data.getID()).push().getKey();

        Map<String, Object> updates = new HashMap<>();
        HashMap<String, Object> membershipType= new HashMap<String, Object>();
        setMembershipData(membershipType, 2);
        HashMap activityLog = new HashMap<String, Object>();
        setActivityStreamObject(activityLog,user,data,user.getFirstName()+" "+user.getLastName()+" changed " +data.getFullName()+"'s membership from member to admin for " +
                group.getTitle()+" group","user-membership-change", "group");
        updates.put(groupMemberPath,membershipType);
        updates.put(userGroupPath,membershipType);
        updates.put(activityPath,activityLog);
        // A one-element array gives the callbacks a counter they can decrement. For example, 3
        // subgroups start it at 3, and the write is sent when the third answer, whether data or
        // cancellation, brings it to 0.
        final int[] pendingReads = {subGroups.size()};
        for (SubGroup list:subGroups
                ) {
            DatabaseReference databaseReference=FirebaseHandler.getInstance().getSubgroupPoliciesRef().child(EvsaRioApplication.getCurrentGroup().getGroupId()).child(list.getSubGroupid());
            // finalUpdates and updates are the same map object, so paths that
            // changeSubgroupMembership adds in the loop are part of what is finally sent.
            final Map finalUpdates = updates;
            databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null) {
                        if (dataSnapshot.hasChild("hasPolicy")) {
                            boolean hasChildPolicies = Boolean.parseBoolean(dataSnapshot.child("hasPolicy").getValue().toString());

                            if (hasChildPolicies) {
                                String userPoliciesRef = FirebaseHandler.getInstance().getUserPolicyRef().getKey() + "/" + data.getID() + "/" + EvsaRioApplication.getCurrentGroup().getGroupId()
                                        + "/" + dataSnapshot.getKey();

                                String policyId = dataSnapshot.child("policyID").getValue().toString();
                                String policyTitle = dataSnapshot.child("policy-title").getValue().toString();
                                updateUserPoliciesNode(finalUpdates, policyId, userPoliciesRef, policyTitle, true);
                            }
                        }
                    }
                    if (--pendingReads[0] == 0)
                        sendAdminUpdates(finalUpdates, completionListener);
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    databaseError.getMessage();
                    if (--pendingReads[0] == 0)
                        sendAdminUpdates(finalUpdates, completionListener);
                }
            });
            // Puts the type-2 record on both subgroup member indexes and adds a subgroup log entry
            // to the shared map.
            changeSubgroupMembership(updates,list.getSubGroupid(),group.getGroupId(),data,membershipType," changed ","'s membership to admin for");
        }
        // With no subgroups, no reads are started and no callback will ever send the write, so it
        // is sent here.
        if (subGroups.isEmpty())
            sendAdminUpdates(updates, completionListener);
    }

    /**
     * Sends the promotion update, shows the outcome and passes it on to completionListener.
     */
    private static void sendAdminUpdates(Map<String, Object> updates, final DatabaseReference.CompletionListener completionListener) {
        // Shows a failure or success toast, then passes the same error and reference on to
        // completionListener when one was given.
        FirebaseHandler.getInstance().getRootFirebaseRef().updateChildren(updates, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if(databaseError!=null)
                    Util.failureToast(databaseError.getMessage());
                else
                    Util.successToast();
                if (completionListener != null)
                    completionListener.onComplete(databaseError, databaseReference);
            }
        });
    }

    /**
     * Fills provider with membership-type and a server timestamp. In this class type 1 is written
     * for a group's creator and a subgroup's owner, 2 for admins and 3 for members; blocked users
     * get -1, written directly.
     */
    private static void setMembershipData(HashMap<String, Object> provider, int type) {
        provider.put("membership-type", type);
        provider.put("timestamp", ServerValue.TIMESTAMP);
    }

    /**
     * Fills one activity entry: the actor from user, an object naming data's full name with type
     * s2, display text s, verb onmemberShipChange, language en and a server publish time.
     */
    private static void setActivityStreamObject(HashMap<String, Object> activityLog, User user, GroupMemberAdapter.GroupMemberData data, String s, String onmemberShipChange, String s2) {
        Map<String, Object> actorMap = new HashMap<>();
        Map<String, Object> objectMap = new HashMap<>();
        setActorData(actorMap, user);
        setObjectData(objectMap, user, data.getFullName(), s2);

        activityLog.put("actor", actorMap);
        activityLog.put("object", objectMap);
        activityLog.put("displayName", s);
        activityLog.put("language", "en");
        activityLog.put("verb", onmemberShipChange);
        activityLog.put("published", ServerValue.TIMESTAMP);
    }

    /**
     * displayName is the name passed in, while id and email come from user, which callers pass as
     * the acting user.
     */
    private static  void setObjectData(Map<String, Object> objectMap,User user,String s,String s3) {
        objectMap.put("displayName", s);
        objectMap.put("type", s3);
        objectMap.put("id", user.getUserID());
        objectMap.put("email", user.getEmail());
    }

    /**
     * Name, email and id come from user, but profile-image always comes from the signed-in user,
     * so a signed-in user is required.
     */
    private static void setActorData(Map<String, Object> actorMap, User user) {
        actorMap.put("displayName", user.getFirstName() + " " + user.getLastName());
        actorMap.put("email", user.getEmail());
        actorMap.put("id", user.getUserID());
        actorMap.put("profile-image", EvsaRioApplication.getUser_2().getProfileImg());
        actorMap.put("type", "user");
    }

    /**
     * Puts membershipType at the subgroup-member and user-subgroup paths and adds a new subgroup
     * activity entry to updates. A null membershipType therefore deletes both membership paths.
     * Adds nothing when no user is signed in. The log text names the subgroup by its id.
     */
    private static void changeSubgroupMembership(Map<String,Object> updates,String subgroupId,String groupId,GroupMemberAdapter.GroupMemberData data,Map<String,Object> membershipType,String veb_for_s,String mb_v_s_for) {
        final User user=EvsaRioApplication.getUser_2();
        if(user==null) return;
        HashMap actvityAuditObject1= new HashMap<String, Object>();
        setActivityStreamObject(actvityAuditObject1,user,data, user.getFirstName() + " " + user.getLastName() + veb_for_s + data.getFullName() +mb_v_s_for+ subgroupId + " subgroup", "user-membership-change", " subgroup");
        String memberPath1 = FirebaseHandler.getInstance().getSubGroupMemberRef().getKey() + "/" + groupId + "/" + subgroupId + "/" + data.getID();
        String memberPath2 = FirebaseHandler.getInstance().getUserSubGroupMembershipRef().getKey() + "/" + data.getID() + "/" + groupId + "/" + subgroupId;
        // push on the subgroup reference only supplies a unique key; the entry is stored under the
        // subgroup activity stream path.
        String activityLogPathSUbGroup = FirebaseHandler.getInstance().getSubGroupActivityStreamRef().getKey() + "/" + groupId + "/" + subgroupId + "/" + FirebaseHandler.getInstance().getSubGroupRef().push().getKey();

        updates.put(memberPath1,membershipType);
        updates.put(memberPath2,membershipType);
        updates.put(activityLogPathSUbGroup,actvityAuditObject1);
    }

    /**
     * Sets data's user to type 3 in the group. For each subgroup given, it removes the user's
     * policy entry and both subgroup membership records and adds a log entry. Everything goes out
     * as one updateChildren call, followed by a toast and the completionListener.
     */
    public static void makeMemberOfGroup(final Group group, final GroupMemberAdapter.GroupMemberData data, List<SubGroup> subgroups, DatabaseReference.CompletionListener completionListener) {
        final User user=EvsaRioApplication.getUser_2();
        if(user==null) return;
        String groupMemberPath = FirebaseHandler.getInstance().getGroupMemberRef().getKey() + "/" + group.getGroupId() + "/" + data.getID();
        String userGroupPath = FirebaseHandler.getInstance().getUserGroupMembershipRef().getKey() + "/" + data.getID() + "/" + group.getGroupId();

        String activityPath = FirebaseHandler.getInstance().getGroupActivityStreamRef().getKey() + "/" + group.getGroupId() + "/" +
                FirebaseHandler.getInstance().getGroupActivityStreamRef().child(data.getID()).push().getKey();

        HashMap<String, Object> membershipType= new HashMap<String, Object>();
        setMembershipData(membershipType, 3);

        HashMap activityLog = new HashMap<String, Object>();
        HashMap actorMap = new HashMap<String, Object>();
        HashMap objectMap= new HashMap<String, Object>();
        HashMap targetObject = new HashMap<String, Object>();
        Map<String, Object> updates = new HashMap<>();

        String displayName=user.getFirstName()+" "+user.getLastName()+" changed " +data.getFullName()+"" +
                "'s membership from \"admin\" to \" member\" for " +group.getTitle()+" group";

        setActorData(actorMap, user);
        setObjectData(objectMap,user,data.getFullName(),"user-membership-change");
        setTargetData(targetObject,group);
        setActivityStreamObject(activityLog,user,data,displayName,"user-membership-change", "group");

        for (SubGroup list:subgroups
                ) {
            String delatmemberMemberShipPath = FirebaseHandler.getInstance().getUserPolicyRef().getKey() + "/" + data.getID() + "/" + EvsaRioApplication.getCurrentGroup().getGroupId() + "/" + list.getSubGroupid();
            updates.put(delatmemberMemberShipPath,null);
            // Passing null as the membership value makes changeSubgroupMembership delete the user
            // from this subgroup instead of setting a type.
            changeSubgroupMembership(updates,list.getSubGroupid(),group.getGroupId(),data,null," changed ","'s membership from admin to member for ");
        }
        updates.put(groupMemberPath,membershipType);
        updates.put(userGroupPath,membershipType);
        updates.put(activityPath,activityLog);
        FirebaseHandler.getInstance().getRootFirebaseRef().updateChildren(updates, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if(databaseError!=null)
                    Util.failureToast(databaseError.getMessage());
                else
                    Util.successToast();
                if (completionListener != null)
                    completionListener.onComplete(databaseError, databaseReference);
            }
        });
    }

    /**
     * Both id and url are set to the group id.
     */
    private static void setTargetData(HashMap targetMap, Group group) {
        targetMap.put("displayName", group.getTitle());
        targetMap.put("id", group.getGroupId());
        targetMap.put("type", "group");
        targetMap.put("url", group.getGroupId());
    }

    /**
     * The atomic update deletes the group membership on both indexes and the user's
     * request-by-user record, and logs the removal. Per subgroup it also deletes the policy entry
     * and the user-subgroup record and adds a subgroup log entry. Alongside, per subgroup, it
     * starts reads that check out checked-in users and remove the user from the subgroup member
     * node with separate writes. Those writes are not part of the atomic update and may finish
     * after it.
     */
    public static void performUserDeletionFromGroup(final Group group, final GroupMemberAdapter.GroupMemberData data,List<SubGroup> subgroups, DatabaseReference.CompletionListener completionListener) {
        final User user=EvsaRioApplication.getUser_2();
        if(user==null) return;
        String groupMemberPath = FirebaseHandler.getInstance().getGroupMemberRef().getKey() + "/" + group.getGroupId() + "/" + data.getID();
        String userGroupPath = FirebaseHandler.getInstance().getUserGroupMembershipRef().getKey() + "/" + data.getID() + "/" + group.getGroupId();

        String activityPath = FirebaseHandler.getInstance().getGroupActivityStreamRef().getKey() + "/" + group.getGroupId() + "/" +
                FirebaseHandler.getInstance().getGroupActivityStreamRef().child(data.getID()).push().getKey();
        String requestsByUserPath = FirebaseHandler.getInstance().getGroupMembershipRequestsByUserRef().getKey() + "/" + data.getID() + "/" + group.getGroupId();

        HashMap activityLog = new HashMap<String, Object>();
        HashMap actorMap = new HashMap<String, Object>();
        HashMap objectMap= new HashMap<String, Object>();
        HashMap targetObject = new HashMap<String, Object>();
        actorMap.put("displayName",user.getFirstName()+" "+user.getLastName());
        actorMap.put("email",user.getEmail());
        actorMap.put("id",user.getUserID());
        actorMap.put("profile-image","");
        actorMap.put("type","user");
        activityLog.put("actor",actorMap);
        objectMap.put("displayName",data.getFullName());
        objectMap.put("type","user");
        objectMap.put("email",user.getEmail());
        objectMap.put("id",user.getUserID());

        activityLog.put("object",objectMap);
        targetObject.put("displayName",group.getTitle());
        targetObject.put("id",group.getGroupId());
        targetObject.put("type","group");
        targetObject.put("url",group.getGroupId());

        activityLog.put("displayName",user.getFirstName()+" "+user.getLastName()+" removed " +data.getFullName()+" from "+group.getTitle()+"\" group");
        activityLog.put("language","en");
        activityLog.put("verb","user-member-removed");
        activityLog.put("published",ServerValue.TIMESTAMP);
        final Map<String, Object> updates = new HashMap<>();  // this hashmap is used to update the data simultanously.
        updates.put(requestsByUserPath,null);
        updates.put(groupMemberPath,null);
        updates.put(userGroupPath,null);
        updates.put(activityPath,activityLog);  // group activity stream data.

        for (SubGroup list:subgroups
                ) {
            String delatmemberPolicyPath = FirebaseHandler.getInstance().getUserPolicyRef().getKey() + "/" + data.getID() + "/" + EvsaRioApplication.getCurrentGroup().getGroupId() + "/" + list.getSubGroupid();
            // Each subgroup's policy entry for the user is queued for deletion in the same atomic
            // update.
            updates.put(delatmemberPolicyPath,null);

            // Reads the subgroup's current check-in node once; its children are keyed by user id.
            DatabaseReference policchildeDatref = FirebaseHandler.getInstance().getSubgroupCheckInCurrentRef().child(group.getGroupId()).child(list.getSubGroupid());
            final ValueEventListener valueEventListener;
            valueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null) {
                        for (DataSnapshot key : dataSnapshot.getChildren()) {
                            // Every child of this subgroup with type "1" is checked out here,
                            // whichever user it belongs to. toString lets a number 1 and a string
                            // "1" both match, while a child without a type throws.
                            if (key.child("type").getValue().toString().equals("1")) {
                                // check out users still checked in to this subgroup
                                FirebaseHandler.getInstance().getSubgroupCheckInCurrentRef().child(group.getGroupId()).child(list.getSubGroupid()).child(key.getKey()).child("message").setValue("Checked-in");
                                FirebaseHandler.getInstance().getSubgroupCheckInCurrentRef().child(group.getGroupId()).child(list.getSubGroupid()).child(key.getKey()).child("record-ref").push();
                                FirebaseHandler.getInstance().getSubgroupCheckInCurrentRef().child(group.getGroupId()).child(list.getSubGroupid()).child(key.getKey()).child("timestamp").setValue(ServerValue.TIMESTAMP);
                                // type is written as the string "2", both here and in the by-user
                                // record below.
                                FirebaseHandler.getInstance().getSubgroupCheckInCurrentRef().child(group.getGroupId()).child(list.getSubGroupid()).child(key.getKey()).child("type").setValue("2");
                                FirebaseHandler.getInstance().getSubgroupCheckInCurrentByUserRef().child(key.getKey()).child("timestamp").setValue(ServerValue.TIMESTAMP);
                                FirebaseHandler.getInstance().getSubgroupCheckInCurrentByUserRef().child(key.getKey()).child("type").setValue("2");

                                // The copy read here is pushed, without record-ref, as a new entry
                                // under the subgroup's check-in records for that user.
                                FirebaseHandler.getInstance().getSubgroupCheckInCurrentRef().child(group.getGroupId()).child(list.getSubGroupid()).child(key.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot checkinSnapshot) {
                                        if (checkinSnapshot != null) {
                                            HashMap currentCheckinData = (HashMap) checkinSnapshot.getValue();
                                            currentCheckinData.put("record-ref", null);
                                            FirebaseHandler.getInstance().getSubgroupCheckInRecordsRef().child(group.getGroupId()).child(list.getSubGroupid()).child(key.getKey()).push().setValue(currentCheckinData);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }
                        }
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }

            };
            policchildeDatref.addListenerForSingleValueEvent(valueEventListener);
            //-----Deleting User in subgroup member node upon removal from group.
            subgroupMembersReference = FirebaseHandler.getInstance().getSubGroupMemberRef().child(group.getGroupId()).child(list.getSubGroupid());
            subgroupMembersReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null) {
                        // The user's entry in the subgroup member node is deleted only if present.
                        // This is a separate setValue, outside the atomic update.
                        if (dataSnapshot.hasChild(data.getID())) {
                            FirebaseHandler.getInstance().getSubGroupMemberRef().child(group.getGroupId()).child(list.getSubGroupid()).child(data.getID()).setValue(null);
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

            // placing group user removed node at the Subgroup Activity Stream.
            HashMap subgroupActivityLog = new HashMap<String, Object>();
            setActivityStreamObject(subgroupActivityLog,user,data,user.getFirstName()+user.getLastName()+" changed "+ data.getFullName() + " removed either membership or adminship of  "+list.getSubGroupid()+" subgroup","user-membership-change", " subgroup");

            String userSubGroupRemovePath = FirebaseHandler.getInstance().getUserSubGroupMembershipRef().getKey() + "/" + data.getID() + "/" + group.getGroupId() + "/" + list.getSubGroupid();
            String activityLogPathSUbGroup = FirebaseHandler.getInstance().getSubGroupActivityStreamRef().getKey() + "/" + group.getGroupId() + "/" + list.getSubGroupid() + "/" + FirebaseHandler.getInstance().getSubGroupRef().push().getKey();
            updates.put(userSubGroupRemovePath, null);  // Subgroup useraccess delete.
            updates.put(activityLogPathSUbGroup,subgroupActivityLog);
        }
        FirebaseHandler.getInstance().getRootFirebaseRef().updateChildren(updates, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if(databaseError!=null)
                    Util.failureToast(databaseError.getMessage());
                else
                    Util.successToast();
                if (completionListener != null)
                    completionListener.onComplete(databaseError, databaseReference);
            }
        });
        // The search adapter is refreshed as soon as the write is sent, without waiting for its
        // result.
        if(MySearchGroupAdapter.getInstance()!=null)
             MySearchGroupAdapter.getInstance().notifyDataSetChanged();
    }
    /**
     * Sets data's user to type -1 on both group indexes and removes their policy entry in each
     * subgroup given, with a group log entry, all in one updateChildren call. Subgroup membership
     * records are left as they are. A toast and the completionListener follow.
     */
    public static void blockUserInGroup(final Group group, final GroupMemberAdapter.GroupMemberData data, final List<SubGroup> subgroups, DatabaseReference.CompletionListener completionListener) {
        final User user=EvsaRioApplication.getUser_2();
        if(user==null) return;
        String groupMemberPath = FirebaseHandler.getInstance().getGroupMemberRef().getKey() + "/" + group.getGroupId() + "/" + data.getID();
        String userGroupPath = FirebaseHandler.getInstance().getUserGroupMembershipRef().getKey() + "/" + data.getID() + "/" + group.getGroupId();

        String activityPath = FirebaseHandler.getInstance().getGroupActivityStreamRef().getKey() + "/" + group.getGroupId() + "/" +
                FirebaseHandler.getInstance().getGroupActivityStreamRef().child(data.getID()).push().getKey();

        HashMap membershipType= new HashMap<String, Object>();
        membershipType.put("membership-type", -1);
        membershipType.put("timestamp", ServerValue.TIMESTAMP);

        HashMap activityLog = new HashMap<String, Object>();
        HashMap actorMap = new HashMap<String, Object>();
        HashMap objectMap= new HashMap<String, Object>();
        HashMap targetObject = new HashMap<String, Object>();
        actorMap.put("displayName",user.getFirstName()+" "+user.getLastName());
        actorMap.put("email",user.getEmail());
        actorMap.put("id",user.getUserID());
        actorMap.put("profile-image","");
        actorMap.put("type","user");
        activityLog.put("actor",actorMap);
        objectMap.put("displayName",data.getFullName());
        objectMap.put("type","user-membership-change");
        objectMap.put("id",user.getUserID());
        objectMap.put("email",user.getEmail());

        activityLog.put("object",objectMap);
        targetObject.put("displayName",group.getTitle());
        targetObject.put("id",group.getGroupId());
        targetObject.put("type","group");
        targetObject.put("url",group.getGroupId());

        // The previous role text reads "member" for type 3 and "admin" for any other value; for
        // example, type 2 gives "admin".
        activityLog.put("displayName",user.getFirstName()+" "+user.getLastName()+" changed " +data.getFullName()+"'s membership from \""
                +((data.getMembershipType()==3)?"member":"admin")+"\" to \"suspend\" for "
                + group.getTitle()+" group");
        activityLog.put("language","en");
        activityLog.put("verb","user-membership-block");
        activityLog.put("published",ServerValue.TIMESTAMP);
        final Map<String, Object> updates = new HashMap<>();
        updates.put(groupMemberPath,membershipType);
        updates.put(userGroupPath,membershipType);
        updates.put(activityPath,activityLog);
        for (final SubGroup list:subgroups
                ) {
            String delatmemberMemberShipPath = FirebaseHandler.getInstance().getUserPolicyRef().getKey() + "/" + data.getID() + "/" + EvsaRioApplication.getCurrentGroup().getGroupId() + "/" + list.getSubGroupid();
            updates.put(delatmemberMemberShipPath,null);
        }
        FirebaseHandler.getInstance().getRootFirebaseRef().updateChildren(updates, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if(databaseError!=null)
                    Util.failureToast(databaseError.getMessage());
                else
                    Util.successToast();
                if (completionListener != null)
                    completionListener.onComplete(databaseError, databaseReference);
            }
        });
    }

    /**
     * Makes the requester a member with type 3 on both group indexes, deletes the group-side
     * request and logs the approval, all in one write, then calls success(null). Without
     * connectivity only a toast is shown and listsner gets no call. Returns before doing anything
     * when no user is signed in.
     */
    public static void performUserRequestAccept(Group group, GroupMemberAdapter.GroupMemberData data, final ServiceListener<User> listsner) {
        final User user= EvsaRioApplication.getUser_2();
        if(user==null) return;
        Map<String, Object> membershipPogo = new HashMap<String, Object>();
        long millis = new Date().getTime();
        membershipPogo.put("membership-type", 3);
        membershipPogo.put("timestamp", ServerValue.TIMESTAMP);
        String userGroupMembership = FirebaseHandler.getInstance().getGroupMemberRef().getKey() + "/" + group.getGroupId() + "/" + data.getID();

        String userGroupMembershipPath = FirebaseHandler.getInstance().getUserGroupMembershipRef().getKey() + "/" + data.getID() + "/" + group.getGroupId();

        String membershipReqPath = FirebaseHandler.getInstance().getGroupMembershipRequestsRef().getKey() + "/" + group.getGroupId() + "/" + data.getID();
        String activityStreamPath = FirebaseHandler.getInstance().getGroupActivityStreamRef().getKey() + "/" + group.getGroupId() + "/"
                + FirebaseHandler.getInstance().getGroupActivityStreamRef().child(data.getID()).push().getKey();

        HashMap activityLog = new HashMap<String, Object>();
        HashMap actorMap = new HashMap<String, Object>();
        HashMap objectMap= new HashMap<String, Object>();
        HashMap targetObject = new HashMap<String, Object>();
        actorMap.put("displayName",user.getFirstName()+" "+user.getLastName());
        actorMap.put("email",user.getEmail());
        actorMap.put("id",user.getUserID());
        actorMap.put("type","user");
        actorMap.put("profile-image","");
        activityLog.put("actor",actorMap);
        objectMap.put("displayName",data.getFullName());
        objectMap.put("type","user");
        objectMap.put("id",user.getUserID());
        objectMap.put("email",user.getEmail());

        activityLog.put("object",objectMap);
        targetObject.put("displayName",group.getTitle());
        targetObject.put("id",group.getGroupId());
        targetObject.put("type","group");
        targetObject.put("url",group.getGroupId());

        activityLog.put("displayName",user.getFirstName()+" "+user.getLastName()+" approved " +data.getFullName()+" as" +
                " a member in "+group.getTitle()+" group");
        activityLog.put("language","en");
        activityLog.put("verb","group-approved-member");
        activityLog.put("published",ServerValue.TIMESTAMP);

        if (EvsaRioApplication.checkConectivity(EvsaRioApplication.getContext())) {
            Map<String, Object> membershipRequestMap = new HashMap<>();

            membershipRequestMap.put(userGroupMembership, membershipPogo);
            membershipRequestMap.put(userGroupMembershipPath, membershipPogo);
            membershipRequestMap.put(membershipReqPath, null);
            membershipRequestMap.put(activityStreamPath,activityLog);

            FirebaseHandler.getInstance().getRootFirebaseRef().updateChildren(membershipRequestMap, getCompletionListener(listsner, new Callback() {
                @Override
                public void callback() {
                    listsner.success(null);
                }
            }));
        } else Util.failureToast("no connectivity");
        // The search adapter is refreshed right away, whether or not the write was sent.
        MySearchGroupAdapter instance = MySearchGroupAdapter.getInstance();
        if (instance!=null) {
            instance.notifyDataSetChanged();
        }
    }
    /**
     * Adds one to members-count inside a transaction, so the server applies the read and write
     * together. The handler may run more than once: first on a cached value, then on the server's.
     * A missing count becomes 1, otherwise the stored Long is raised by one; for example, 7
     * becomes 8.
     */
    private static void updateGroupCount(String key) {
        FirebaseHandler.getInstance().getGroupsRef().child(key).child("members-count").runTransaction(new Transaction.Handler() {

            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                if (mutableData.getValue() == null)
                    mutableData.setValue(1);
                else
                    mutableData.setValue((Long)mutableData.getValue()+1);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

            }
        });
    }

    /**
     * Rejects a join request by deleting both request records and logging the rejection in one
     * write; the result goes straight to completionListener. Without connectivity nothing is
     * written and completionListener is not called. Does nothing when no user is signed in.
     */
    public static void performUserRequestDelete(final Group group,final GroupMemberAdapter.GroupMemberData data, DatabaseReference.CompletionListener completionListener) {
        final User user=EvsaRioApplication.getUser_2();
        if(user==null) return;
        String membershipReqPath = FirebaseHandler.getInstance().getGroupMembershipRequestsRef().getKey() + "/" + group.getGroupId() + "/" + data.getID();
        String requestForGroupPath = FirebaseHandler.getInstance().getGroupMembershipRequestsByUserRef().getKey() + "/" + data.getID() + "/" + group.getGroupId();
        String activityStreamPath = FirebaseHandler.getInstance().getGroupActivityStreamRef().getKey() + "/" + group.getGroupId() + "/"
                + FirebaseHandler.getInstance().getGroupActivityStreamRef().child(data.getID()).push().getKey();

        // extracting values for activity log
        HashMap activityLog = new HashMap<String, Object>();
        Map<String, Object> actorMap = new HashMap<String, Object>();
        Map<String, Object> objectMap= new HashMap<String, Object>();
        Map<String, Object> targetObject = new HashMap<String, Object>();
        actorMap.put("displayName",user.getFirstName()+" "+user.getLastName());
        actorMap.put("email",user.getEmail());
        actorMap.put("id",user.getUserID());
        actorMap.put("type","user");
        actorMap.put("profile-image","");
        activityLog.put("actor",actorMap);
        objectMap.put("displayName",data.getFullName());
        objectMap.put("type","user");
        objectMap.put("id",user.getUserID());
        objectMap.put("email",user.getEmail());

        activityLog.put("object",objectMap);
        targetObject.put("displayName",group.getTitle());
        targetObject.put("id",group.getGroupId());
        targetObject.put("type","group");
        targetObject.put("url",group.getGroupId());

        activityLog.put("displayName",user.getFirstName()+" "+user.getLastName()+" rejected " +data.getFullName()+"'s request to" +
                " join "+group.getTitle()+" group");
        activityLog.put("language","en");
        activityLog.put("verb","group-reject-member");
        activityLog.put("published",ServerValue.TIMESTAMP);

        if (EvsaRioApplication.checkConectivity(EvsaRioApplication.getContext())) {

            Map<String,Object> membershipRequestMap= new HashMap<>();
            membershipRequestMap.put(membershipReqPath,null);
            membershipRequestMap.put(requestForGroupPath,null);
            membershipRequestMap.put(activityStreamPath,activityLog);
            FirebaseHandler.getInstance().getRootFirebaseRef().updateChildren(membershipRequestMap, completionListener);
        }
    }

    // get all groups for a User

    public static void getUserGroupMembership(String userKey, final ServiceListener<String> lisner) {
        // Calls success with each group id under the user's membership, now and for each one added
        // later, whatever its membership type, including -1.
        FirebaseHandler.getInstance().getUserGroupMembershipRef().child(userKey).addChildEventListener(new ChildEventListenerAdapter() {
            @Override
            public void onChildAdded(DataSnapshot s, String previousChildKey) {
                lisner.success(s.getKey());
            }
        });
    }

    // Request for group members
    public static void getGroupUserMembership(String grpKey, final ServiceListener<String> lisner) {
        // Calls success with each member id of the group, now and for each one added later;
        // changes and removals are not reported.
        FirebaseHandler.getInstance().getGroupMemberRef().child(grpKey).addChildEventListener(new ChildEventListenerAdapter() {
            @Override
            public void onChildAdded(DataSnapshot s, String previousChildKey) {
                lisner.success(s.getKey());
            }
        });
    }

    /**
     * Attaches a persistent profile listener. The first non-null snapshot builds a User, passes it
     * to userListener once, and attaches two more persistent listeners, on the current check-in
     * and on the group title, which only call dataChangeNotifyListener. Later snapshots update
     * that same User's id, name, phone and image. Every non-null snapshot ends by calling
     * dataChangeNotifyListener.
     */
    public static void getUserForAdapter(final String userId, final String groupID, final ServiceListener<User> userListener,
                                         final Callback dataChangeNotifyListener) {
        FirebaseHandler.getInstance().getUsersRef().child(userId).addValueEventListener(new ValueEventListener() {
            User user1;

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    HashMap hashMap = (HashMap) dataSnapshot.getValue();
                    if (hashMap == null) return;
                    // Missing keys leave url null, phone and memberSince as empty text.
                    String url = hashMap.containsKey("profile-image") ? String.valueOf(hashMap.get("profile-image")) : null;
                    String email = String.valueOf(hashMap.get("email"));
                    String firstName = String.valueOf(hashMap.get("firstName"));
                    String memberSince = "";
                    if (hashMap.containsKey("date-created")) {
                        // date-created is read as epoch milliseconds and formatted in the device
                        // locale's medium date style.
                        long timestamp = Long.valueOf(hashMap.get("date-created").toString());
                        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

                        Date netDate = (new Date(timestamp));
                        memberSince = dateFormat.format(netDate);
                    }
                    String phoneNo = hashMap.containsKey("contactNumber") ? String.valueOf(hashMap.get("contactNumber")) : "";
                    if (user1 == null) {
                        String id = dataSnapshot.getKey();
                        String userGroupID = groupID;
                        user1 = new User(id, email, firstName, userGroupID, userGroupID, phoneNo, memberSince, url);
                        userListener.success(user1);
                        FirebaseHandler.getInstance().getSubgroupCheckInCurrentByUserRef().child(userId).addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot != null) {
                                    HashMap mapuserData = (HashMap) dataSnapshot.getValue();
                                    // case of Group Exitence check
                                    if (mapuserData == null) return;
                                    String userGroupID = (String) mapuserData.get("groupID");
                                    dataChangeNotifyListener.callback();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        GroupService.getGroupTitle(groupID, new ServiceListener<String>() {
                            @Override
                            public void success(String title) {
                                dataChangeNotifyListener.callback();
                            }

                            @Override
                            public void error(ServiceError serviceError) {

                            }
                        });

                    } else {
                        // update user
                        user1.setUserID(dataSnapshot.getKey());
                        user1.setFirstName(firstName);
                        user1.setContactNumber(phoneNo);
                        user1.setProfileImg(url);

                    }
                    dataChangeNotifyListener.callback();
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
    /**
     * Attaches a persistent listener to the title in the group name index. success runs on the
     * first load and on each change, and not at all while no title exists.
     */
    public static void getGroupTitle(String groupId, final ServiceListener<String> listener) {
        FirebaseHandler.getInstance().getGroupsNamesRef().child(groupId).child("title").addValueEventListener(new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.getValue() != null) {
                String title = dataSnapshot.getValue().toString();
                listener.success(title);
            }
        }
        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    });
    }

     /**
      * Reads the group's subgroup node once. success receives the snapshot key, which is the group
      * id, and only when some subgroup data exists; a cancelled read goes to error.
      */
     private static void getSubgroupsOfCurrentGroup(Group crntGrp, final ServiceListener<String> mListener){
        FirebaseHandler.getInstance().getSubGroupRef().child(crntGrp.getGroupId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    mListener.success(dataSnapshot.getKey());
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                mListener.error(new ServiceError(databaseError.getMessage()));
            }
        });

    }

    /**
     * Linear search by user id. For example, ids [a, b, c] with key b give 1, and key d gives -1.
     */
    private static int isUserAvailable(ArrayList<ModelforPuller> puller, String key) {
        for (int i =0;i<puller.size();i++){
            if (key.equals(puller.get(i).getUserId()))
                return i;
        }
        return -1;
    }

    /**
     * Builds one ModelforPuller per distinct user across all groups of the signed-in user in
     * usersArrayWithSubGroups. Each model carries name, image, presence, current check-in and a
     * list of group/subgroup pairs, and the adapter is refreshed as data arrives. The chain runs
     * from the user's groups to each group's members; a new user gets one profile read, then
     * presence, check-in and subgroup listeners. A user already listed gets only a subgroup
     * listener for the new group. listener.success receives the model on each subgroup change of a
     * new user.
     */
    public static void getgroupMembersPullerData(final ExpandableListViewAdapterforPuller expandableListViewAdapteridName, final ArrayList<ModelforPuller> usersArrayWithSubGroups, final ServiceListener<ModelforPuller> listener) {
        String currentuid =EvsaRioApplication.getUser_2().getUserID();
        // Each group's members, and each member's teams in a group, are watched once: a later
        // change only adds listeners for what is new.
        final HashSet<String> watched = new HashSet<>();

        FirebaseHandler.getInstance().getUserGroupMembershipRef().child(currentuid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                for (final DataSnapshot keys: dataSnapshot.getChildren()) {
                    // watched holds both group ids and "user/group" pairs. Database keys cannot
                    // contain '/', so a pair never equals a group id. add returns false for a key
                    // already seen, which skips groups that are already followed.
                    if (!watched.add(keys.getKey())) continue;
                    FirebaseHandler.getInstance().getGroupMemberRef().child(keys.getKey()).addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot != null) {
                            for (final DataSnapshot dataSnap: dataSnapshot.getChildren()) {
                                // i is taken when this snapshot is handled and read later in a
                                // callback, which relies on the list only ever being appended to.
                                int i = isUserAvailable(usersArrayWithSubGroups,dataSnap.getKey());
                                if (i==-1) {
                            // Marking the pair stops a later snapshot of this group from attaching
                            // a second subgroup listener for the same user.
                            watched.add(dataSnap.getKey() + "/" + keys.getKey());
                            final ModelforPuller modelforPuller = new ModelforPuller();
                            modelforPuller.setUserId(dataSnap.getKey());
                            // groupId keeps the first group in which this user was found; other
                            // groups appear only in the subgroup list.
                            modelforPuller.setGroupId(keys.getKey());
                            usersArrayWithSubGroups.add(modelforPuller);
                            modelforPuller.setSubGroupList(new ArrayList<SubGroupBaseForPuller>());
                            // The model is backed up before its profile arrives; the later fields
                            // are filled in on the same object.
                            ExpandableListViewAdapterforPuller.getInstance().addToBackup(modelforPuller, keys.getKey());
                        FirebaseHandler.getInstance().getUsersRef().child(dataSnap.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot != null) {
                                    String check = dataSnapshot.getValue().toString();
                                    expandableListViewAdapteridName.notifyDataSetChanged();
                                    // Names are set only when both firstName and lastName exist.
                                    if (dataSnapshot.hasChild("firstName") && dataSnapshot.hasChild("lastName") &&
                                            dataSnapshot.child("firstName").getValue().toString() != null && dataSnapshot.child("lastName").getValue() != null) {
                                        modelforPuller.setFirstName(dataSnapshot.child("firstName").getValue().toString());
                                        modelforPuller.setLastName(dataSnapshot.child("lastName").getValue().toString());
                                    }
                                    if (dataSnapshot.hasChild("profile-image") && dataSnapshot.child("profile-image").getValue().toString() != null) {
                                        modelforPuller.setUserImage(dataSnapshot.child("profile-image").getValue().toString());
                                    }
                                    FirebaseHandler.getInstance().getUserPresenceRef().child(dataSnap.getKey()).addValueEventListener(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if (dataSnapshot != null) {
                                                // The user counts as present while their presence
                                                // node has a connections child.
                                                if (dataSnapshot.hasChild("connections")) {
                                                    modelforPuller.setCheckPresence(true);
                                                    expandableListViewAdapteridName.notifyDataSetChanged();
                                                } else{
                                                    modelforPuller.setCheckPresence(false);
                                                    expandableListViewAdapteridName.notifyDataSetChanged();
                                                }

                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                        }
                                    });
                                    FirebaseHandler.getInstance().getSubgroupCheckInCurrentByUserRef().child(dataSnap.getKey()).addValueEventListener(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if (dataSnapshot != null) {
                                                HashMap mapuserData = (HashMap) dataSnapshot.getValue();
                                                if (mapuserData==null) return;
                                                String userGroupID = (String) mapuserData.get("groupID");
                                                String userSubgroupID = (String) mapuserData.get("subgroupID");
                                                // timestamp must be stored as a number. A type of 1,
                                                // as number or text, means checked in; for example,
                                                // type "2" sets checked-in false but still records
                                                // the group and subgroup.
                                                long timeStampCheckIO = (Long) mapuserData.get("timestamp");
                                                if (mapuserData.get("type").toString().equals("1")) {
                                                    modelforPuller.setIsCheckedIn(true);
                                                    modelforPuller.setTimeStamp(timeStampCheckIO);
                                                    // The text is the group id and the subgroup id
                                                    // joined by " - ".
                                                    modelforPuller.setCurrentCheckinSubGroup(userGroupID + " - " + userSubgroupID);
                                                    expandableListViewAdapteridName.notifyDataSetChanged();

                                                } else{
                                                    modelforPuller.setIsCheckedIn(false);
                                                    modelforPuller.setCurrentCheckinSubGroup(userGroupID + " - " +userSubgroupID);
                                                    modelforPuller.setTimeStamp(timeStampCheckIO);
                                                    expandableListViewAdapteridName.notifyDataSetChanged();

                                                }
                                            }
                                        }
                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                        }
                                    });
                                    FirebaseHandler.getInstance().getUserSubGroupMembershipRef().child(dataSnap.getKey()).child(keys.getKey()).addValueEventListener(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            for (final DataSnapshot id : dataSnapshot.getChildren()){
                                                SubGroupBaseForPuller subGroupBaseForPuller = new SubGroupBaseForPuller(keys.getKey(),id.getKey());
                                                // contains relies on SubGroupBaseForPuller's
                                                // equality. Entries are only ever added, so a
                                                // subgroup the user leaves stays in the list.
                                                if (!(modelforPuller.getSubGroupList().contains(subGroupBaseForPuller))){
                                                    modelforPuller.getSubGroupList().add(subGroupBaseForPuller);
                                                }
                                            }
                                            listener.success(modelforPuller);
                                            expandableListViewAdapteridName.notifyDataSetChanged();

                                        }
                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                        }
                                    });
                                }
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                                } else if (watched.add(dataSnap.getKey() + "/" + keys.getKey())) {
                                    FirebaseHandler.getInstance().getUserSubGroupMembershipRef().child(dataSnap.getKey()).child(keys.getKey()).addValueEventListener(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            final ModelforPuller modelforPuller = usersArrayWithSubGroups.get(i);
                                            if (dataSnapshot != null) {
                                                for (final DataSnapshot id : dataSnapshot.getChildren()){
                                                    SubGroupBaseForPuller subGroupBaseForPuller = new SubGroupBaseForPuller(keys.getKey(),id.getKey());
                                                    if (!(modelforPuller.getSubGroupList().contains(subGroupBaseForPuller))){
                                                        modelforPuller.getSubGroupList().add(subGroupBaseForPuller);
                                                    }
                                                }
                                                // The same model is backed up again under this
                                                // group's id.
                                                ExpandableListViewAdapterforPuller.getInstance().addToBackup(modelforPuller, keys.getKey());
                                                expandableListViewAdapteridName.notifyDataSetChanged();

                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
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
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Follows the same chain and watched set as getgroupMembersPullerData, but refreshes no
     * adapter. Check-in changes reach listener only for users also present in
     * EvsaRioApplication.getAllUserModelData, once per matching entry there. Subgroup changes
     * reach it only for users first found here, not for the branch of an already listed user.
     */
    public static void getGroupMembersPullerDataForUser(final ArrayList<ModelforPuller> usersArrayWithSubGroups, final ServiceListener<ModelforPuller> listener) {
        String currentuid =EvsaRioApplication.getUser_2().getUserID();
        // Each group's members, and each member's teams in a group, are watched once: a later
        // change only adds listeners for what is new.
        final HashSet<String> watched = new HashSet<>();

        FirebaseHandler.getInstance().getUserGroupMembershipRef().child(currentuid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    for (final DataSnapshot keys: dataSnapshot.getChildren()) {
                        // As above, a group already followed is skipped, and pairs use a '/'
                        // separator that group ids cannot contain.
                        if (!watched.add(keys.getKey())) continue;
                        FirebaseHandler.getInstance().getGroupMemberRef().child(keys.getKey()).addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot != null) {
                                    for (final DataSnapshot dataSnap: dataSnapshot.getChildren()) {
                                        int i = isUserAvailable(usersArrayWithSubGroups,dataSnap.getKey());
                                        if (i==-1) {
                                            watched.add(dataSnap.getKey() + "/" + keys.getKey());
                                            final ModelforPuller modelforPuller = new ModelforPuller();
                                            modelforPuller.setUserId(dataSnap.getKey());
                                            modelforPuller.setGroupId(keys.getKey());
                                            usersArrayWithSubGroups.add(modelforPuller);
                                            modelforPuller.setSubGroupList(new ArrayList<SubGroupBaseForPuller>());
                                            ExpandableListViewAdapterforPuller.getInstance().addToBackup(modelforPuller, keys.getKey());
                                            FirebaseHandler.getInstance().getUsersRef().child(dataSnap.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    if (dataSnapshot != null) {
                                                        String check = dataSnapshot.getValue().toString();
                                                        if (dataSnapshot.hasChild("firstName") && dataSnapshot.hasChild("lastName") &&
                                                                dataSnapshot.child("firstName").getValue().toString() != null && dataSnapshot.child("lastName").getValue() != null) {
                                                            modelforPuller.setFirstName(dataSnapshot.child("firstName").getValue().toString());
                                                            modelforPuller.setLastName(dataSnapshot.child("lastName").getValue().toString());
                                                        }
                                                        if (dataSnapshot.hasChild("profile-image") && dataSnapshot.child("profile-image").getValue().toString() != null) {
                                                            modelforPuller.setUserImage(dataSnapshot.child("profile-image").getValue().toString());
                                                        }
                                                        FirebaseHandler.getInstance().getUserPresenceRef().child(dataSnap.getKey()).addValueEventListener(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                                if (dataSnapshot != null) {
                                                                    if (dataSnapshot.hasChild("connections")) {
                                                                        modelforPuller.setCheckPresence(true);
                                                                    } else{
                                                                        modelforPuller.setCheckPresence(false);
                                                                    }

                                                                }
                                                            }

                                                            @Override
                                                            public void onCancelled(DatabaseError databaseError) {
                                                            }
                                                        });
                                                        FirebaseHandler.getInstance().getSubgroupCheckInCurrentByUserRef().child(dataSnap.getKey()).addValueEventListener(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                                if (dataSnapshot != null) {
                                                                    HashMap mapuserData = (HashMap) dataSnapshot.getValue();
                                                                    if (mapuserData == null ) return;
                                                                    String userGroupID = (String) mapuserData.get("groupID");
                                                                    String userSubgroupID = (String) mapuserData.get("subgroupID");
                                                                    long timeStampCheckIO = (Long) mapuserData.get("timestamp");
                                                                    if (mapuserData.get("type").toString().equals("1")) {
                                                                        modelforPuller.setIsCheckedIn(true);
                                                                        modelforPuller.setTimeStamp(timeStampCheckIO);
                                                                        modelforPuller.setCurrentCheckinSubGroup(userGroupID + " - " + userSubgroupID);
                                                                        if (EvsaRioApplication.getAllUserModelData() != null){
                                                                            for (ModelforPuller users:EvsaRioApplication.getAllUserModelData()) {
                                                                                // matches treats the other id as a regular
                                                                                // expression; for ids made only of letters, digits,
                                                                                // '-' and '_' it acts as plain equality.
                                                                                if (users.getUserId().matches(modelforPuller.getUserId())) {
                                                                                    listener.success(modelforPuller);
                                                                                }

                                                                            }
                                                                        }


                                                                    } else{
                                                                        modelforPuller.setIsCheckedIn(false);
                                                                        modelforPuller.setCurrentCheckinSubGroup(userGroupID + " - " + userSubgroupID);
                                                                        modelforPuller.setTimeStamp(timeStampCheckIO);
                                                                        if (EvsaRioApplication.getAllUserModelData() != null){
                                                                            for (ModelforPuller users:EvsaRioApplication.getAllUserModelData()) {
                                                                                if (users.getUserId().matches(modelforPuller.getUserId())) {
                                                                                    listener.success(modelforPuller);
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
                                                        FirebaseHandler.getInstance().getUserSubGroupMembershipRef().child(dataSnap.getKey()).child(keys.getKey()).addValueEventListener(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                                for (final DataSnapshot id : dataSnapshot.getChildren()){
                                                                    SubGroupBaseForPuller subGroupBaseForPuller = new SubGroupBaseForPuller(keys.getKey(),id.getKey());
                                                                    if (!(modelforPuller.getSubGroupList().contains(subGroupBaseForPuller))){
                                                                        modelforPuller.getSubGroupList().add(subGroupBaseForPuller);
                                                                    }
                                                                }
                                                                listener.success(modelforPuller);
                                                            }
                                                            @Override
                                                            public void onCancelled(DatabaseError databaseError) {
                                                            }
                                                        });
                                                    }
                                                }
                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {

                                                }
                                            });
                                        } else if (watched.add(dataSnap.getKey() + "/" + keys.getKey())) {
                                            FirebaseHandler.getInstance().getUserSubGroupMembershipRef().child(dataSnap.getKey()).child(keys.getKey()).addValueEventListener(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    // The index was fixed when the snapshot was handled,
                                                    // so the list must only grow by appending.
                                                    final ModelforPuller modelforPuller = usersArrayWithSubGroups.get(i);
                                                    if (dataSnapshot != null) {
                                                        for (final DataSnapshot id : dataSnapshot.getChildren()){
                                                            SubGroupBaseForPuller subGroupBaseForPuller = new SubGroupBaseForPuller(keys.getKey(),id.getKey());
                                                            if (!(modelforPuller.getSubGroupList().contains(subGroupBaseForPuller))){
                                                                modelforPuller.getSubGroupList().add(subGroupBaseForPuller);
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
     * Writes a subgroup join request under group, subgroup key and user with the message and a
     * server timestamp, and a by-user record under user, group and subgroup key with a timestamp,
     * in one write. These are the records requestForSubgroupInivitationRequest lists. Without
     * connectivity only a toast is shown.
     */
    public static void requestForSubGroup(String groupKey, String msg, String key, User user, ServiceListener listener) {
        HashMap subgGroupReqPogo = new HashMap<String, String>();
        HashMap subgGroupReqByUserPogo = new HashMap<String, String>();

        Map<String, Object> requestForSubgroupMap = new HashMap<String, Object>();

        String requestForSubgroupPath = FirebaseHandler.getInstance().getSubGroupMemberShipRequestRef().getKey() + "/" + groupKey + "/" + key + "/" + user.getUserID();
        String setRequestByUser = FirebaseHandler.getInstance().getSubGroupMembershipRequestsByUserRef().getKey() + "/" + user.getUserID()+"/" + groupKey+"/" + key;

        subgGroupReqPogo.put("message", msg);
        subgGroupReqPogo.put("timestamp", ServerValue.TIMESTAMP);

        subgGroupReqByUserPogo.put("timestamp",ServerValue.TIMESTAMP);
        requestForSubgroupMap.put(requestForSubgroupPath, subgGroupReqPogo);
        requestForSubgroupMap.put(setRequestByUser, subgGroupReqByUserPogo);
        if (EvsaRioApplication.checkConectivity(EvsaRioApplication.getContext())) {
            FirebaseHandler.getInstance().getRootFirebaseRef().updateChildren(requestForSubgroupMap, getCompletionListener(listener, new Callback() {
                @Override
                public void callback() {
                    listener.success(null);
                }
            }));
        } else Util.failureToast("No Connectivity");
    }
    /**
     * Deletes both records of the signed-in user's own subgroup request in one write.
     * success(null) runs on success; without connectivity only a toast is shown.
     */
    public static void cancleSubGroupReq(String groupKey, String key, User user, ServiceListener listener) {
        HashMap subgGroupReqPogo = new HashMap<String, String>();
        HashMap subgGroupReqByUserPogo = new HashMap<String, String>();
        Map<String, Object> requestForSubgroupMap = new HashMap<String, Object>();

        String CancleRequestForSubgroupPath = FirebaseHandler.getInstance().getSubGroupMemberShipRequestRef().getKey() + "/" + groupKey + "/" + key + "/" + user.getUserID();
        String CancleRequestByUser = FirebaseHandler.getInstance().getSubGroupMembershipRequestsByUserRef().getKey() + "/" + user.getUserID()+"/" + groupKey +"/" + key;

        subgGroupReqByUserPogo.put("timestamp", ServerValue.TIMESTAMP);
        subgGroupReqPogo.put("message", null);
        subgGroupReqPogo.put("timestamp", ServerValue.TIMESTAMP);


        requestForSubgroupMap.put(CancleRequestForSubgroupPath, null);
        requestForSubgroupMap.put(CancleRequestByUser, null);

        if (EvsaRioApplication.checkConectivity(EvsaRioApplication.getContext())) {
            FirebaseHandler.getInstance().getRootFirebaseRef().updateChildren(requestForSubgroupMap, getCompletionListener(listener, new Callback() {
                @Override
                public void callback() {
                    listener.success(null);
                }
            }));
        } else Util.failureToast("no connectivity");
    }
    /**
     * Deletes both records of another user's subgroup request and passes the result to the raw
     * completion listener. Without connectivity only a toast is shown and the listener is not
     * called.
     */
    public static void cancleSubGroupReqByAdmin(String groupKey, String key, SubgroupRequestFragment.User user, DatabaseReference.CompletionListener listener) {
        HashMap subgGroupReqPogo = new HashMap<String, String>();
        HashMap subgGroupReqByUserPogo = new HashMap<String, String>();
        Map<String, Object> requestForSubgroupMap = new HashMap<>();

        String CancleRequestForSubgroupPath = FirebaseHandler.getInstance().getSubGroupMemberShipRequestRef().getKey() + "/" + groupKey + "/" + key + "/" + user.getUserID();
        String CancleRequestByUser = FirebaseHandler.getInstance().getSubGroupMembershipRequestsByUserRef().getKey() + "/" + user.getUserID() +"/" + groupKey + "/" + key;

        subgGroupReqByUserPogo.put("timestamp", ServerValue.TIMESTAMP);
        subgGroupReqPogo.put("message", null);
        subgGroupReqPogo.put("timestamp", ServerValue.TIMESTAMP);


        requestForSubgroupMap.put(CancleRequestForSubgroupPath, null);
        requestForSubgroupMap.put(CancleRequestByUser, null);

        if (EvsaRioApplication.checkConectivity(EvsaRioApplication.getContext())) {
            FirebaseHandler.getInstance().getRootFirebaseRef().updateChildren(requestForSubgroupMap, listener);
        } else Util.failureToast("no connectivity");
    }

    /**
     * Adds the requester as a member with type 3 on both subgroup indexes. After success it shows
     * a toast, calls listener.success and then deletes the request; the result of that deletion is
     * ignored.
     */
    public static void assignSubGroupMember(SubgroupRequestFragment.User memberData, String subgroupID, String groupID, final ServiceListener listener) {
        Map<String, Object> processMap = new HashMap<String, Object>();
        final String memberRef = FirebaseHandler.getInstance().getUserSubGroupMembershipRef().getKey();
        final String userRef = FirebaseHandler.getInstance().getSubGroupMemberRef().getKey();

        HashMap translatorForMember = new HashMap<String, Object>();
        setMembershipData(translatorForMember, 3);

        HashMap translatorForAdmin = new HashMap<String, Object>();
        setMembershipData(translatorForAdmin, 2);

        String translatorForMemberPath = memberRef + "/" + memberData.getUserID() + "/" + groupID + "/" + subgroupID;
        String translatorForMemberPath1 = userRef + "/" + groupID + "/" + subgroupID + "/" + memberData.getUserID();
        processMap.put(translatorForMemberPath, translatorForMember);
        processMap.put(translatorForMemberPath1, translatorForMember);
        FirebaseHandler.getInstance().getRootFirebaseRef().updateChildren(processMap, getCompletionListener(listener, new Callback() {
            @Override
            public void callback() {
                Util.successToast("Made member successfully");
                listener.success(null);
                // The deletion uses the app's current group and the row's teamID rather than
                // groupID and subgroupID, so they must name the same subgroup.
                cancleSubGroupReqByAdmin(EvsaRioApplication.getCurrentGroup().getGroupId(), memberData.getTeamID(), memberData, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                    }
                });
            }
        }));
    }
}
