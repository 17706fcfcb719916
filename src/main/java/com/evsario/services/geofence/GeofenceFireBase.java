/*
 * Keeps the device's geofences in step with the subgroup policies stored in Firebase. Construction
 * starts a chain of listeners. The current user's group memberships lead to their subgroup
 * memberships, then to each subgroup's policy pointer, then to the policy itself through
 * SubGroupService. A location-based policy adds a Geofence to mGeofenceList and triggers
 * registration through Geofencing. A policy that is switched off or replaced tears down its
 * listener and fence. Callers handling transitions use the enter/exit filters to drop repeated
 * events, and the static helpers map transitions to check-in labels.
 */
package com.evsario.services.geofence;

import com.evsario.EvsaRioApplication;
import com.evsario.firebase.ChildEventListenerAdapter;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.models.User;
import com.evsario.models.navdrawer.FenceLocation;
import com.evsario.models.navdrawer.SubGroup;
import com.evsario.models.navdrawer.SubgroupPolicy;
import com.evsario.services.group.SubGroupService;
import com.evsario.services.listeners.ServiceError;
import com.evsario.services.listeners.ServiceListener;
import com.google.android.gms.location.Geofence;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeofenceFireBase {
    public static final String TAG = "GeofenceFireBase";
    /**
     * TYPE_IN and TYPE_OUT are the values stored in the enter/exit maps and returned by
     * getTypeInOut.
     */
    public static final int TYPE_IN = 1;
    public static final int TYPE_OUT = 2;

    public static final int SOURCE_TYPE_MANUAL = 1;
    public static final int SOURCE_TYPE_GEOFENCING = 2;
    public static final int SOURCE_DEVICE_ANDROID = 3;

    private static GeofenceFireBase ourInstance;
    private ArrayList<FenceLocation> mFenceLocationList = new ArrayList<>();
    /**
     * Holds fences whose request id is the FenceLocation's fence ID. getGeofenceList hands this
     * list out by reference.
     */
    private ArrayList<Geofence> mGeofenceList = new ArrayList<>();

    /**
     * The two filter methods keep each request id in at most one of these maps, so each map
     * records the latest transition type seen for that fence.
     */
    private final HashMap<String, Integer> mEnterEventMap = new HashMap<>();
    private final HashMap<String, Integer> mExitEventMap = new HashMap<>();
    private Geofencing mGeofencing;
    /**
     * Entries are read with groupKey + "/" + subGroupKey and stored under getSubGroupUrl, so the
     * two strings must match for a subgroup to be reused.
     */
    private Map<String, SubGroup> subGroupMap = new HashMap<>();
    private Map<String, SubGroup> subGroupWithLocationMap = new HashMap<>();
    /**
     * Keyed by subgroup URL + "/" + policyID. It both blocks duplicate policy listeners and
     * supplies the listener to detach later.
     */
    private Map<String, ValueEventListener> policyListenerMap = new HashMap<>();

    public static GeofenceFireBase getInstance() {
        if (ourInstance == null) {
            ourInstance = new GeofenceFireBase();
        }
        return ourInstance;
    }

    private GeofenceFireBase() {
        requestLocations();
        mGeofencing = new Geofencing(EvsaRioApplication.getContext());
    }

    private void requestLocations() {
        // Without a user ID no listeners are attached, and this instance never receives fences
        // until finish lets a new one be built.
        final User user = EvsaRioApplication.getUser_2();
        if (EvsaRioApplication.getUser_2() == null || EvsaRioApplication.getUser_2().getUserID() == null) {
            return;
        }

        // startAt(0) on the membership-type ordering delivers only entries whose value sorts at or
        // after 0. Entries with no membership-type, or a boolean one, sort before numbers and are
        // skipped.
        FirebaseHandler.getInstance().getUserGroupMembershipRef().child(EvsaRioApplication.getUser_2().getUserID()).orderByChild("membership-type").startAt(0).addChildEventListener(new ChildEventListenerAdapter() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                final String groupKey = dataSnapshot.getKey();
                // Each group's callback attaches its own subgroup-membership listener, so fences
                // are tracked per group and subgroup pair.
                FirebaseHandler.getInstance().getUserSubGroupMembershipRef().child(user.getUserID()).child(groupKey).addChildEventListener(new ChildEventListenerAdapter() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot1, String previousChild) {
                        final String subGroupID = dataSnapshot1.getKey();
                        // A value listener fires once with the current policy pointer and again on
                        // every change, so policy switches reach the branch below.
                        FirebaseHandler.getInstance().getSubgroupPoliciesRef().child(groupKey).child(subGroupID).addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if(dataSnapshot != null){
                                    String subGroupKey = dataSnapshot.getKey();
                                    Map<String,Object> groupMap = (Map<String, Object>) dataSnapshot.getValue();
                                    if(groupMap != null){
                                        Map<String,Object> map = (Map<String, Object>) dataSnapshot.getValue();
                                        boolean hasPolicy = map.get("hasPolicy") != null ?
                                                (boolean) map.get("hasPolicy") :
                                                false;

                                        // One SubGroup object per group/subgroup pair is reused
                                        // across callbacks, so the policy state from the previous
                                        // callback survives into this one.
                                        SubGroup subGroup = subGroupMap.get(groupKey+"/"+subGroupKey);

                                        if (subGroup == null) {
                                            subGroup = new SubGroup(subGroupKey, subGroupKey, groupKey);
                                            subGroupMap.put(subGroup.getSubGroupUrl(), subGroup);
                                        }

                                        // Read before the new flag is written so the transitions
                                        // can be told apart. false to true starts a listener. true
                                        // to true with a new policyID swaps listeners, for example
                                        // p1 to p2 removes p1 and starts p2. true to true with the
                                        // same ID does nothing. Anything to false tears down.
                                        boolean previousState = subGroup.hasPolicy();
                                        subGroup.setHasPolicy(hasPolicy);

                                        if(subGroup.hasPolicy()){

                                            String policyId = (String) map.get("policyID");

                                            if(!previousState){ //if subgroup didn't have any policy previously and has now
                                                startSubgroupPolicyListener(subGroup, policyId);
                                            }else {
                                                if(subGroup.getSubgroupPolicy() != null && !(subGroup.getSubgroupPolicy().getPolicyID().equals(policyId))){ //there is already a policy in subgroup & its new policyID is not equal the previous one then stop the listener of the previous policy & then start new one with new policyID
                                                    stopAndRemovePolicyListener(subGroup, subGroup.getSubgroupPolicy().getPolicyID());
                                                    startSubgroupPolicyListener(subGroup, policyId);
                                                }
                                            }
                                        }else {
                                            // Teardown uses the loaded policy's ID, so it runs
                                            // only once a policy object has been delivered to this
                                            // subgroup.
                                            if(subGroup.getSubgroupPolicy() != null ) {
                                                stopAndRemovePolicyListener(subGroup, subGroup.getSubgroupPolicy().getPolicyID());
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
                });
            }


            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }
        });
    }

    /**
     * Re-requesting an already active subgroup/policy pair does nothing. Each success callback
     * stores the latest policy, then adds or refreshes the fence when it is location-based, or
     * removes the fence and the location entry when it is not.
     */
    private void startSubgroupPolicyListener(final SubGroup subGroup, String policyID) {
        ValueEventListener valueEventListener;
        if(policyListenerMap.get(subGroup.getSubGroupUrl()+"/"+policyID) != null)
            return;

        valueEventListener = SubGroupService.getSubGroupPolicy(subGroup.getGroupID(), subGroup.getKey(),policyID, new ServiceListener<SubgroupPolicy>() {
            @Override
            public void success(SubgroupPolicy subgroupPolicy) {
                subGroup.setSubgroupPolicy(subgroupPolicy);

                if(subGroup.getSubgroupPolicy().isLocationBase()){
                    subGroupWithLocationMap.put(subGroup.getSubGroupUrl(), subGroup);
                    refreshEditedFences(subGroup.getSubgroupPolicy().getFenceLocation());
                }else {
                    removeFenceLocation(subGroup.getSubGroupUrl());
                    subGroupWithLocationMap.remove(subGroup.getSubGroupUrl());
                }
            }

            @Override
            public void error(ServiceError error) {

            }
        });
        // The returned listener is kept so stopAndRemovePolicyListener can detach it.
        policyListenerMap.put(subGroup.getSubGroupUrl()+"/"+policyID, valueEventListener);
    }

    /**
     * Steps run in this order: take the listener out of the map, clear the policy so later checks
     * see none, drop the location entry and fence, then detach the listener if one was stored.
     */
    private void stopAndRemovePolicyListener(SubGroup subGroup, String policyID){
        ValueEventListener valueEventListener = policyListenerMap.remove(subGroup.getSubGroupUrl()+"/"+policyID);
        subGroup.setSubgroupPolicy(null);
        subGroupWithLocationMap.remove(subGroup.getSubGroupUrl());
        removeFenceLocation(subGroup.getSubGroupUrl());
        if(valueEventListener != null)
            FirebaseHandler.getInstance().getPoliciesRef().child(subGroup.getGroupID()).child(policyID).removeEventListener(valueEventListener);
    }

    /**
     * Synchronized with refreshEditedFences because both change mGeofenceList. Dropping the enter
     * record lets a later enter for this id pass filterAndRegisterEnterEvent again.
     */
    private synchronized void removeFenceLocation(String subGroupUrl) {
        Geofence geofencing = getGeofenceFromList(subGroupUrl);
        if (geofencing != null) {
            mGeofenceList.remove(geofencing);
        }
        mGeofencing.removeFence(subGroupUrl);
        mEnterEventMap.remove(subGroupUrl);
    }

    /**
     * Replaces any fence with the same fence ID, so the list holds one fence per ID. It then asks
     * Geofencing to register the current fences.
     */
    private synchronized void refreshEditedFences(FenceLocation fenceLocation) {
        Geofence geofencing = getGeofenceFromList(fenceLocation.getFenceID());
        if (geofencing != null) {
            mGeofenceList.remove(geofencing);
        }
        mGeofenceList.add(getGeofence(fenceLocation));
        mGeofencing.registerFences();
    }

    /**
     * Linear scan comparing request ids. Returns the first match, or null when none matches.
     */
    public Geofence getGeofenceFromList(String groupID) {
        int position = 0;
        while (position < mGeofenceList.size() && !mGeofenceList.get(position).getRequestId().equals(groupID)) {
            ++position;
        }
        if (position < mGeofenceList.size()) {
            return mGeofenceList.get(position);
        }
        return null;
    }

    /**
     * The radius goes straight to the platform API, which takes metres. The fence never expires.
     * It triggers on exit and on dwell, with a 3000 ms loitering delay, so arrival is reported
     * only after the device stays inside for 3 seconds.
     */
    private Geofence getGeofence(FenceLocation location) {
        String geofenceKey = location.getFenceID();
        return new Geofence.Builder()
                .setRequestId(geofenceKey)
                .setCircularRegion(location.getLatLng().latitude, location.getLatLng().longitude, location.getRadius())
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL)
                .setLoiteringDelay(3000)
                .build();
    }

    /**
     * Only the static reference is cleared. The next getInstance builds a new object and calls
     * requestLocations again.
     */
    public void finish() {
        ourInstance = null;
    }

    /**
     * Returns the live list, not a copy, so callers see and can change the internal fences.
     */
    public ArrayList<Geofence> getGeofenceList() {
        return mGeofenceList;
    }

    /**
     * Edits the caller's list in place, removing fences already recorded as entered. The index
     * advances only when an element is kept, because remove shifts later elements left. Example:
     * for [A, B] with A already entered, A is removed, B moves to index 0, is recorded, and i
     * becomes 1. Clearing the exit record lets the next exit for B pass through.
     */
    public void filterAndRegisterEnterEvent(List<Geofence> geofenceList) {
        for (int i = 0; i < geofenceList.size(); ) {
            if (mEnterEventMap.containsKey(geofenceList.get(i).getRequestId())) {
                geofenceList.remove(i);
            } else {
                mExitEventMap.remove(geofenceList.get(i).getRequestId());
                mEnterEventMap.put(geofenceList.get(i).getRequestId(), TYPE_IN);
                i++;
            }
        }
    }

    /**
     * Mirror of the enter filter: drops fences already recorded as exited and moves the rest from
     * the enter map to the exit map.
     */
    public void filterAndRegisterExitEvent(List<Geofence> geofenceList) {
        for (int i = 0; i < geofenceList.size(); ) {
            if (mExitEventMap.containsKey(geofenceList.get(i).getRequestId())) {
                geofenceList.remove(i);
            } else {
                mEnterEventMap.remove(geofenceList.get(i).getRequestId());
                mExitEventMap.put(geofenceList.get(i).getRequestId(), TYPE_OUT);
                i++;
            }
        }
    }

    public SubGroup getSubGroup(String subGroupRef) {
        return subGroupMap.get(subGroupRef);
    }

    /**
     * ENTER and DWELL both count as in. EXIT and any unknown code count as out.
     */
    public static int getTypeInOut(int transition) {
        switch (transition) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                return TYPE_IN;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
            default:
                return TYPE_OUT;
        }
    }

    /**
     * TYPE_IN and TYPE_OUT equal the platform's ENTER (1) and EXIT (2) codes, so a raw enter or
     * exit code yields the same label. Any other value falls through to the default text.
     */
    public static String getAttendanceMessage(int typeInOut) {
        switch (typeInOut) {
            case TYPE_IN:
                return "Checked-in";
            case TYPE_OUT:
                return "Checked-out";
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                return "check in";
            default:
                return "don't know what happen";
        }

    }
}
