/*
 * Records subgroup check-ins and check-outs, daily progress reports and subgroup policy data in a
 * Firebase Realtime Database for the signed-in user. markAttendance writes an activity-stream
 * entry, a pushed history record, a per-subgroup current record and a per-user current status.
 * requestCurrentStatus listens on that per-user status and copies it into application state. The
 * navigation drawer is filled by a chain of nested listeners: group membership, group names,
 * subgroup membership, subgroup titles, then getPolicyInformation, which in turn calls
 * getSubGroupPolicy for policy details. Most listeners stay registered, so results arrive
 * asynchronously, can arrive more than once, and are delivered through callbacks or by changing
 * shared lists and objects.
 */
package com.evsario.services.group;

import android.app.AlarmManager;
import android.location.Location;

import com.evsario.EvsaRioApplication;
import com.evsario.firebase.ChildEventListenerAdapter;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.models.User;
import com.evsario.models.geofencing.CurrentStatus;
import com.evsario.models.navdrawer.FenceLocation;
import com.evsario.models.navdrawer.Group;
import com.evsario.models.navdrawer.SubGroup;
import com.evsario.models.navdrawer.SubgroupPolicy;
import com.evsario.services.core.GoogleApiService;
import com.evsario.services.geofence.GeofenceFireBase;
import com.evsario.services.listeners.Callback;
import com.evsario.services.listeners.ServiceError;
import com.evsario.services.listeners.ServiceListener;
import com.evsario.ui.SubGroupPoliciesAdapter;
import com.evsario.utils.AppLog;
import com.evsario.utils.Util;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every method is static and the class keeps no fields of its own, so all shared state lives in
 * the database, in EvsaRioApplication and in the lists and objects the callers pass in.
 */
public class SubGroupService {

    public static final String TAG = "SubGroupService";

    public SubGroupService() {
    }


    /**
     * A requested_status of 1 is written as a check-in and any other value as a check-out. The
     * activity-stream entry is written only when subGroup is non-null, but the location-based
     * records below are written on every call.
     */
    public static void markAttendance(final String userID, String group_name, final String subgroup_name, String location_name, final int requested_status, final int attendance_source, final SubGroup subGroup){
        /**
         * Create new activity to be posted to Subgroup Activity Stream.
         */
        if(subGroup != null) {
            // getKey() returns only the last path segment of the stream reference, so this
            // root-relative path lands on the right node only when that node sits directly under
            // the root. push().getKey() on the subgroup reference only generates a unique,
            // time-ordered id and writes nothing there.
            String key_stream = FirebaseHandler.getInstance().getSubGroupActivityStreamRef().getKey() + "/" + group_name + "/" + subgroup_name + "/" + FirebaseHandler.getInstance().getSubGroupRef().push().getKey();

            String postStatus = "";
            String state = "";

            // For example, status 1 gives "checkin" and the verb "checkin to ", so the feed reads
            // "checkin to <subgroup name>". Status 0 or 2 gives "checkout" and "checkout from ".
            if (requested_status == 1) {
                postStatus = "checkin";
                state = postStatus + " to ";
            } else {
                postStatus = "checkout";
                state = postStatus + " from ";
            }

            // The last argument becomes "subgroup-checkin" or "subgroup-checkout", depending on
            // the branch above.
            HashMap<String, Object> activity_feed = PolicyService.createSubGroupActivityStream(
                    EvsaRioApplication.getUser_2(),
                    "User",
                    state + subGroup.getName(),
                    "subgroup",
                    subGroup.getName(),
                    subgroup_name,
                    "subgroup",
                    group_name + "/" + subgroup_name,
                    "subgroup-" + postStatus);


            HashMap<String, Object> subGrp_member_feed_map = new HashMap<>();
            // updateChildren treats each key as a path relative to the reference it is called on,
            // so only this one new entry is written and sibling entries in the stream are left as
            // they are.
            subGrp_member_feed_map.put(key_stream, activity_feed);

            // The completion handler only logs. A failed stream write is not retried and does not
            // stop the attendance records below.
            FirebaseHandler.getInstance().getRootFirebaseRef().updateChildren(subGrp_member_feed_map, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference firebase) {
                    if (databaseError != null) {
                        databaseError.toException().printStackTrace();
                    } else {
                        AppLog.v("Stream", "Check IN/OUT Successfull");
                    }
                }
            });
        }



        // The coordinates come from the last location cached by GoogleApiService, not from a fresh
        // fix, so they reflect wherever the device was last located.
        Location userLocation = GoogleApiService.getInstance().getmLastLocation();
        double latitude = userLocation.getLatitude();
        double longitude = userLocation.getLongitude();
        // This timestamp goes into the per-user status. The check-in record reads the clock again,
        // so the two values can differ by a few milliseconds.
        long timestamp = System.currentTimeMillis();

        HashMap<String, Object> checkinRecord = new HashMap<>();
        // A check-in that was not matched to a named place is stored under the location id
        // "other".
        if (location_name == null) {
            checkinRecord.put("identified-location-id", "other");
        } else {
            checkinRecord.put("identified-location-id", location_name);
        }
        checkinRecord.put("message", GeofenceFireBase.getAttendanceMessage(requested_status));
        // The device type is the same fixed value, 3, in both the record and the per-user status.
        checkinRecord.put("source-device-type", 3);
        checkinRecord.put("source-type", attendance_source);
        checkinRecord.put("subgroup-url", group_name + "/" + subgroup_name);
        checkinRecord.put("timestamp", System.currentTimeMillis());
        checkinRecord.put("type", GeofenceFireBase.getTypeInOut(requested_status));
        // Double-brace initialisation creates an anonymous HashMap subclass. It can capture
        // latitude and longitude because those locals are effectively final.
        checkinRecord.put("location", new HashMap<String, Object>() {{
            put("lat",latitude);
            put("lon",longitude);
        }});

        // push() appends a new, chronologically keyed entry under group/subgroup/user, so every
        // call adds to that user's history instead of replacing earlier records.
        DatabaseReference mRecordPath = FirebaseHandler.getInstance().getSubgroupCheckInRecordsRef()
                .child(group_name)
                .child(subgroup_name)
                .child(userID).push();
        // The write is sent without a completion listener, so a failure here goes unnoticed by
        // this method.
        mRecordPath.setValue(checkinRecord);

        // Stores the history entry's push key so the current record can point back to the history
        // record it mirrors.
        checkinRecord.put("record-ref", mRecordPath.getKey());

        // Unlike the history, this node holds one entry per user per subgroup, and each call
        // overwrites it with the latest state.
        FirebaseHandler.getInstance().getSubgroupCheckInCurrentRef()
                .child(group_name)
                .child(subgroup_name)
                .child(userID).setValue(checkinRecord);

        // This status is keyed only by user, so a check-in or check-out in any subgroup replaces
        // it. requestCurrentStatus parses exactly these six fields, so adding or renaming one here
        // must be matched there.
        HashMap<String, Object> currentStatus = new HashMap<>();
        currentStatus.put("groupID", group_name);
        currentStatus.put("subgroupID", subgroup_name);
        currentStatus.put("source-device-type", 3);
        currentStatus.put("source-type", attendance_source);
        currentStatus.put("timestamp", timestamp);
        currentStatus.put("type", GeofenceFireBase.getTypeInOut(requested_status));

        FirebaseHandler.getInstance().getSubgroupCheckInCurrentByUserRef()
                .child(userID)
                .setValue(currentStatus);
    }

    /**
     * status is mapped to out_in through getTypeInOut. When out_in is 1 the stored answers are
     * blank, and otherwise the given answers are stored. At most one report entry is created per
     * calendar day, and the latest entry can be rewritten within that day.
     */
    public static void subgroupProgressReport(final String user, final SubgroupPolicy policy, int status, final ArrayList<String> answers) {
        final int out_in = GeofenceFireBase.getTypeInOut(status);
        // A one-time read checks whether this user has any report yet in this subgroup, which
        // decides between appending to existing entries and creating the first one.
        FirebaseHandler.getInstance().getSubgroupProgressReportRef()
                .child(policy.getGroupID())
                .child(policy.getSubGroupID())
                .child(user)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (snapshot.getValue() != null) {
                            // Ordering by "date" and limiting to the last entry makes onChildAdded
                            // fire once for the newest report.
                            FirebaseHandler.getInstance().getSubgroupProgressReportRef()
                                    .child(policy.getGroupID())
                                    .child(policy.getSubGroupID())
                                    .child(user).orderByChild("date")
                                    .limitToLast(1)
                                    .addChildEventListener(new ChildEventListenerAdapter() {
                                        @Override
                                        public void onChildAdded(DataSnapshot snapshot, String s) {
                                            // The listener is removed on its first call so that
                                            // the entry written below does not fire it again. A
                                            // query built with the same path, order and limit
                                            // identifies the same registration.
                                            FirebaseHandler.getInstance().getSubgroupProgressReportRef()
                                                    .child(policy.getGroupID())
                                                    .child(policy.getSubGroupID())
                                                    .child(user).orderByChild("date")
                                                    .limitToLast(1)
                                                    .removeEventListener(this);

                                            if (snapshot != null) {

                                                // The newest entry's own map is reused as the base
                                                // of the value written, so any fields not
                                                // overwritten below are carried over.
                                                Map<String, Object> value = (Map<String, Object>) snapshot.getValue();

                                                Long lastDate = (Long) value.get("date");

                                                GregorianCalendar today = new GregorianCalendar();
                                                GregorianCalendar lastCalendar = new GregorianCalendar();
                                                lastCalendar.setTimeInMillis(lastDate);
                                                Long todayM = today.getTimeInMillis();
                                                int todayDay = today.get(Calendar.DAY_OF_MONTH);
                                                // For example, a last entry at 23:50 and now 00:10
                                                // the next day are only 20 minutes apart, less than
                                                // INTERVAL_DAY (86,400,000 ms), but the days of the
                                                // month differ, so a new entry is made. The same day
                                                // of the month a month later is caught by the
                                                // elapsed-time check instead.
                                                int lastDayCal = lastCalendar.get(Calendar.DAY_OF_MONTH);

                                                // A new entry is needed once a day has passed or the calendar day differs
                                                boolean create_new_entry = todayM - lastDate > AlarmManager.INTERVAL_DAY || (todayDay != lastDayCal);

                                                // Points at this user's reports in the subgroup and
                                                // is the parent for both a new push and an in-place
                                                // overwrite.
                                                DatabaseReference progressReportRef = FirebaseHandler.getInstance().getSubgroupProgressReportRef()
                                                        .child(policy.getGroupID())
                                                        .child(policy.getSubGroupID())
                                                        .child(user);

                                                // Outcomes: out_in other than 1 on the same day
                                                // overwrites the newest entry with the answers. Any
                                                // new day pushes a new entry, with blank answers
                                                // when out_in is 1. out_in of 1 on the same day
                                                // writes nothing.
                                                if (out_in != 1 || create_new_entry) {
                                                    // ServerValue.TIMESTAMP is a placeholder that the
                                                    // server replaces with its own time in milliseconds,
                                                    // so "date" ordering follows server time rather than
                                                    // the device clock.
                                                    value.put("date", ServerValue.TIMESTAMP);
                                                    value.put("answers", out_in != 1 ? answers : "");
                                                    value.put("policyID", policy.getPolicyID());
                                                    value.put("questionID", policy.getLatestProgressReportQuestionID());

                                                    DatabaseReference pushRef = null;
                                                    if (create_new_entry) {
                                                        pushRef = progressReportRef.push();
                                                    } else {
                                                        // Reusing the newest entry's key replaces that entry
                                                        // in place instead of adding another one for the
                                                        // same day.
                                                        pushRef = progressReportRef.child(snapshot.getKey());
                                                    }
                                                    pushRef.setValue(value);
                                                }
                                            }
                                        }
                                    });
                        } else {
                            // This is the first report for this user in the subgroup, so it is
                            // always pushed as a new entry.
                            HashMap<String, Object> value = new HashMap<String, Object>();
                            value.put("date", ServerValue.TIMESTAMP);
                            value.put("answers", out_in != 1 ? answers : "");
                            value.put("policyID", policy.getPolicyID());
                            value.put("questionID", policy.getLatestProgressReportQuestionID());


                            FirebaseHandler.getInstance().getSubgroupProgressReportRef()
                                    .child(policy.getGroupID())
                                    .child(policy.getSubGroupID())
                                    .child(user)
                                    .push()
                                    .setValue(value);
                        }
                    }

                    // If the existence check is cancelled, no report is written.
                    @Override
                    public void onCancelled(DatabaseError firebaseError) {

                    }
                });
    }

    /**
     * The listener is persistent, so every later change to the user's current status updates
     * EvsaRioApplication again. Nothing happens when there is no user, and an empty user id only
     * shows a failure toast.
     */
    public static void requestCurrentStatus() {
        if(EvsaRioApplication.getUser_2() == null){
            return;
        }
        if(!EvsaRioApplication.getUser_2().getUserID().equals("")) {
            FirebaseHandler.getInstance().getSubgroupCheckInCurrentByUserRef()
                    .child(EvsaRioApplication.getUser_2().getUserID())
                    .addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            if (snapshot != null) {
                                Map<String, Object> value = (Map<String, Object>) snapshot.getValue();
                                if (value == null) {
                                    // No status node means the user has no current check-in, so a
                                    // default status with "none" as the group and subgroup ids is
                                    // installed.
                                    EvsaRioApplication.setUserStatus(new CurrentStatus(2L, "none", "none", true));
                                } else {
                                    // Each numeric field goes through toString() and then
                                    // Long.parseLong, so the parse depends on the stored value
                                    // printing as a whole number.
                                    final CurrentStatus status = new CurrentStatus(
                                            value.get("groupID").toString(),
                                            Long.parseLong(value.get("source-device-type").toString()),
                                            Long.parseLong(value.get("source-type").toString()),
                                            value.get("subgroupID").toString(),
                                            Long.parseLong(value.get("timestamp").toString()),
                                            Long.parseLong(value.get("type").toString())
                                    );
                                    EvsaRioApplication.setUserStatus(status);
                                    // Passing null for both callbacks means the only effect is
                                    // loading the name, hasPolicy flag and policy into the
                                    // status's SubGroup object.
                                    getPolicyInformation(status.getGroupID(), status.getSubGroupID(), status.getSubGroup(), null, null);
                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError firebaseError) {
                        }
                    });
        }
        else{
            Util.failureToast("EvsaRioApplication.getUser().getUserID() == null");
        }
    }

    /**
     * Fills the caller's groups and subGroups collections in place and calls adapterNotifyCallback
     * whenever a subgroup is added or renamed. A group is added to groups only when its first
     * subgroup membership arrives, so groups with no subgroups stay out of the drawer.
     */
    public static void getSubgroupForNavigationDrawer(List<Group> groups, LinkedHashMap<String,List<SubGroup>> subGroups, final Callback adapterNotifyCallback){
        final User user = EvsaRioApplication.getUser_2();
        if(user == null){
            return;
        }
        // Each membership child key is a group id, and onChildAdded fires once for every existing
        // membership and again for each new one.
        FirebaseHandler.getInstance().getUserGroupMembershipRef().child(EvsaRioApplication.getUser_2().getUserID()).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String s1) {
                if (snapshot != null) {
                    final String groupKey = snapshot.getKey();

                    FirebaseHandler.getInstance().getGroupsNamesRef().child(groupKey).addValueEventListener(new ValueEventListener() {
                        // Stays null until the first name event. The null check lets the subgroup
                        // listener be attached only once, while later name changes just rename the
                        // group.
                        Group group;
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {

                            if(group == null) {
                                // The group starts out named by its key, and the title below
                                // replaces that name once the name data is present.
                                group = new Group(groupKey, groupKey);
                                FirebaseHandler.getInstance().getUserSubGroupMembershipRef().child(user.getUserID()).child(groupKey).addChildEventListener(new ChildEventListenerAdapter() {
                                    // Created lazily on the first subgroup of this group. The same
                                    // list object is shared with the subGroups map, so later
                                    // additions show up there without another put.
                                    ArrayList<SubGroup> childList;


                                    @Override
                                    public void onChildAdded(DataSnapshot snapshot, String s1) {
                                        if (childList == null) {
                                            childList = new ArrayList<>();
                                            // Adding the group here, not when its name arrives,
                                            // keeps groups and subGroups in step: a group appears
                                            // only together with its first subgroup list.
                                            groups.add(group);
                                        }
                                        if (snapshot != null) {
                                            final String subGroupKey = snapshot.getKey();


                                            FirebaseHandler.getInstance().getSubGroupsNamesRef().child(groupKey).child(subGroupKey).child("title").addValueEventListener(new ValueEventListener() {
                                                // Null until the first title arrives. After that,
                                                // title changes only rename the existing SubGroup
                                                // and do not add a duplicate.
                                                SubGroup subGroup;
                                                @Override
                                                public void onDataChange(DataSnapshot snapshot) {
                                                    if (snapshot != null) {
                                                        String value = snapshot.getValue(String.class);
                                                        if (subGroup != null) {
                                                            subGroup.setName(value);
                                                            adapterNotifyCallback.callback();
                                                            return;
                                                        }
                                                        subGroup = new SubGroup();
                                                        subGroup.setName(value);
                                                        subGroup.setKey(subGroupKey);
                                                        childList.add(subGroup);
                                                        // Putting the same list again under the same key is
                                                        // harmless. It makes sure the map holds the list
                                                        // from the first subgroup onward.
                                                        subGroups.put(groupKey, childList);
                                                        // Loads the subgroup's policy flag and details into
                                                        // this same SubGroup object asynchronously. No
                                                        // callbacks are passed, so the drawer only sees
                                                        // those values on its next refresh.
                                                        getPolicyInformation(groupKey, subGroupKey, subGroup, null, null);

                                                        adapterNotifyCallback.callback();
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError firebaseError) {

                                                }
                                            });

                                        }
                                    }
                                });

                            }


                            // The group name is updated on every name change, but no adapter
                            // callback is made here, so the drawer shows the new name on its next
                            // refresh.
                            if(snapshot.getValue() != null){
                                HashMap<String,Object> groupMap = (HashMap<String, Object>) snapshot.getValue();
                                group.setName((String)groupMap.get("title"));
                            }

                        }



                        @Override
                        public void onCancelled(DatabaseError firebaseError) {

                        }

                    });

                }

            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String s) {

            }

            // On removed membership, the group's name node is read once, and the group is removed
            // from groups only if that node still exists. Its list in subGroups is kept.
            @Override
            public void onChildRemoved(final DataSnapshot snapshot) {
                if(snapshot.getKey() != null)
                {
                    final String groupKey = snapshot.getKey();
                    FirebaseHandler.getInstance().getGroupsNamesRef().child(snapshot.getKey()).addListenerForSingleValueEvent(
                            new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot snapshot1) {
                                    if(snapshot1.getValue() != null){
                                        Group new_group = new Group(groupKey,snapshot1.child("title").getValue().toString());
                                        String groupId = snapshot1.getKey();

                                        // Breaking right after the removal is required: continuing
                                        // a for-each loop over a list that has just been changed
                                        // would throw ConcurrentModificationException.
                                        for(Group old_group : groups){
                                            if(old_group.getKey().toString().equals(new_group.getKey().toString())){
                                                groups.remove(old_group);
                                                adapterNotifyCallback.callback();
                                                break;
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            }
                    );
                }
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {

            }
        });
    }

    /**
     * Runs once for every subgroup membership in the current group, now and later, and passes
     * success a SubGroup named by its key. Returns silently when there is no user or current
     * group.
     */
    public static void getSubgroupForPolicy(final ServiceListener adapterNotifyCallback, final SubgroupPolicy subgroupPolicy){

        User user = EvsaRioApplication.getUser_2();
        if(user==null){
            return;
        }
        if(EvsaRioApplication.getCurrentGroup()== null){
            return;
        }
        final String groupKey = EvsaRioApplication.getCurrentGroup().getGroupId();

        FirebaseHandler.getInstance().getUserSubGroupMembershipRef().child(user.getUserID()).child(groupKey).addChildEventListener(new ChildEventListenerAdapter() {

            @Override
            public void onChildAdded(DataSnapshot snapshot, String s1) {
                if (snapshot != null) {
                    final String subGroupKey = snapshot.getKey();
                    final SubGroup subGroup = new SubGroup(subGroupKey, subGroupKey);

                    // The hasPolicy listener is persistent and updates the same SubGroup object
                    // after it has already been handed to the listener. The value is therefore
                    // filled in later, not at the time success is called.
                    FirebaseHandler.getInstance().getSubgroupPoliciesRef()
                            .child(groupKey)
                            .child(subGroupKey)
                            .child("hasPolicy")
                            .addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot snapshot) {
                                    if(snapshot.getValue() != null){
                                        boolean value = (boolean)snapshot.getValue();
                                        subGroup.setHasPolicy(value);
                                    }

                                }

                                @Override
                                public void onCancelled(DatabaseError firebaseError) {

                                }
                            });


                    // Every subgroup gets the same SubgroupPolicy instance that the caller passed
                    // in.
                    subGroup.setSubgroupPolicy(subgroupPolicy);
                    subGroup.setGroupID(EvsaRioApplication.getCurrentGroup().getGroupId());
                    adapterNotifyCallback.success(subGroup);
                }
            }
        });
    }

    /**
     * Keeps subGroup in sync with the subgroup's policy node, falling back to "name not def" when
     * there is no title. adapterNotifyCallback fires once the name and flag are set, and mlistener
     * fires each time the policy details are loaded.
     */
    public static void getPolicyInformation(final String groupKey, final String subGroupKey, final SubGroup subGroup,final Callback adapterNotifyCallback, final ServiceListener mlistener){
        FirebaseHandler.getInstance().getSubgroupPoliciesRef().child(groupKey).child(subGroupKey).addValueEventListener(new ValueEventListener() {
            // Remembers the current policy-detail registration so that a change of policyID
            // replaces the old listener instead of stacking a second one.
            DatabaseReference policyRef;
            ValueEventListener policyListener;
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if(snapshot.getValue() != null){
                    HashMap<String,Object> answers = (HashMap<String, Object>) snapshot.getValue();
                    subGroup.setName(answers.containsKey("subgroup-title") ? (String) answers.get("subgroup-title") : "name not def");
                    subGroup.setHasPolicy((Boolean) answers.get("hasPolicy"));
                    // The old detail listener is removed before deciding whether to attach a new
                    // one, so turning hasPolicy off also stops updates from the previous policy.
                    if (policyListener != null) {
                        policyRef.removeEventListener(policyListener);
                        policyListener = null;
                    }
                    if (subGroup.hasPolicy()) {
                        String policy_id = (String) answers.get("policyID");
                        // Built from the same path that getSubGroupPolicy listens on, so the
                        // removeEventListener call above targets the right registration.
                        policyRef = FirebaseHandler.getInstance().getPoliciesRef().child(groupKey).child(policy_id);
                        policyListener = getSubGroupPolicy(groupKey, subGroupKey, policy_id, new ServiceListener<SubgroupPolicy>() {
                            @Override
                            public void success(SubgroupPolicy object) {
                                subGroup.setSubgroupPolicy(object);
                                if (mlistener != null) {
                                    mlistener.success(subGroup);
                                }
                            }

                            @Override
                            public void error(ServiceError error) {

                            }
                        });
                    }
                    // This fires before the asynchronous policy details arrive, so at this point
                    // only the name and hasPolicy flag are guaranteed to be current.
                    if(adapterNotifyCallback != null) {
                        adapterNotifyCallback.callback();
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {

            }
        });
    }

    public static void checkDefinedLocation(String groupID, String subGroupID, final ServiceListener<Boolean> listener){

    }

    /**
     * Each change to the policy node builds a new SubgroupPolicy and passes it to serviceListener.
     * The listener is returned so the caller can detach it from the same path later.
     */
    public static ValueEventListener getSubGroupPolicy(final String group_name, final String subGroup_name, final String policy_id, final ServiceListener<SubgroupPolicy> serviceListener){
        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A missing policy node gives null answers, so no SubgroupPolicy is built and
                // serviceListener is not called.
                if(snapshot == null){
                                    return;
                                }
                HashMap<String,Object> answers = (HashMap<String, Object>) snapshot.getValue();
                if(answers != null) {
                    SubgroupPolicy subgroupPolicy = new SubgroupPolicy();

                    subgroupPolicy.setGroupID(group_name);
                    subgroupPolicy.setSubGroupID(subGroup_name);
                    subgroupPolicy.setPolicyID(policy_id);
                    subgroupPolicy.setPolicyTitle((String) answers.get("title"));
                    subgroupPolicy.setDefinedBy((String) answers.get("defined-by"));
                    subgroupPolicy.setPolicyDescription((String) answers.get("description"));
                    // Optional flags are set only when present, so a missing flag keeps
                    // SubgroupPolicy's default value.
                    if(answers.get("image-url")!= null) subgroupPolicy.setPolicy_image_url((String) answers.get("image-url"));
                    if(answers.get("locationBased")!= null) subgroupPolicy.setLocationBase((Boolean) answers.get("locationBased"));
                    if(answers.get("progressReport") != null) subgroupPolicy.setHasProgressReport((Boolean) answers.get("progressReport"));
                    if(answers.get("beaconBased") != null) subgroupPolicy.setBeaconBased((Boolean) answers.get("beaconBased"));
                    if(answers.get("timeBased") != null) subgroupPolicy.setTimeBase((Boolean) answers.get("timeBased"));

                    if (subgroupPolicy.hasProgressReport()) {
                        // The latest question id picks one entry from progressReportQuestions, and
                        // that entry's "questions" list becomes the active list of questions.
                        subgroupPolicy.setLatestProgressReportQuestionID((String) answers.get("latestProgressReportQuestionID"));
                        HashMap<String, Object> progressReportQuestions = (HashMap<String, Object>) answers.get("progressReportQuestions");
                        HashMap<String, Object> questions = (HashMap<String, Object>) progressReportQuestions.get(subgroupPolicy.getLatestProgressReportQuestionID());
                        subgroupPolicy.setProgressReportQuestions((ArrayList<String>) questions.get("questions"));
                    }

                    if(subgroupPolicy.isBeaconBased()){
                        subgroupPolicy.setBeacon((HashMap) answers.get("beacon"));
                    }

                    if (subgroupPolicy.isLocationBase()) {
                        Map<String,Object> locationObject = (Map<String, Object>) answers.get("location");
                        // The radius falls back to 50 when it cannot be parsed as a number. A
                        // stored "75.9" becomes 75, because intValue() truncates.
                        int rad = 50 ;
                        try {
                            rad = Double.valueOf(locationObject.get("radius").toString()).intValue();
                        }
                        catch (NumberFormatException ex){
                            ex.printStackTrace();
                        }


                        // Latitude and longitude are parsed from their string form, so both
                        // whole-number and decimal stored values are accepted.
                        double lat = Double.valueOf(locationObject.get("lat").toString());
                        double lng = Double.valueOf(locationObject.get("lng").toString());
                        String location_name = (String) locationObject.get("title");

                        // The fence carries the group, subgroup and policy ids, so a geofence
                        // event can be traced back to this policy.
                        subgroupPolicy.setFenceLocation(new FenceLocation(group_name, subGroup_name, policy_id, location_name, rad, new LatLng(lat, lng)));
                    }
                    if (subgroupPolicy.isTimeBase()) {
                        subgroupPolicy.setSchedule((HashMap) answers.get("schedule"));

                    }

                    serviceListener.success(subgroupPolicy);
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {

            }
        };


        // The registration is persistent, so the policy is rebuilt and reported again on every
        // edit until the returned listener is removed.
        FirebaseHandler.getInstance().getPoliciesRef().child(group_name).child(policy_id).addValueEventListener(valueEventListener);
        return valueEventListener;
    }

    /**
     * Builds a group-level policy from a snapshot. Unlike getSubGroupPolicy, the policy id comes
     * from the snapshot's own "policyID" field, and only timeBased is treated as optional.
     */
    public static void getGroupPolicy(final String group_name, final SubGroupPoliciesAdapter subGroupPoliciesAdapter) {
        ValueEventListener subGroup_policies_listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot != null) {
                    HashMap<String, Object> answers = (HashMap<String, Object>) snapshot.getValue();
                    SubgroupPolicy group_policy = new SubgroupPolicy();

                    group_policy.setGroupID(group_name);
                    group_policy.setPolicyID((String) answers.get("policyID"));
                    group_policy.setPolicyTitle((String) answers.get("title"));
                    group_policy.setDefinedBy((String) answers.get("defined-by"));
                    group_policy.setPolicyDescription((String) answers.get("description"));
                    group_policy.setPolicy_image_url((String) answers.get("image-url"));
                    // locationBased and progressReport are cast directly without a presence check,
                    // unlike timeBased on the line below.
                    group_policy.setLocationBase((Boolean) answers.get("locationBased"));
                    group_policy.setHasProgressReport((Boolean) answers.get("progressReport"));
                    if (answers.get("timeBased") != null) group_policy.setTimeBase((Boolean) answers.get("timeBased"));

                    if (group_policy.hasProgressReport()) {
                        group_policy.setLatestProgressReportQuestionID((String) answers.get("latestProgressReportQuestionID"));
                        HashMap<String, Object> progressReportQuestions = (HashMap<String, Object>) answers.get("progressReportQuestions");
                        HashMap<String, Object> questions = (HashMap<String, Object>) progressReportQuestions.get(group_policy.getLatestProgressReportQuestionID());
                        group_policy.setProgressReportQuestions((ArrayList<String>) questions.get("questions"));
                    }

                    if (group_policy.isLocationBase()) {
                        Map<String,Object> locationObject = (Map<String, Object>) answers.get("location");
                        // There is no default radius here, so the stored value must parse as a
                        // number.
                        int rad = Double.valueOf(locationObject.get("radius").toString()).intValue();
                        double lat = Double.valueOf(locationObject.get("lat").toString());
                        double lng = Double.valueOf(locationObject.get("lng").toString());
                        String location_name = (String) locationObject.get("title");
                        // The subgroup and policy ids are null because this fence belongs to the
                        // group as a whole.
                        group_policy.setFenceLocation(new FenceLocation(group_name, null, null, location_name, rad, new LatLng(lat, lng)));
                    }
                    if (group_policy.isTimeBase()) {
                        group_policy.setSchedule((HashMap) answers.get("schedule"));

                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {

            }
        };
    }
}
