/*
 * Builds Firebase multi-path update maps that create, edit, assign and remove group policies, and
 * keeps list views filled from the policies and subgroup-policies nodes. The public write methods
 * fill a caller-supplied map of path-to-value entries through the private update*Node helpers and
 * parseData. They leave the actual write to the caller. SendProgressReport is the one method that
 * builds its own map and sends it with updateChildren. Activity entries built by the private
 * helpers take their actor from the static user field, which each write method refreshes from
 * getUser_2() first. The reader methods keep their listeners in static fields, so a repeat call
 * detaches the earlier listeners before attaching new ones.
 */
package com.evsario.services.group;

import android.view.View;

import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.firebase.ChildEventListenerAdapter;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.models.CheckinCurrentByuserModel;
import com.evsario.models.Group;
import com.evsario.models.Policy;
import com.evsario.models.User;
import com.evsario.models.navdrawer.FenceLocation;
import com.evsario.models.navdrawer.SubGroup;
import com.evsario.models.navdrawer.SubgroupPolicy;
import com.evsario.services.DataService;
import com.evsario.services.listeners.Callback;
import com.evsario.services.listeners.ServiceListener;
import com.evsario.ui.SubGroupPoliciesAdapter;
import com.evsario.ui.fragments.TabFragmentPolicies;
import com.evsario.utils.GsonUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member except getAllUser is static, so the listener bookkeeping below is shared by all
 * callers in the process.
 */
public class PolicyService {

    private static final String TAG = "PolicyService";

    /**
     * Group policies node that the current child listener is attached to. Only getPolicies sets
     * it, and it reads it on the next call to detach sPoliciesListener from the same location.
     */
    private static DatabaseReference sPoliciesRef;
    /**
     * Child listener on sPoliciesRef. A non-null value means a previous getPolicies call is still
     * attached and must be undone before a new one starts.
     */
    private static ChildEventListener sPoliciesListener;
    /**
     * Pairs each per-policy value listener with the reference it listens on, so getPolicies can
     * detach every one of them on its next call. The map is cleared right after detaching.
     */
    private static final Map<ValueEventListener, DatabaseReference> sPolicyListeners = new HashMap<>();
    /**
     * Group subgroup-policies node watched by getPolicyAssignedSubgroups. It is kept so the next
     * call can detach its listener.
     */
    private static DatabaseReference sAssignedSubgroupsRef;
    /**
     * Child listener on sAssignedSubgroupsRef, replaced on every getPolicyAssignedSubgroups call.
     */
    private static ChildEventListener sAssignedSubgroupsListener;

    /**
     * Refreshed from getUser_2() by each public method that builds entries, before actor fields
     * and summaries use this object.
     */
    static User user = EvsaRioApplication.getUser_2();

    /**
     * Adds the entries for a new or edited policy to updateHashMap: the policy node and a group
     * activity entry. When subGroup is given, it also adds the current user's policy link, the
     * subgroup's policyID, the subgroup-policies entry and a subgroup activity entry. Nothing is
     * written here; the caller sends the map. When fromEdit is true, subgroupPolicy must be
     * non-null, since its policy ID is reused as the key.
     */
    public static void createPolicy(Map<String, Object> updateHashMap, SubGroup subGroup, Policy policy, Map policyQuestions, boolean fromEdit, SubgroupPolicy subgroupPolicy) {
        // Returns without touching the map when there is no signed-in user or no current group,
        // because every path and summary below needs both.
        if (EvsaRioApplication.getUser_2() == null) {
            return;
        }
        if (EvsaRioApplication.getCurrentGroup() == null) {

            return;
        }

        String mPolicyPushKey = null;
        String mUserPolicyPushKey = null;
        String mSubgroupPushKey = null;
        String mSubgroupPolicyKey = null;
        String mSummary = null;
        String mVerb;
        // Refreshed here so that the summary below and the activity helpers, which read the static
        // field, use the same current user.
        user = EvsaRioApplication.getUser_2();

        if (fromEdit) {
            mPolicyPushKey = subgroupPolicy.getPolicyID();
            // The summary joins first and last name with no space. For example, first "A", last
            // "B" and title "T" give "AB updated policy T".
            mSummary = user.getFirstName() + user.getLastName() + " updated policy " + policy.getTitle();
            mVerb = "policy-updated";
        } else {
            // A new policy gets a fresh push key under the group's policies node. push().getKey()
            // only generates the key on the device and writes nothing.
            mPolicyPushKey = FirebaseHandler.getInstance().getPoliciesRef().
                    child(EvsaRioApplication.getCurrentGroup().getGroupId()).push().getKey();
            mSummary = user.getFirstName() + user.getLastName() + " created policy " + policy.getTitle();
            mVerb = "policy-created";
        }

        // With a subgroup, the user-policy, subgroup and subgroup-policies entries all carry the
        // same ID as the policy node. Without one, these stay null and are never used.
        if (subGroup != null) {
            mUserPolicyPushKey = mPolicyPushKey;
            mSubgroupPushKey = mPolicyPushKey;
            mSubgroupPolicyKey = mPolicyPushKey;
        }

        // Paths are built from each reference's last key segment, so they address the database
        // root only when those references sit directly under it, for example
        // <policiesKey>/<groupId>/<pushKey>.
        String mPolicyPath = FirebaseHandler.getInstance().getPoliciesRef().getKey() + "/" +
                EvsaRioApplication.getCurrentGroup().getGroupId() + "/" + mPolicyPushKey;

        // A separate push key gives each activity entry its own child under the group's stream, so
        // repeated changes to one policy add entries instead of overwriting one.
        String mGroupActivityStreamsPath = FirebaseHandler.getInstance().getGroupActivityStreamRef().getKey() + "/" +
                EvsaRioApplication.getCurrentGroup().getGroupId() + "/" +
                FirebaseHandler.getInstance().getGroupActivityStreamRef().child(EvsaRioApplication.getCurrentGroup().getGroupId()).push().getKey();

        // parseData also changes the passed Policy: it sets the policy ID and, for progress-report
        // policies, the latest question ID.
        updatePoliciesNode(updateHashMap, mPolicyPushKey, mPolicyPath, policy, policyQuestions,
                fromEdit, subgroupPolicy);

        updateGroupActivityStreamsNode(updateHashMap, mGroupActivityStreamsPath, policy.getTitle(),
                mPolicyPushKey, mSummary, mVerb);

        if (subGroup != null) {
            // Only the current user's policy link is written here, keyed by user, group and
            // subgroup. assignPolicy writes the same kind of link for every subgroup member.
            String mUserPolicyPath = FirebaseHandler.getInstance().getUserPolicyRef().getKey() + "/" + EvsaRioApplication.getUser_2().getUserID() + "/" +
                    EvsaRioApplication.getCurrentGroup().getGroupId() + "/" + subGroup.getKey();

            String mSubGroupCheckinPath = FirebaseHandler.getInstance().getSubGroupRef().getKey() + "/" +
                    EvsaRioApplication.getCurrentGroup().getGroupId() + "/" + subGroup.getKey();

            String mSubgroupPoliciesPath = FirebaseHandler.getInstance().getSubgroupPoliciesRef().getKey() + "/" +
                    EvsaRioApplication.getCurrentGroup().getGroupId() + "/" + subGroup.getKey();

            String mSubGrouActivityStreamsPath = FirebaseHandler.getInstance().getSubGroupActivityStreamRef().getKey() + "/" +
                    EvsaRioApplication.getCurrentGroup().getGroupId() + "/" + subGroup.getKey() + "/" +
                    FirebaseHandler.getInstance().getSubGroupActivityStreamRef().child(EvsaRioApplication.getCurrentGroup().getGroupId()).
                            child(subGroup.getKey()).push().getKey();

            // hasPolicy true marks the subgroup as carrying this policy.
            // getPolicyAssignedSubgroups reports only entries with this flag set.
            updateUserPoliciesNode(updateHashMap, mUserPolicyPushKey, mUserPolicyPath, policy.getTitle(), true);
            updateSubgroupsNode(updateHashMap, mSubgroupPushKey, mSubGroupCheckinPath);
            updateSubgroupPoliciesNode(updateHashMap, mSubgroupPolicyKey, mSubgroupPoliciesPath, policy.getTitle(), subGroup.getName(), true);
            updateSubGroupActivityStreamsNode(subGroup.getKey(), updateHashMap, mSubGrouActivityStreamsPath,
                    policy.getTitle(), mPolicyPushKey, mSummary, mVerb);
        }
    }

    /**
     * Collects the distinct member IDs of a subgroup in the current group from a one-time read of
     * its member node. Entries are added inside onDataChange.
     */
    private ArrayList<String> getAllUser(String subGroupId) {
        final ArrayList<String> userList = new ArrayList<>();
        FirebaseHandler.getInstance().getSubGroupMemberRef().child(EvsaRioApplication.getCurrentGroup().getGroupId()).child(subGroupId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot userDataSnapshot : dataSnapshot.getChildren()) {
                    String userId = userDataSnapshot.getKey();
                    // Skips IDs that are already in the list, so the list never holds duplicates.
                    if (!userList.contains(userId)) {
                        userList.add(userId);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        return userList;

    }
    /**
     * Adds the entries that link an existing policy to a subgroup to updateHashMap: a user-policy
     * entry for each member DataService lists for subGroupKey, the subgroup's policyID, a
     * subgroup-policies entry with hasPolicy true, and one subgroup and one group activity entry,
     * both with verb policy-updated. Nothing is written here; the caller sends the map.
     */
    public static void assignPolicy(Map<String, Object> updateHashMap, SubGroup subGroup, SubgroupPolicy subgroupPolicy, String subGroupKey) {
        if (EvsaRioApplication.getUser_2() == null) {
            return;
        }
        if (EvsaRioApplication.getCurrentGroup() == null) {

            return;
        }
        // Members are looked up by subGroupKey, whereas every path below is keyed by
        // subGroup.getKey().
        ArrayList<User> userArrayList=DataService.getInstance().getUsersBySubgroup(subGroupKey);
        String mSummary = null;
        user = EvsaRioApplication.getUser_2();
        mSummary = user.getFirstName() + user.getLastName() + " assign policy to " + subGroup.getKey();
        String mSubGroupCheckinPath = FirebaseHandler.getInstance().getSubGroupRef().getKey() + "/" +
                EvsaRioApplication.getCurrentGroup().getGroupId() + "/" + subGroup.getKey();

        String mSubgroupPoliciesPath = FirebaseHandler.getInstance().getSubgroupPoliciesRef().getKey() + "/" +
                EvsaRioApplication.getCurrentGroup().getGroupId() + "/" + subGroup.getKey();

        String mSubGrouActivityStreamsPath = FirebaseHandler.getInstance().getSubGroupActivityStreamRef().getKey() + "/" +
                EvsaRioApplication.getCurrentGroup().getGroupId() + "/" + subGroup.getKey() + "/" +
                FirebaseHandler.getInstance().getSubGroupActivityStreamRef().child(EvsaRioApplication.getCurrentGroup().getGroupId()).
                        child(subGroup.getKey()).push().getKey();
        String mGroupActivityStreamsPath = FirebaseHandler.getInstance().getGroupActivityStreamRef().getKey() + "/" +
                EvsaRioApplication.getCurrentGroup().getGroupId() + "/" +
                FirebaseHandler.getInstance().getGroupActivityStreamRef().child(EvsaRioApplication.getCurrentGroup().getGroupId()).push().getKey();
        // The loop variable hides the static user field only inside the loop. The activity helpers
        // called after it still read the current user refreshed above.
        for (User user:  userArrayList) {
            String mUserPolicyPath = FirebaseHandler.getInstance().getUserPolicyRef().getKey() + "/" + user.getUserID() + "/" +
                    EvsaRioApplication.getCurrentGroup().getGroupId() + "/" + subGroup.getKey();

            // Each member's entry sits at <userPolicyKey>/<memberId>/<groupId>/<subgroupKey> and
            // stores the existing policy ID and title from subgroupPolicy.
            updateUserPoliciesNode(updateHashMap, subgroupPolicy.getPolicyID(), mUserPolicyPath, subgroupPolicy.getPolicyTitle(), true);

        }
        updateSubgroupsNode(updateHashMap, subgroupPolicy.getPolicyID(), mSubGroupCheckinPath);
        updateSubgroupPoliciesNode(updateHashMap, subgroupPolicy.getPolicyID(), mSubgroupPoliciesPath,
                subgroupPolicy.getPolicyTitle(), subGroup.getName(), true);
        updateSubGroupActivityStreamsNode(subGroup.getKey(), updateHashMap, mSubGrouActivityStreamsPath,
                subgroupPolicy.getPolicyTitle(), subgroupPolicy.getPolicyID(), mSummary, "policy-updated");
        updateGroupActivityStreamsNode(updateHashMap, mGroupActivityStreamsPath, subgroupPolicy.getPolicyTitle(),
                subgroupPolicy.getPolicyID(), mSummary, "policy-updated");
    }

    /**
     * First checks out members who are currently checked in to the subgroup. Then it adds the
     * entries that detach the policy to updateHashMap: each member's user-policy entry is deleted,
     * the subgroup's policyID is emptied, the subgroup-policies entry is replaced with hasPolicy
     * false, and subgroup and group activity entries are added. The check-out calls run at once,
     * while the map entries take effect only when the caller sends the map.
     */
    public static void RemovePolicy(Map<String, Object> updateHashMap, String subGroupKey, SubgroupPolicy subgroupPolicy, String subgroupName, SubGroup subGroup) {
        ArrayList<User> userArrayList=DataService.getInstance().getUsersBySubgroup(subGroupKey);
        // Check out members that are currently checked in to this subgroup
        for (User user: userArrayList){
            CheckinCurrentByuserModel checkinCurrentByuser =DataService.getInstance().getCheckinCurrentByUserModel(user.getUserID());
            // Only members whose current check-in record has type 1 and names this subgroup are
            // checked out.
            if(checkinCurrentByuser!=null && checkinCurrentByuser.getType()==1 && checkinCurrentByuser.getSubgroupID().matches(subGroupKey)){
                // The last markAttendance argument depends on the policy kind: 2 for
                // location-based, 3 for beacon-based, 1 otherwise. Location is tested first, so it
                // wins when both flags are set.
                if(subgroupPolicy.isLocationBase()){
                    SubGroupService.markAttendance(user.getUserID(),subGroup.getGroupID(),subGroupKey,null, 2, 2, subGroup);

                }else if (subgroupPolicy.isBeaconBased()){

                    SubGroupService.markAttendance(user.getUserID(),subGroup.getGroupID(),subGroup.getKey(),null, 2, 3, subGroup);
                }else{

                    SubGroupService.markAttendance(user.getUserID(),subGroup.getGroupID(),subGroup.getKey(),null, 2, 1, subGroup);
                }
            }
        }
        user = EvsaRioApplication.getUser_2();
        if (EvsaRioApplication.getUser_2() == null) {
            return;
        }
        if (EvsaRioApplication.getCurrentGroup() == null) {
            return;
        }
        String mSummary = null;
        // For example, names "A" and "B" with key "s1" give "AB remove policy from s1"; the
        // summary uses the subgroup key, not its name.
        mSummary = user.getFirstName() + user.getLastName() + " remove policy from " + subGroupKey;

        String mSubGroupCheckinPath = FirebaseHandler.getInstance().getSubGroupRef().getKey() + "/" +
                EvsaRioApplication.getCurrentGroup().getGroupId() + "/" + subGroupKey;

        String mSubgroupPoliciesPath = FirebaseHandler.getInstance().getSubgroupPoliciesRef().getKey() + "/" +
                EvsaRioApplication.getCurrentGroup().getGroupId() + "/" + subGroupKey;

        // The push key is generated at group level, but only its value is used, appended to this
        // subgroup's stream path.
        String mSubGrouActivityStreamsPath = FirebaseHandler.getInstance().getSubGroupActivityStreamRef().getKey() + "/" +
                EvsaRioApplication.getCurrentGroup().getGroupId() + "/" + subGroupKey + "/" +
                FirebaseHandler.getInstance().getSubGroupActivityStreamRef().child(EvsaRioApplication.getCurrentGroup().getGroupId()).
                        push().getKey();
        String mGroupActivityStreamsPath = FirebaseHandler.getInstance().getGroupActivityStreamRef().getKey() + "/" +
                EvsaRioApplication.getCurrentGroup().getGroupId() + "/" +
                FirebaseHandler.getInstance().getGroupActivityStreamRef().child(EvsaRioApplication.getCurrentGroup().getGroupId()).push().getKey();

        for (User user:  userArrayList) {
            String mUserPolicyPath = FirebaseHandler.getInstance().getUserPolicyRef().getKey() + "/" + user.getUserID() + "/" +
                    EvsaRioApplication.getCurrentGroup().getGroupId() + "/" + subGroupKey;

            // A null value in a multi-path update deletes that node, so each member's link to this
            // subgroup's policy is removed.
            updateHashMap.put(mUserPolicyPath, null);

        }
        // Empty strings are stored, not nulls. The subgroup keeps a policyID field, and its
        // subgroup-policies entry keeps the subgroup title with hasPolicy false.
        updateSubgroupsNode(updateHashMap, "", mSubGroupCheckinPath);
        updateSubgroupPoliciesNode(updateHashMap, "", mSubgroupPoliciesPath,
                "", subgroupName, false);
        updateSubGroupActivityStreamsNode(subGroupKey, updateHashMap, mSubGrouActivityStreamsPath,
                subgroupPolicy.getPolicyTitle(), subgroupPolicy.getPolicyID(), mSummary, "policy-updated");
        updateGroupActivityStreamsNode(updateHashMap, mGroupActivityStreamsPath, subgroupPolicy.getPolicyTitle(),
                subgroupPolicy.getPolicyID(), mSummary, "policy-updated");
    }

    /**
     * Same removal as the five-argument overload, but without checking anyone out. Members come
     * from EvsaRioApplication.getSubGroupMemebers instead of DataService.
     */
    public static void RemovePolicy(Map<String, Object> updateHashMap, String subGroupKey,
                                    SubgroupPolicy subgroupPolicy, String subgroupName) {
        user = EvsaRioApplication.getUser_2();
        if (EvsaRioApplication.getUser_2() == null) {
            return;
        }
        if (EvsaRioApplication.getCurrentGroup() == null) {
            return;
        }
        String mSummary = null;
        mSummary = user.getFirstName() + user.getLastName() + " remove policy from " + subGroupKey;

        String mSubGroupCheckinPath = FirebaseHandler.getInstance().getSubGroupRef().getKey() + "/" +
                EvsaRioApplication.getCurrentGroup().getGroupId() + "/" + subGroupKey;

        String mSubgroupPoliciesPath = FirebaseHandler.getInstance().getSubgroupPoliciesRef().getKey() + "/" +
                EvsaRioApplication.getCurrentGroup().getGroupId() + "/" + subGroupKey;

        String mSubGrouActivityStreamsPath = FirebaseHandler.getInstance().getSubGroupActivityStreamRef().getKey() + "/" +
                EvsaRioApplication.getCurrentGroup().getGroupId() + "/" + subGroupKey + "/" +
                FirebaseHandler.getInstance().getSubGroupActivityStreamRef().child(EvsaRioApplication.getCurrentGroup().getGroupId()).
                        push().getKey();
        String mGroupActivityStreamsPath = FirebaseHandler.getInstance().getGroupActivityStreamRef().getKey() + "/" +
                EvsaRioApplication.getCurrentGroup().getGroupId() + "/" +
                FirebaseHandler.getInstance().getGroupActivityStreamRef().child(EvsaRioApplication.getCurrentGroup().getGroupId()).push().getKey();

        // The set of deleted user links follows the member IDs held by EvsaRioApplication for this
        // subgroup.
        for (String userId : EvsaRioApplication.getSubGroupMemebers(subGroupKey)) {
            String mUserPolicyPath = FirebaseHandler.getInstance().getUserPolicyRef().getKey() + "/" + userId + "/" +
                    EvsaRioApplication.getCurrentGroup().getGroupId() + "/" + subGroupKey;

            updateHashMap.put(mUserPolicyPath, null);
        }
        updateSubgroupsNode(updateHashMap, "", mSubGroupCheckinPath);
        updateSubgroupPoliciesNode(updateHashMap, "", mSubgroupPoliciesPath,
                "", subgroupName, false);
        updateSubGroupActivityStreamsNode(subGroupKey, updateHashMap, mSubGrouActivityStreamsPath,
                subgroupPolicy.getPolicyTitle(), subgroupPolicy.getPolicyID(), mSummary, "policy-updated");
        updateGroupActivityStreamsNode(updateHashMap, mGroupActivityStreamsPath, subgroupPolicy.getPolicyTitle(),
                subgroupPolicy.getPolicyID(), mSummary, "policy-updated");
    }

    /**
     * Stores the whole subgroup-policies entry as one map, which replaces any earlier fields at
     * that path. hasPolicy and policyID are the fields getPolicyAssignedSubgroups checks.
     */
    private static void updateSubgroupPoliciesNode(Map<String, Object> updateHashMap, String
            mSubgroupPushKey, String mSubgroupPoliciesPath, String policyTitle, String
                                                           subgroupName, boolean hasPolicy) {
        Map postMap = new HashMap();
        postMap.put("hasPolicy", hasPolicy);
        postMap.put("policy-title", policyTitle);
        postMap.put("policyID", mSubgroupPushKey);
        postMap.put("subgroup-title", subgroupName);
        updateHashMap.put(mSubgroupPoliciesPath, postMap);
    }

    /**
     * Writes only the policyID child of the subgroup node, so the subgroup's other fields stay as
     * they are.
     */
    private static void updateSubgroupsNode(Map<String, Object> updateHashMap, String mSubgroupPushKey, String mSubgroupPath) {
        Map postMap = new HashMap();
        updateHashMap.put(mSubgroupPath + "/policyID", mSubgroupPushKey);
    }

    /**
     * Replaces the user's entry for one group and subgroup with hasPolicy, policyID and title.
     * Because the path ends at the subgroup, a user holds one policy entry per subgroup.
     */
    private static void updateUserPoliciesNode(Map<String, Object> updateHashMap, String
            mUserPolicyPushKey, String mUserPolicyPath, String policyTitle, boolean hasPolicy) {
        Map postMap = new HashMap();
        postMap.put("hasPolicy", hasPolicy);
        postMap.put("policyID", mUserPolicyPushKey);
        postMap.put("title", policyTitle);
        updateHashMap.put(mUserPolicyPath, postMap);
    }

    /**
     * The whole policy node is replaced by the map from parseData, so on edit any stored field
     * that parseData does not produce is dropped.
     */
    private static void updatePoliciesNode(Map<String, Object> updateHashMap,
                                           String mPushKey,
                                           String mPath,
                                           Policy policy,
                                           Map policyQuestions,
                                           boolean fromEdit, SubgroupPolicy subgroupPolicy) {
        updateHashMap.put(mPath, parseData(mPushKey, policy, policyQuestions, fromEdit, subgroupPolicy));
    }


    /**
     * Serializes the Policy through GsonUtils into a map, then overrides the nested fields that
     * need a fixed shape. The progress-report question ID is reused only when editing a policy
     * that already has progress reports. Otherwise a new push key is generated under the policy's
     * progressReportQuestions, so an edit that turns reports on starts a new question set.
     */
    static Map<String, Object> parseData(String mPushKey, Policy policy, Map policyQuestions, boolean fromEdit, SubgroupPolicy subgroupPolicy) {
        Map<String, Object> mPolicy = new HashMap<>();
        String mQuestionId = null;
        if (fromEdit) {
            if (!subgroupPolicy.hasProgressReport()) {
                mQuestionId = FirebaseHandler.getInstance().getPoliciesRef().
                        child(EvsaRioApplication.getCurrentGroup().getGroupId()).child(mPushKey).child("progressReportQuestions").push().getKey();
            } else {
                mQuestionId = subgroupPolicy.getLatestProgressReportQuestionID();
            }
        } else {
            mQuestionId = FirebaseHandler.getInstance().getPoliciesRef().
                    child(EvsaRioApplication.getCurrentGroup().getGroupId()).child(mPushKey).child("progressReportQuestions").push().getKey();
        }
        // The ID is set before serializing, so it is already on the object that toJSON reads.
        policy.setPolicyID(mPushKey);

        JSONObject jsonObject = null;
        try {
            jsonObject = GsonUtils.toJSON(policy);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mPolicy = GsonUtils.getMaperToMap(jsonObject);
        // ServerValue.TIMESTAMP is a placeholder that the database replaces with its own time when
        // the write is applied.
        mPolicy.put("timestamp", ServerValue.TIMESTAMP);
        // Location is rebuilt as a map of title, lat, lng and radius, the keys getPolicies reads
        // back. Policies that are not location-based store an empty string in its place.
        if (policy.isLocationBased()) {

            Map locationMap = new HashMap();
            locationMap.put("title", policy.getLocation().getTitle());
            locationMap.put("lat", policy.getLocation().getLat());
            locationMap.put("lng", policy.getLocation().getLng());
            locationMap.put("radius", policy.getLocation().getRadius());
            mPolicy.put("location", locationMap);
        } else {
            mPolicy.put("location", "");
        }
        // For time-based policies, the schedule from the serialized policy is kept; for all others
        // it is blanked.
        if (!policy.isTimeBased()) {
            mPolicy.put("schedule", "");
        }
        // Questions are nested under their ID. For example, ID q1 gives progressReportQuestions =
        // {q1: policyQuestions}. getPolicies later reads the list under "questions" inside the
        // entry named by latestProgressReportQuestionID.
        if (policy.isProgressReport()) {
            policy.setLatestProgressReportQuestionID(mQuestionId);
            mPolicy.put("latestProgressReportQuestionID", mQuestionId);
            Map questionsMap = new HashMap();
            questionsMap.put(mQuestionId, policyQuestions);
            mPolicy.put("progressReportQuestions", questionsMap);
        }
        // Beacon fields are stored under the short keys name, uuid, major and minor; policies
        // without a beacon store an empty string.
        if (policy.isBeaconBased()) {

            Map beaconMap = new HashMap();
            beaconMap.put("name", policy.getBeacon().getBeaconName());
            beaconMap.put("uuid", policy.getBeacon().getBeaconUUID());
            beaconMap.put("major", policy.getBeacon().getBeaconMajor());
            beaconMap.put("minor", policy.getBeacon().getBeaconMinor());
            mPolicy.put("beacon", beaconMap);
        } else {
            mPolicy.put("beacon", "");
        }

        return mPolicy;
    }




    /**
     * Builds a subgroup activity entry and puts it at the given path. The actor comes from the
     * static user field, the object is the subgroup (URL <groupId>/<subgroupKey>), and the target
     * is the policy (URL <groupId>/<policyKey>).
     */
    private static void updateSubGroupActivityStreamsNode(String subgroup_key, Map<String, Object> updateHashMap, String mSubgroup_activity_stream_path,
                                                          String policyTitle, String mPolicyPushKey, String mSummary, String mVerb) {
        HashMap activity_stream = new HashMap();

        HashMap actor = new HashMap();
        actor.put("displayName", user.getFirstName() + user.getLastName());
        actor.put("email", user.getEmail());
        actor.put("id", user.getUserID());
        actor.put("profile-image", user.getProfileImg());
        actor.put("type", "user");
        activity_stream.put("actor", actor);

        HashMap object = new HashMap();
        object.put("displayName", policyTitle);
        object.put("type", "subgroup");
        object.put("url", EvsaRioApplication.getCurrentGroup().getGroupId() + "/" + subgroup_key);
        object.put("id", subgroup_key);
        activity_stream.put("object", object);

        HashMap target = new HashMap();
        target.put("displayName", policyTitle);
        target.put("id", mPolicyPushKey);
        target.put("type", "policy");
        target.put("url", EvsaRioApplication.getCurrentGroup().getGroupId() + "/" + mPolicyPushKey);
        activity_stream.put("target", target);

        activity_stream.put("displayName", mSummary);
        activity_stream.put("language", "en");
        activity_stream.put("verb", mVerb);
        activity_stream.put("published", ServerValue.TIMESTAMP);
        updateHashMap.put(mSubgroup_activity_stream_path, activity_stream);
    }

    /**
     * Same shape as the subgroup entry, except that the object is the policy itself, with the bare
     * policy key as its URL and ID.
     */
    private static void updateGroupActivityStreamsNode(Map<String, Object> updateHashMap, String mSubgroup_activity_stream_path,
                                                       String policyTitle, String mPolicyPushKey, String mSummary, String mVerb) {
        HashMap activity_stream = new HashMap();


        HashMap actor = new HashMap();
        actor.put("displayName", user.getFirstName() + user.getLastName());
        actor.put("email", user.getEmail());
        actor.put("id", user.getUserID());
        actor.put("profile-image", user.getProfileImg());
        actor.put("type", "user");
        activity_stream.put("actor", actor);

        HashMap object = new HashMap();
        object.put("displayName", policyTitle);
        object.put("type", "policy");
        object.put("url", mPolicyPushKey);
        object.put("id", mPolicyPushKey);
        activity_stream.put("object", object);

        HashMap target = new HashMap();
        target.put("displayName", policyTitle);
        target.put("id", mPolicyPushKey);
        target.put("type", "policy");
        target.put("url", EvsaRioApplication.getCurrentGroup().getGroupId() + "/" + mPolicyPushKey);
        activity_stream.put("target", target);

        activity_stream.put("displayName", mSummary);
        activity_stream.put("verb", mVerb);

        activity_stream.put("language", "en");
        activity_stream.put("published", ServerValue.TIMESTAMP);
        updateHashMap.put(mSubgroup_activity_stream_path, activity_stream);
    }

    /**
     * Builds its own update map holding the answers record and a subgroup activity entry, then
     * sends both in one updateChildren call, which applies all paths together or none.
     * call.callback() runs only when the write succeeds. On failure the error is printed and the
     * callback is never invoked.
     */
    public static void SendProgressReport(String mGroupID, String mSubgroupId, String mReportSessionID,
                                          ArrayList<String> answers, String policyID, String questionID, final Callback call) {

        Map<String, Object> mUpdateHashMap = new HashMap<>();
        // Each submission gets its own push key under <groupId>/<subgroupId>/<reportSessionID>, so
        // several reports in one session do not overwrite each other.
        String mSubGroupReportPushKey = FirebaseHandler.getInstance().getSubgroupProgressReportRef().
                child(mGroupID).child(mSubgroupId).child(mReportSessionID).push().getKey();

        String mSubGroupReportPath = FirebaseHandler.getInstance().getSubgroupProgressReportRef().getKey() + "/" +
                mGroupID + "/" + mSubgroupId + "/" + mReportSessionID + "/" + mSubGroupReportPushKey;

        // Only a push key is taken from the subgroup reference. The entry itself lands in this
        // subgroup's activity stream.
        String mGroupActivityStreamsPath = FirebaseHandler.getInstance().getSubGroupActivityStreamRef().getKey() + "/" +
                mGroupID + "/" + mSubgroupId + "/" +
                FirebaseHandler.getInstance().getSubGroupRef().push().getKey();

        Map mSubGroupReport = new HashMap();

        mSubGroupReport.put("date", ServerValue.TIMESTAMP);
        mSubGroupReport.put("policyID", policyID);
        mSubGroupReport.put("questionID", questionID);
        // When answers is null, the answers field is left out rather than stored empty.
        if (answers != null) {
            mSubGroupReport.put("answers", answers);
        }

        // The activity entry uses verb subgroup-checkout and target URL <groupId>/<subgroupId>.
        // Its actor is the current user from getUser_2().
        HashMap<String, Object> subgroupActivityStreams = createSubGroupActivityStream(
                EvsaRioApplication.getUser_2(), "User", "checkout from " + mSubgroupId,
                "subgroup", mSubgroupId, mSubgroupId, "subgroup",
                mGroupID + "/" + mSubgroupId, "subgroup-checkout");

        mUpdateHashMap.put(mSubGroupReportPath, mSubGroupReport);
        mUpdateHashMap.put(mGroupActivityStreamsPath, subgroupActivityStreams);
        FirebaseHandler.getInstance().getRootFirebaseRef().updateChildren(mUpdateHashMap, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError == null) {
                    call.callback();
                } else {
                    Exception e = databaseError.toException();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns an activity map without writing it. Actor and object both describe the given user,
     * and the target is built from the given type, display name, ID and URL. The top-level
     * displayName puts the user's names before summary; for example, names A and B with summary
     * "checkout from s1" give "AB checkout from s1".
     */
    public static HashMap<String, Object> createSubGroupActivityStream(User user, String userType, String summary,
                                                                       String objectType, String objectDisplay, String oId, String targetType, String targetUrl, String mVerb) {
        HashMap activity_stream = new HashMap();

        HashMap actor = new HashMap();
        actor.put("displayName", user.getFirstName() + user.getLastName());
        actor.put("email", user.getEmail());
        actor.put("id", user.getUserID());
        actor.put("profile-image", EvsaRioApplication.getUser_2().getProfileImg());
        actor.put("type", userType);
        activity_stream.put("actor", actor);

        HashMap object = new HashMap();
        object.put("displayName", user.getFirstName() + user.getLastName());
        object.put("email", user.getEmail());
        object.put("id", user.getUserID());
        object.put("type", objectType);
        activity_stream.put("object", object);

        HashMap target = new HashMap();
        target.put("displayName", objectDisplay);
        target.put("id", oId);
        target.put("type", targetType);
        target.put("url", targetUrl);
        activity_stream.put("target", target);

        activity_stream.put("verb", mVerb);

        activity_stream.put("displayName", user.getFirstName() + user.getLastName() + " " + summary);
        activity_stream.put("language", "en");
        activity_stream.put("published", ServerValue.TIMESTAMP);
        return activity_stream;
    }

    /**
     * Adds one adapter entry per policy in the group and keeps it in sync. Each policy gets its
     * own persistent value listener. Listeners from a previous call are removed when this is
     * called again.
     */
    public static void getPolicies(Group currentGroup, SubGroupPoliciesAdapter pAdapter) {
        if (currentGroup != null) {
            // Detaching first keeps the old listeners from adding a second set of adapter entries
            // after another call.
            if (sPoliciesListener != null) {
                sPoliciesRef.removeEventListener(sPoliciesListener);
            }
            for (Map.Entry<ValueEventListener, DatabaseReference> entry : sPolicyListeners.entrySet()) {
                entry.getValue().removeEventListener(entry.getKey());
            }
            sPolicyListeners.clear();
            // The reference is stored so the next call detaches from exactly this location.
            sPoliciesRef = FirebaseHandler.getInstance().getPoliciesRef().child(currentGroup.getGroupId());
            sPoliciesListener = sPoliciesRef.addChildEventListener(new ChildEventListenerAdapter() {
                @Override
                public void onChildAdded(final DataSnapshot dataSnapshot, String s) {
                    // Each policy child gets a persistent value listener of its own, recorded with
                    // its reference in sPolicyListeners so it can be removed later.
                    if (dataSnapshot.getValue() != null) {
                        String policyId = dataSnapshot.getKey();
                        DatabaseReference policyRef = FirebaseHandler.getInstance().getPoliciesRef().child(currentGroup.getGroupId()).child(policyId);
                        sPolicyListeners.put(policyRef.addValueEventListener(new ValueEventListener() {
                            // Held per listener, so the first snapshot adds one adapter entry and
                            // later snapshots update that same object in place.
                            SubgroupPolicy policy;

                            @Override
                            public void onDataChange(DataSnapshot policyDataSnapshot) {

                                if (policyDataSnapshot != null && policyDataSnapshot.getValue() != null) {
                                    HashMap item = (HashMap) policyDataSnapshot.getValue();

                                    if (policy == null) {
                                        policy = new SubgroupPolicy();
                                        pAdapter.add(policy);
                                    }
                                    policy.setGroupID(currentGroup.getGroupId());
                                    String policyID = (String) item.get("policyID");

                                    policy.setPolicyID(policyID);
                                    String policyDetail = (String) item.get("description");
                                    policy.setPolicyDescription(policyDetail);
                                    String policyTitle = (String) item.get("title");
                                    policy.setPolicyTitle(policyTitle);
                                    String policyImageURL = (String) item.get("image-url");
                                    policy.setPolicy_image_url(policyImageURL);
                                    String definedBy = (String) item.get("defined-by");
                                    policy.setDefinedBy(definedBy);

                                    // Older nodes may lack beaconBased or timeBased, in which case
                                    // the flag is left at its current value.
                                    if (item.containsKey("beaconBased"))
                                        policy.setBeaconBased((Boolean) item.get("beaconBased"));
                                    if (item.containsKey("timeBased"))
                                        policy.setTimeBase((Boolean) item.get("timeBased"));
                                    // locationBased and progressReport are read without a presence
                                    // check, unlike the two flags above.
                                    policy.setLocationBase((Boolean) item.get("locationBased"));
                                    policy.setHasProgressReport((Boolean) item.get("progressReport"));
                                    // The question list is read from
                                    // progressReportQuestions[latestProgressReportQuestionID].questions.
                                    if (policy.hasProgressReport()) {
                                        String latestProgressReportQuestionID = (String) item.get("latestProgressReportQuestionID");
                                        policy.setLatestProgressReportQuestionID(latestProgressReportQuestionID);
                                        HashMap questionMap = (HashMap) item.get("progressReportQuestions");
                                        HashMap filterMap = (HashMap) questionMap.get(policy.getLatestProgressReportQuestionID());
                                        ArrayList questionArray = (ArrayList) filterMap.get("questions");
                                        policy.setProgressReportQuestions(questionArray);
                                    }
                                    if (policy.isLocationBase()) {
                                        Map locationObj = (Map) item.get("location");
                                        // Radius goes through toString and parseDouble because the
                                        // database can return it as a whole or a decimal number.
                                        // For example, 150.6 rounds to 151.
                                        int radius = (int) Math.round(Double.parseDouble(locationObj.get("radius").toString()));
                                        double latitude = Double.valueOf(locationObj.get("lat").toString());
                                        double longitude = Double.valueOf(locationObj.get("lng").toString());
                                        String locationName = (String) locationObj.get("title");
                                        FenceLocation location = new FenceLocation(currentGroup.getGroupId(), null, null, locationName, radius, new LatLng(latitude, longitude));
                                        policy.setFenceLocation(location);
                                    }
                                    // Schedule and beacon are passed on as raw maps, while
                                    // location becomes a FenceLocation tied to the current group.
                                    if (policy.isTimeBase()) {
                                        HashMap scheduleObj = (HashMap) item.get("schedule");
                                        policy.setSchedule(scheduleObj);
                                    }
                                    if (policy.isBeaconBased()) {
                                        HashMap beaconObj = (HashMap) item.get("beacon");
                                        policy.setBeacon(beaconObj);
                                    }
                                    // Called after every non-empty snapshot, both when a new entry
                                    // is added and when an existing one is updated.
                                    pAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        }), policyRef);
                    } else {
                        // A policy child with no value shows the no-policies text in the policies
                        // tab.
                        TabFragmentPolicies.mEmptyStateTextView.setText(R.string.no_policies);
                        TabFragmentPolicies.mEmptyStateTextView.setVisibility(View.VISIBLE);
                    }

                }
            });
            // A one-time read of the whole group node shows the empty-state text when the group
            // has no policies. In that case onChildAdded never fires, so the check above cannot
            // run.
            sPoliciesRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() == null) {
                        TabFragmentPolicies.mEmptyStateTextView.setText(R.string.no_policies);
                        TabFragmentPolicies.mEmptyStateTextView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }


    /*
    Reports each subgroup that is assigned to the provided Policy to the listener.
     */
    public static void getPolicyAssignedSubgroups(final SubgroupPolicy policy, final ServiceListener<HashMap<String, Object>> policyServiceListener) {
        // Replaces any earlier listener, so only the subgroups of the latest requested policy are
        // reported.
        if (EvsaRioApplication.getCurrentGroup() != null) {
            if (sAssignedSubgroupsListener != null) {
                sAssignedSubgroupsRef.removeEventListener(sAssignedSubgroupsListener);
            }
            sAssignedSubgroupsRef = FirebaseHandler.getInstance().getSubgroupPoliciesRef().child(EvsaRioApplication.getCurrentGroup().getGroupId());
            sAssignedSubgroupsListener = sAssignedSubgroupsRef.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                    // Each child triggers a one-time read of that same subgroup entry. Its map is
                    // passed to the listener with the child key added under "key".
                    if (dataSnapshot.getValue() != null) {
                        FirebaseHandler.getInstance().getSubgroupPoliciesRef().child(EvsaRioApplication.getCurrentGroup().getGroupId()).
                                child(dataSnapshot.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() != null) {
                                    HashMap resultHashmap = (HashMap) dataSnapshot.getValue();
                                    resultHashmap.put("key", dataSnapshot.getKey());
                                    boolean hasPolicy = (boolean) resultHashmap.get("hasPolicy");
                                    // Only entries with hasPolicy true and a matching policyID are
                                    // reported. RemovePolicy leaves entries with hasPolicy false,
                                    // and those are skipped here.
                                    if (hasPolicy && policy.getPolicyID().equals(resultHashmap.get("policyID").toString())) {
                                        policyServiceListener.success(resultHashmap);
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                }

                // Only additions are reported. Changes and removals after the initial load are not
                // passed to the listener.
                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {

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
