/*
 * Mirrors a tree of Firebase Realtime Database nodes into DataService by attaching listeners one
 * level at a time. loadGroups watches the current user's group memberships, and each group starts
 * loadIndividualGroup and loadUserSubgroupMembership. Each subgroup membership starts
 * loadSubgroups, which loads the subgroup's member keys and its policy flag. Each member key leads
 * to user, presence and current check-in listeners. One static map per listener kind records which
 * keys already have a listener, so repeated callbacks do not stack duplicates, and removal
 * callbacks detach the matching listener and drop its entry. All this state is static and shared
 * by every caller, and attach records every listener so clearAllListeners can detach them all.
 */
package com.evsario.services;

import android.util.Log;

import com.evsario.EvsaRioApplication;
import com.evsario.beacon.SelectedBeacon;
import com.evsario.firebase.ChildEventListenerAdapter;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.models.CheckinCurrentByuserModel;
import com.evsario.models.Group;
import com.evsario.models.Location;
import com.evsario.models.Policy;
import com.evsario.models.SubGroup;
import com.evsario.models.User;
import com.evsario.utils.GsonUtils;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FirebaseService {
    /**
     * Log tag used by the Log.d calls in this class.
     */
    public static String TAG = "FirebaseService";
    /**
     * Keyed by subgroup ID alone; each value is the listener on the node
     * subgroups/groupId/subgroupId.
     */
    static HashMap<String, ValueEventListener> subgroupListener = new HashMap<String,ValueEventListener >();
    /**
     * Keyed by group ID; each value is the listener on that group's node under the groups ref.
     */
    static HashMap<String, ValueEventListener> groupListener = new HashMap<String,ValueEventListener >();
    /**
     * Keyed by subgroup ID; each value listens to all subgroup-policy entries of the subgroup's
     * group.
     */
    static HashMap<String, ChildEventListener> subGroupPolicyListener = new HashMap<String,ChildEventListener >();
    /**
     * Keyed "groupId-subgroupId"; each value listens to the whole policies node of that group.
     */
    static HashMap<String, ChildEventListener> policyListener = new HashMap<String,ChildEventListener >();
    /**
     * Keyed by user ID; one user-node listener per user, however many subgroups the user is in.
     */
    static HashMap<String, ValueEventListener> userListener = new HashMap<String,ValueEventListener >();
    /**
     * Keyed by user ID; each value is the listener on that user's presence node.
     */
    static HashMap<String, ValueEventListener> connectionListener = new HashMap<String,ValueEventListener >();
    /**
     * Keyed by user ID; each value listens to the user's current check-in node.
     */
    static HashMap<String, ValueEventListener> usersubgroupCheckInInfolistener = new HashMap<String,ValueEventListener >();
    /**
     * Keyed "userID-groupId"; each value lists the subgroups the user belongs to within that
     * group.
     */
    static HashMap<String, ChildEventListener> userSubgroupMembershipListener = new HashMap<String,ChildEventListener >();
    /**
     * Keyed "groupId-subgroupId"; each value lists the member user IDs of that subgroup.
     */
    static HashMap<String, ChildEventListener> subgroupMemberListener = new HashMap<String,ChildEventListener >();


    /**
     * Each listener attached below with the reference it is attached to, so that
     * clearAllListeners can remove them.
     */
    static HashMap<Object, Query> attachedRefs = new HashMap<>();

    /**
     * Attaches a value or child listener to ref and records the pair.
     */
    private static void attach(Query ref, Object listener) {
        // The listener object is the key, so attaching the same instance again would replace the
        // query recorded for it.
        attachedRefs.put(listener, ref);
        // Anything that is not a ValueEventListener is treated as a ChildEventListener.
        if (listener instanceof ValueEventListener) ref.addValueEventListener((ValueEventListener) listener);
        else ref.addChildEventListener((ChildEventListener) listener);
    }

    /**
     * Removes every attached listener and drops the map entries. After this, any load call
     * attaches a new listener for a key it sees again.
     */
    public static void clearAllListeners(){
        // Each listener is removed from the exact query it was added to, using the same type test
        // as attach.
        for (Map.Entry<Object, Query> entry : attachedRefs.entrySet()) {
            if (entry.getKey() instanceof ValueEventListener) entry.getValue().removeEventListener((ValueEventListener) entry.getKey());
            else entry.getValue().removeEventListener((ChildEventListener) entry.getKey());
        }
        // Clearing after the loop rather than during it avoids changing the map while it is being
        // iterated.
        attachedRefs.clear();
        // The guard maps must be emptied too; otherwise their containsKey checks would return
        // early and no listener would be attached again.
        subgroupListener.clear();
        groupListener.clear();
        subGroupPolicyListener.clear();
        policyListener.clear();
        userListener.clear();
        connectionListener.clear();
        usersubgroupCheckInInfolistener.clear();
        userSubgroupMembershipListener.clear();
        subgroupMemberListener.clear();
    }

    /**
     * Get all user groups
     * Get User Group Membership
     */
    public static void loadGroups(){

        // With no current user, nothing is attached.
        if(EvsaRioApplication.getUser_2() != null){
             // Held in a final local so the anonymous listener can capture it for its callbacks.
             final String userID = EvsaRioApplication.getUser_2().getUserID();
            // The query reports only children whose membership-type sorts at or after the number
            // 0, so a group whose membership-type is missing or negative is left out.
            attach(FirebaseHandler.getInstance().getUserGroupMembershipRef()
                    .child(userID)
                    .orderByChild("membership-type")
                    .startAt(0.0), new ChildEventListenerAdapter(){

                        @Override
                        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                            // The child's key is the group ID.
                            if(dataSnapshot != null){
                                // The group listener is guarded by groupListener. The subgroup
                                // membership listener is guarded by userSubgroupMembershipListener.
                                loadIndividualGroup(dataSnapshot.getKey());
                                // For example, user "u1" in group "g1" gets a listener on
                                // user-subgroup-membership/u1/g1, stored under "u1-g1".
                                loadUserSubgroupMembership(userID,dataSnapshot.getKey());
                                Log.d(TAG, "loadGroups: "+dataSnapshot.getKey());
                            }
                        }
                        @Override
                        public void onChildRemoved(DataSnapshot dataSnapshot) {
                            if(dataSnapshot != null){

                                // Leaving a group detaches the group's node listener and the
                                // user's subgroup membership listener for that group, then drops
                                // the group from DataService.
                                if(groupListener.containsKey(dataSnapshot.getKey())){
                                    ValueEventListener old_listener = groupListener.get(dataSnapshot.getKey());
                                    // The group listener was attached to the group's own node
                                    FirebaseHandler.getInstance().getGroupsRef()
                                            .child(dataSnapshot.getKey()).removeEventListener(old_listener);
                                    groupListener.remove(dataSnapshot.getKey());
                                }
                                // Same "userID-groupId" key format that loadUserSubgroupMembership
                                // stores.
                                String membershipKey = userID+"-"+dataSnapshot.getKey();
                                if(userSubgroupMembershipListener.containsKey(membershipKey)){
                                    FirebaseHandler.getInstance().getUserSubGroupMembershipRef().child(userID)
                                            .child(dataSnapshot.getKey()).removeEventListener(userSubgroupMembershipListener.get(membershipKey));
                                    userSubgroupMembershipListener.remove(membershipKey);
                                }

                                Log.d(TAG, "loadGroups: "+ dataSnapshot.getKey());
                                // Runs after detaching, so the group's listeners are already off
                                // when DataService drops the group.
                                DataService.getInstance().removegroup(userID,dataSnapshot.getKey());
                            }
                        }
                    });

        }

    }
    //    Get Users Membership For specifc group
    public static void loadUserSubgroupMembership(String userID,String groupId){

        // Kept in userSubgroupMembershipListener under "userID-groupId", so each user/group node
        // gets one listener.
        if(userSubgroupMembershipListener.containsKey(userID+"-"+groupId)){
            // A listener for this user and group already exists.
            return;
        }
        // Each child of user-subgroup-membership/userID/groupId is keyed by a subgroup ID.
        ChildEventListener listener = new ChildEventListenerAdapter() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                if (dataSnapshot != null) {
                    Log.d(TAG, "loadUserSubgroupMembership: KEY: " + dataSnapshot.getKey() + " value: "+ dataSnapshot.getValue().toString());
                    // loadSubgroups checks its own guard, so repeated adds for the same subgroup
                    // attach nothing new.
                    loadSubgroups(groupId,dataSnapshot.getKey());
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                if (dataSnapshot != null) {
                    // Because subgroupListener already holds this subgroup, the call only attaches
                    // again if that listener was removed earlier.
                    loadSubgroups(groupId,dataSnapshot.getKey());
                    Log.d(TAG, "onChildChanged: loadUserSubgroupMembership KEY "+ dataSnapshot.getKey() + " Value :" +dataSnapshot.getValue().toString());
                }
            }
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    // Detaches from subgroups/groupId/subgroupId, the same path loadSubgroups
                    // attached to, then drops the guard entry.
                    if(subgroupListener.containsKey(dataSnapshot.getKey())){
                        ValueEventListener old_listener = subgroupListener.get(dataSnapshot.getKey());
                        FirebaseHandler.getInstance().getSubGroupRef().child(groupId)
                                .child(dataSnapshot.getKey()).removeEventListener(old_listener);
                        subgroupListener.remove(dataSnapshot.getKey());
                    }
                    // Same "groupId-subgroupId" key format that loadSubgroupMemberKey stores.
                    String memberKey = groupId+"-"+dataSnapshot.getKey();
                    if(subgroupMemberListener.containsKey(memberKey)){
                        FirebaseHandler.getInstance().getSubGroupMemberRef().child(groupId)
                                .child(dataSnapshot.getKey()).removeEventListener(subgroupMemberListener.get(memberKey));
                        subgroupMemberListener.remove(memberKey);
                    }
                    Log.d(TAG, "onChildRemoved:loadUserSubgroupMembership "+ dataSnapshot.getKey() +" value: "+ dataSnapshot.getValue().toString());
                     // DataService is updated last, after both listeners for the subgroup are
                     // gone.
                     DataService.getInstance().removeSubGroup(userID,groupId,dataSnapshot.getKey());
                }
            }
        };
        // Entered in the guard map before attach, so the guard is already set when callbacks
        // arrive.
        userSubgroupMembershipListener.put(userID+"-"+groupId,listener);
        attach(FirebaseHandler.getInstance().getUserSubGroupMembershipRef()
                .child(userID)
                .child(groupId), listener);

    }

    public static void loadSubgroups(String groupId,String subgroupId){
        // Only the subgroup ID is checked, so a subgroup ID already watched under one group
        // attaches nothing when it appears under another group.
        if(!subgroupListener.containsKey(subgroupId)){
            ValueEventListener listener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // String concatenation prints "null" for a missing value, so this log line
                    // works before the null check.
                    Log.d(TAG, "loadSubgroups: KEY: " + dataSnapshot.getKey() + " value: "+ dataSnapshot.getValue());
                    // A deleted or empty subgroup node adds nothing to DataService.
                    if(dataSnapshot!=null && dataSnapshot.getValue()!=null){

                        Log.d(TAG, "loadSubgroups: GroupKEY "+ groupId +" VALUE: "+ dataSnapshot.getValue() +" KEY "+ dataSnapshot.getKey());
                        // The raw Firebase value, made of maps and lists, is turned into JSON with
                        // Gson and parsed into a SubGroup; the node's own key and the captured
                        // groupId supply the IDs.
                        SubGroup subGroup  = GsonUtils.fromJSON(new Gson().toJson(dataSnapshot.getValue()), SubGroup.class);
                        subGroup.setSubGroupid(dataSnapshot.getKey());
                        subGroup.setGroupid(groupId);
                        DataService.getInstance().addSubGroup(groupId,subGroup);
                        // Runs on every data change of the subgroup. Member keys are guarded by
                        // subgroupMemberListener; the policy check is guarded by subGroupPolicyListener.
                        loadSubgroupMemberKey(groupId,subgroupId);
                        checkPolicyforsubGroup(groupId,subgroupId);
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };
            // Stored before attach so the guard is in place before any data callback.
            subgroupListener.put(subgroupId,listener);
            attach(FirebaseHandler.getInstance().getSubGroupRef()
                    .child(groupId).child(subgroupId), listener);
        }

    }

    public static void loadSubgroupMemberKey(String groupId,String subgrouId){
        // Guard key has the form "groupId-subgroupId".
        if(subgroupMemberListener.containsKey(groupId+"-"+subgrouId)){
            return;
        }
        // Each child of subgroup-members/groupId/subgroupId is keyed by a member's user ID.
        ChildEventListener listener = new ChildEventListenerAdapter() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                if (dataSnapshot != null) {
                    Log.d(TAG, "loadSubgroupMemberKey: KEY: "+ dataSnapshot.getKey() +" value: "+ dataSnapshot.getValue().toString());
                    // Either attaches the user listener or, when one already exists, records this
                    // group and subgroup for the user directly.
                    loadUserObject(groupId,subgrouId,dataSnapshot.getKey());

                    // Check-in listeners are per user, so a user who belongs to several subgroups
                    // gets only one.
                    loadSubGroupCheckinCurrent(dataSnapshot.getKey());
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // A changed member entry is only logged; DataService is not touched.
                if (dataSnapshot != null) {
                    Log.d(TAG, "onChildChanged:loadSubgroupMemberKey "+ dataSnapshot.getKey() +" value: "+ dataSnapshot.getValue().toString());
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    Log.d(TAG, "onChildRemoved:loadSubgroupMemberKey "+ dataSnapshot.getKey() +" value: "+ dataSnapshot.getValue().toString());
                    // Only this subgroup is removed from the user's entry; the user's own
                    // listeners stay attached and stay in their guard maps.
                    DataService.getInstance().removeSubgroupForSpecificUser(dataSnapshot.getKey(),groupId,subgrouId);
                }

            }
        };
        subgroupMemberListener.put(groupId+"-"+subgrouId,listener);
        attach(FirebaseHandler.getInstance()
                .getSubGroupMemberRef().child(groupId).child(subgrouId), listener);

    }

    /**
     * A node with no value, for example a user without a current check-in, clears the user's
     * entry in DataService.
     */
    private static void loadSubGroupCheckinCurrent(String userId) {
        // Guarded by user ID alone, matching the per-user path
        // subgroup-check-in-current-by-user/userId.
        if(!usersubgroupCheckInInfolistener.containsKey(userId)){
            ValueEventListener listener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        // Same JSON round trip as the other loaders, here into the current
                        // check-in model.
                        CheckinCurrentByuserModel user = GsonUtils.fromJSON(new Gson().toJson(dataSnapshot.getValue()), CheckinCurrentByuserModel.class);
                        Log.d(TAG, "onDataChange: loadSubGroupCheckinCurrent KEY: "+ dataSnapshot.getKey() +" value: "+ user.toString());
                        DataService.getInstance().addUserCurrentCheckinInfo(dataSnapshot.getKey(),user);
                    } else {
                        DataService.getInstance().addUserCurrentCheckinInfo(dataSnapshot.getKey(), null);
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };

            // Registered in the guard map before attach, as in the other loaders.
            usersubgroupCheckInInfolistener.put(userId,listener);
            attach(FirebaseHandler.getInstance().getSubgroupCheckInCurrentByUserRef().child(userId), listener);

        }

    }

    private static void loadUserObject(String groupId,String subgroupId, String userId){
        // The groupId and subgroupId from the first call are captured by this listener and reused
        // on every later change to the user's node.
        if(!userListener.containsKey(userId)){
            ValueEventListener listener =  new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                        Log.d(TAG, "onDataChange:loadUserObject "+ dataSnapshot.getKey() +" value "+ dataSnapshot.getValue().toString());
                        User user = GsonUtils.fromJSON(new Gson().toJson(dataSnapshot.getValue()), User.class);
                        user.setUserID(dataSnapshot.getKey());
                        // Every update of the user node is filed under the group and subgroup
                        // captured when the listener was first attached.
                        DataService.getInstance().addUser(groupId,subgroupId,user);
                        Log.d(TAG, "USER OBJ \n"+ user.toString());
                        // loadUserPresenceObject has its own guard, so repeated user updates do
                        // not add presence listeners.
                        loadUserPresenceObject(user);
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };
            userListener.put(userId,listener);
            attach(FirebaseHandler.getInstance().getUsersRef().child(userId), listener);
        }
        else{
            // This branch handles a later membership for a user who is already watched. If
            // DataService already holds the user, the pair is added now; if the first user
            // snapshot has not arrived yet, the pair goes to a wait list. For example, u1 seen in
            // g1/s1 and then in g1/s2 before u1's data arrives puts s2 on the wait list.
            if(DataService.getInstance().getUser(userId) != null){
                DataService.getInstance().addGroupAndSubgroupForUser(groupId,subgroupId,userId,true);

            }else{
                DataService.getInstance().addGroupAndSubgroupForUserWaitList(groupId,subgroupId,userId);

            }
        }
    }


    private static void loadUserPresenceObject(User user){
        // One presence listener per user ID.
        if(!connectionListener.containsKey(user.getUserID())){
            // Captured so the listener and the guard key use the same ID.
            final String userID = user.getUserID();
            ValueEventListener listener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                        Log.d(TAG, "onDataChange: loadUserPresenceObject KEY: "+ dataSnapshot.getKey());
                        Log.d(TAG, "onDataChange: loadUserPresenceObject Value: "+ dataSnapshot.getValue().toString());
                        // A user counts as present only when the node has a "connections" child; a
                        // node without one reports false.
                        DataService.getInstance().addUserPresence(dataSnapshot.getKey(),dataSnapshot.hasChild("connections"));
                    }
                    else{
                        // A missing presence node reports the user as not present, using the
                        // captured user's ID.
                        DataService.getInstance().addUserPresence(user.getUserID(),false);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };
            connectionListener.put(userID,listener);

            attach(FirebaseHandler.getInstance().getUserPresenceRef().child(userID), listener);
        }
    }


    //    ---------Groups
    public static void loadIndividualGroup(String groupId){
        // One listener per group ID.
        if(!groupListener.containsKey(groupId)){
            ValueEventListener listener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A deleted or empty group node is skipped; the group is removed from
                    // DataService only by the removal callback in loadGroups.
                    if (dataSnapshot == null || dataSnapshot.getValue() == null) {
                        return;
                    }
                    Log.d(TAG, "onChildChanged:loadIndividualGroup "+ dataSnapshot.getKey() +" value: "+ dataSnapshot.getValue().toString());
                    // Same JSON round trip as loadSubgroups, with the node key set as the group
                    // ID.
                    Group group = GsonUtils.fromJSON(new Gson().toJson(dataSnapshot.getValue()), Group.class);
                    group.setGroupId(dataSnapshot.getKey());
                    DataService.getInstance().addGroup(group);

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };
            groupListener.put(groupId,listener);
            attach(FirebaseHandler.getInstance().getGroupsRef()
                    .child(groupId), listener);
        }else{
            // A repeated call for a group that is already watched only logs an error and attaches
            // nothing.
            Log.e("Brandt", "listener exist");
        }


    }


    //    ---------Group Policies
    public static void checkPolicyforsubGroup(String groupId,String subgroupId){
        // One policy-flag listener per subgroup ID.
        if(!subGroupPolicyListener.containsKey(subgroupId)){
            // Attached to subgroup-policies/groupId, so it receives every subgroup's entry in the
            // group and filters by key.
            ChildEventListener policy_Listener = new ChildEventListenerAdapter() {
                @Override
                public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                    if (snapshot == null) {
                        return;
                    }

                    Log.d(TAG, "checkPolicyforsubGroup ADDed: "+ snapshot.getValue() +" Key "+ snapshot.getKey());
                    // String.matches treats subgroupId as a regular expression that must match the
                    // whole key, so an ID without regex metacharacters such as "s1" matches only
                    // the key "s1".
                    if (snapshot.getKey().matches(subgroupId)) {
                        // The entry is expected to be a map holding a Boolean "hasPolicy" and a
                        // "policyID".
                        HashMap hashMap = (HashMap<String, Object>) snapshot.getValue();
                        if ((Boolean)hashMap.get("hasPolicy")) {
                            getPolicy(groupId,subgroupId,String.valueOf(hashMap.get("policyID")));
                        }

                    }
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                    if (dataSnapshot == null) {
                        return;
                    }
                    Log.d(TAG, "checkPolicyforsubGroup change: "+ dataSnapshot.getValue() +" Key "+ dataSnapshot.getKey());

                    // Same whole-key match on subgroupId as in onChildAdded.
                    if (dataSnapshot.getKey().matches(subgroupId)) {
                        HashMap hashMap = (HashMap<String, Object>) dataSnapshot.getValue();
                        if ((Boolean)hashMap.get("hasPolicy")) {
                            // Detached first so that a changed policyID is loaded.
                            if(policyListener.containsKey(groupId+"-" +subgroupId)){
                                // Removes from policies/groupId, the same query getPolicy attached
                                // to, using the "groupId-subgroupId" key.
                                FirebaseHandler.getInstance().getPoliciesRef().child(groupId).removeEventListener(policyListener.get(groupId+"-" +subgroupId));
                                policyListener.remove(groupId+"-" +subgroupId);
                            }
                            getPolicy(groupId,subgroupId,String.valueOf(hashMap.get("policyID")));
                        } else {
                            // Detaching and dropping the entry lets a later hasPolicy true
                            // attach a new getPolicy listener.
                            if(policyListener.containsKey(groupId+"-" +subgroupId)){
                                FirebaseHandler.getInstance().getPoliciesRef().child(groupId).removeEventListener(policyListener.get(groupId+"-" +subgroupId));
                                policyListener.remove(groupId+"-" +subgroupId);
                            }
                            // After detaching, the subgroup's stored policy is removed from
                            // DataService.
                            DataService.getInstance().removeSubgroupPolicy(groupId,subgroupId);
                        }
                    }

                }


            };

            // Entered in the guard before attach, as in the other loaders.
            subGroupPolicyListener.put(subgroupId,policy_Listener);

            attach(FirebaseHandler.getInstance().getSubgroupPoliciesRef().child(groupId), policy_Listener);
        }


        }

    public static void getPolicy(String groupId,String subgrouid,String policyId){
        // The guard key holds the group and subgroup but not the policy ID, so while a listener
        // exists a call with a different policyId attaches nothing.
        if(!policyListener.containsKey(groupId+"-" +subgrouid)){
            // Listens to all policies of the group and keeps only the one whose key matches
            // policyId.
            ChildEventListener child_listener = new ChildEventListenerAdapter() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    if(dataSnapshot == null){
                        return;
                    }
                    Log.d(TAG, "getPolicy added: "+ dataSnapshot.getValue() +" Key "+ dataSnapshot.getKey());
                    // Whole-key regular expression match, as with the subgroup ID above.
                    if(dataSnapshot.getKey().matches(policyId)){
                        HashMap hashMap = (HashMap<String, Object>) dataSnapshot.getValue();
                        Policy policy = new Policy();
                        // Fields are read by their exact database names, including hyphenated ones
                        // such as "defined-by" and "image-url".
                        policy.setPolicyID((String)(hashMap.get("policyID")));
                        policy.setTitle((String)(hashMap.get("title")));
                        policy.setDefinedBy((String)(hashMap.get("defined-by")));
                        // The description is set only when it is present and non-empty; otherwise
                        // Policy's own default stays.
                        if(hashMap.get("description") !=  null && !hashMap.get("description").toString().matches("")){
                            policy.setDescription((String)(hashMap.get("description")));
                        }
                        policy.setPolicy_image_url((String)(hashMap.get("image-url")));
                        // A missing flag defaults to false; a flag stored as a non-Boolean value
                        // fails the cast with ClassCastException.
                        policy.setLocationBased(hashMap.get("locationBased") != null ?(Boolean)hashMap.get("locationBased"):false);
                        policy.setProgressReport(hashMap.get("progressReport") != null ?(Boolean)hashMap.get("progressReport"):false);
                        policy.setTimeBased(hashMap.get("timeBased") != null ?(Boolean)hashMap.get("timeBased"):false);
                        policy.setBeaconBased(hashMap.get("beaconBased") != null ?(Boolean)hashMap.get("beaconBased"):false);

                        if(policy.isProgressReport()){
                            // The latest question ID defaults to "" when it is absent.
                            policy.setLatestProgressReportQuestionID( hashMap.get("latestProgressReportQuestionID") != null ? (String)(hashMap.get("latestProgressReportQuestionID")):"");
                            // Each step of the lookup (progressReportQuestions, then the entry for
                            // the latest ID, then "questions") yields null when the step before it
                            // is null.
                            HashMap<String,Object> progressQuestions = (HashMap<String,Object>) hashMap.get("progressReportQuestions");
                            HashMap<String,Object> listQuestions = progressQuestions != null ? (HashMap<String,Object>) progressQuestions.get(policy.getLatestProgressReportQuestionID()) : null;
                            ArrayList<String> questions = listQuestions != null ? (ArrayList<String>) listQuestions.get("questions") : null;

                        }
                        if(policy.isLocationBased()){
                            Map<String,Object> location = (Map<String,Object>)hashMap.get("location");
                            // The radius is parsed from its text as a double and then cut to an
                            // int, so a stored 25.7 becomes 25.
                            int radius = Double.valueOf(location.get("radius").toString()).intValue();
                            // A missing lat or lng becomes 0; the title may be null.
                            double lat = location.get("lat") != null ? ((Number) location.get("lat")).doubleValue() : 0;
                            double lng = location.get("lng") != null ? ((Number) location.get("lng")).doubleValue() : 0;
                            String title = (String) location.get("title");
                            policy.setLocation(new Location(lat,lng,radius,title));
                        }
                        if(policy.isTimeBased()){
                            HashMap<String,Object> schedule = (HashMap<String,Object>)hashMap.get("schedule");
                            // The schedule map is stored as it is, without being parsed.
                            policy.setSchedule((HashMap) schedule);
                        }
                        if (policy.isBeaconBased()) {
                            Map<String,Object> beacon = (Map<String,Object>)hashMap.get("beacon");

                            // Major and minor must read as whole-number text such as "3"; text
                            // like "3.0" makes Integer.valueOf throw NumberFormatException.
                            int major = Integer.valueOf(beacon.get("major").toString());
                            int minor = Integer.valueOf(beacon.get("minor").toString());
                            String beaconName = String.valueOf(beacon.get("name").toString());
                            String uuid = (String) beacon.get("uuid");
                            policy.setBeacon(new SelectedBeacon(uuid, beaconName, major, minor));
                        }

                        // Later edits reach onChildChanged, which parses and stores them the
                        // same way.
                        DataService.getInstance().setPolicyForSubgroup(groupId,subgrouid,policy);

                    }
                }
                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                    if(dataSnapshot !=null){
                        Log.d(TAG, "onChildChanged: getPolicy " + dataSnapshot.getValue() +" key "+ dataSnapshot.getKey());
                        // Delegating to onChildAdded means a change goes through the same key
                        // filter and parsing as an add.
                        onChildAdded(dataSnapshot, s);
                    }
                }

                // Deleting a policy node does nothing here; a subgroup's policy is cleared only
                // when checkPolicyforsubGroup sees hasPolicy turn false.
                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {

                }

            };
            policyListener.put(groupId+"-" +subgrouid,child_listener);
            attach(FirebaseHandler.getInstance().getPoliciesRef().child(groupId), child_listener);
        }


    }

}
