/*
 * Keeps one shared holder, reached through getInstance, of Firebase Realtime Database and Storage
 * locations. The database root and storage root exist from construction. The named child nodes and
 * image folders stay null until a sign-in path runs initializeChildRefs: authenticate does this
 * after a custom-token sign-in succeeds, and skipAuthentication does it for an existing
 * FirebaseAuth. Callers then read and write through the getters. The two static presence methods
 * work on users-presence/<userId>/connections. checkAndManagePresence writes a type-3 entry tagged
 * with this device's name and schedules its removal on disconnect, while removePresenceNode
 * deletes this device's type-3 entries.
 */
package com.evsario.firebase;

import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.evsario.EvsaRioApplication;
import com.evsario.services.listeners.ServiceListener;
import com.evsario.ui.activities.HomeActivity;
import com.evsario.ui.activities.LoginActivity;
import com.evsario.utils.Util;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.HashMap;
import java.util.Map;

public class FirebaseHandler {

    private static final String TAG = "FirebaseHandler";
    private static ValueEventListener valueEventRef;
    private static ChildEventListener childValueLisRef;
    /**
     * Lazily created by getInstance and never replaced afterwards, so references set by
     * initializeChildRefs are seen by every caller.
     */
    private static FirebaseHandler ourInstance;
    /**
     * Set by authenticate or skipAuthentication; addAuthHandler dereferences it, so one of those
     * must run first.
     */
    private FirebaseAuth authData;
    /**
     * Last signed-in user reported by the auth-state listener; null once the user signs out.
     */
    private FirebaseUser user;
    private FirebaseAuth.AuthStateListener mAuthListener;

    /**
     * Each database reference below is assigned in initializeChildRefs as a fixed child of
     * firebaseRef, and each stays null until that call.
     */
    private DatabaseReference usersRef;
    private DatabaseReference loggedInUserRef;
    private DatabaseReference userGroupMembershipRef;
    private DatabaseReference userSubGroupMembershipRef;
    private DatabaseReference activitiesSeenByUser;
    private DatabaseReference groupsRef;
    private DatabaseReference groupsNamesRef;
    private DatabaseReference subGroupRef;
    private DatabaseReference subGroupsNamesRef;
    private DatabaseReference groupMemberRef;
    private DatabaseReference subGroupMemberRef;
    private DatabaseReference groupLocationsDefined;
    private DatabaseReference groupCheckInRecordsRef;
    private DatabaseReference groupCheckInCurrentRef;
    private DatabaseReference groupMembershipRequestsRef;
    private DatabaseReference groupMembershipRequestsByUserRef;
    private DatabaseReference subgroupCheckInRecordsRef;
    private DatabaseReference subgroupCheckInCurrent;
    private DatabaseReference subgroupCheckInCurrentByUser;
    private DatabaseReference subgroupChannelRef;
    private DatabaseReference subgroupMessagesRef;
    private DatabaseReference groupActivityStreamRef;
    private DatabaseReference userActivityStreamRef;
    private DatabaseReference subgroupPoliciesRef;
    private DatabaseReference policiesRef;
    private DatabaseReference userPresenceRef;
    private DatabaseReference subGroupActivityStreamRef;
    private DatabaseReference subgroupProgressReportRef;
    private DatabaseReference userPolicyRef;
    private DatabaseReference usersRecentsMessagesRef;
    private DatabaseReference beaconsUUIDref;
    private DatabaseReference userPushNotification;
    private DatabaseReference subGroupMembershipRequestsByUserRef;
    private DatabaseReference subGroupMemberShipRequestRef;
    private DatabaseReference subgroupDirectMessage;
    private DatabaseReference subgroupProgressReportEvaluation;
    private DatabaseReference subgroupTimeBasedEvaluation;

    /**
     * Root of the default Storage bucket, set in the constructor; the four image references below
     * are children of it, assigned in initializeChildRefs.
     */
    private StorageReference mfirebaseStorage;
    private StorageReference subgroupLogoImageRef;
    private StorageReference userProfileImageRef;
    private StorageReference groupLogoImageRef;
    private StorageReference policyImageRef;

    public StorageReference getPolicyImageRef() {
        return policyImageRef;
    }

    /**
     * A reference set here is overwritten with img/policy the next time initializeChildRefs runs.
     */
    public void setPolicyImageRef(StorageReference policyImageRef) {
        this.policyImageRef = policyImageRef;
    }

    //Firebase is used to communicate with and store data on the Firebase Database.
    private DatabaseReference firebaseRef = FirebaseDatabase.getInstance().getReference();

    //Defines static instance of the FirebaseHandler
    public static FirebaseHandler getInstance() {
        // The first call constructs the instance; every later call returns that same object.
        if (ourInstance == null) {
            ourInstance = new FirebaseHandler();
        }
        return ourInstance;
    }

    private FirebaseHandler() {
        mfirebaseStorage = FirebaseStorage.getInstance().getReferenceFromUrl(String.valueOf(FirebaseStorage.getInstance().getReference()));
    }

    public StorageReference getRootStorageRef() {
        return mfirebaseStorage;
    }

    public DatabaseReference getRootFirebaseRef() {
        return firebaseRef;
    }

    /******************************************************************************
     * Function: Authenticate
     * Purpose: Signs in to Firebase with the given custom token and, on success,
     * initializes the child references for the user
     *
     * @param userId   id of the user whose references are initialized
     * @param token    custom authentication token
     * @param listener notified when the sign-in succeeds
     ********************************************************************************/
    public void authenticate(final String userId, final String token, final ServiceListener listener) {
        // The FirebaseAuth is stored so that addAuthHandler can later attach its listener to it.
        authData = FirebaseAuth.getInstance();
        authData.signInWithCustomToken(token)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // On failure only a toast on the login screen is shown; the listener is
                        // never called, so callers waiting on it get no failure signal.
                        if (!task.isSuccessful()) {
                            Toast.makeText(LoginActivity.context, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // Child references are built before listener.success runs, so the
                            // listener can use the getters immediately.
                            initializeChildRefs(userId);
                            listener.success(task);
                        }
                    }
                });
    }

    public void skipAuthentication(FirebaseAuth authData) {
        // Stores the auth object on the shared instance, so later addAuthHandler calls see it.
        FirebaseHandler.getInstance().authData = authData;
        // getCurrentUser() must be non-null here; a signed-out auth object throws
        // NullPointerException at this line.
        initializeChildRefs(authData.getCurrentUser().getUid());
    }

    public void addAuthHandler() {
        // Requires authData from authenticate or skipAuthentication, otherwise this throws
        // NullPointerException. Firebase also invokes the listener once on registration, so logout
        // runs at once if nobody is signed in then.
        authData.addAuthStateListener(new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                user = firebaseAuth.getCurrentUser();
                if (user == null) {
                    // A null user after any auth-state change, such as sign-out or token
                    // revocation, sends the home screen through logout.
                    HomeActivity.getInstance().logout();
                }
            }
        });
    }

    public DatabaseReference getUserPushNotification() {
        return userPushNotification;
    }

    public void setUserPushNotification(DatabaseReference userPushNotification) {
        this.userPushNotification = userPushNotification;
    }
    /**
     * userId is used only for loggedInUserRef; every other reference is independent of the user.
     * Example: userId "u1" gives loggedInUserRef = /users/u1. Calling it again with another id
     * rebuilds all references.
     */
    private void initializeChildRefs(String userId) {
        beaconsUUIDref = firebaseRef.child("beacons-UUID");
        usersRef = firebaseRef.child("users");
        loggedInUserRef = usersRef.child(userId);
        groupsRef = firebaseRef.child("groups");
        groupsNamesRef = firebaseRef.child("groups-names");
        groupMemberRef = firebaseRef.child("group-members");
        subGroupRef = firebaseRef.child("subgroups");
        subGroupsNamesRef = firebaseRef.child("subgroups-names");
        subGroupMemberRef = firebaseRef.child("subgroup-members");
        userGroupMembershipRef = firebaseRef.child("user-group-memberships");
        activitiesSeenByUser = firebaseRef.child("activities-seen-by-user");
        userSubGroupMembershipRef = firebaseRef.child("user-subgroup-memberships");
        groupCheckInRecordsRef = firebaseRef.child("group-check-in-records");
        groupCheckInCurrentRef = firebaseRef.child("group-check-in-current");
        groupMembershipRequestsRef = firebaseRef.child("group-membership-requests");
        groupMembershipRequestsByUserRef = firebaseRef.child("group-membership-requests-by-user");
        groupLocationsDefined = firebaseRef.child("group-locations-defined");
        subgroupCheckInRecordsRef = firebaseRef.child("subgroup-check-in-records");
        subgroupCheckInCurrentByUser = firebaseRef.child("subgroup-check-in-current-by-user");
        subgroupCheckInCurrent = firebaseRef.child("subgroup-check-in-current");
        subgroupChannelRef = firebaseRef.child("subgroup-channel");
        groupActivityStreamRef = firebaseRef.child("group-activity-streams");
        userActivityStreamRef = firebaseRef.child("user-activity-streams");
        subgroupMessagesRef = firebaseRef.child("subgroup-messages");
        subgroupPoliciesRef = firebaseRef.child("subgroup-policies");
        policiesRef = firebaseRef.child("policies");
        userPresenceRef = firebaseRef.child("users-presence");
        subGroupActivityStreamRef = firebaseRef.child("subgroup-activity-streams");
        subgroupProgressReportRef = firebaseRef.child("subgroup-progress-reports");
        userPolicyRef = firebaseRef.child("user-policies");
        usersRecentsMessagesRef = firebaseRef.child("users-recents-messages");
        // Storage child paths may contain slashes, so "img/profile" addresses the nested folder
        // profile inside img.
        userProfileImageRef = mfirebaseStorage.child("img/profile");
        groupLogoImageRef = mfirebaseStorage.child("img/group");
        subgroupLogoImageRef = mfirebaseStorage.child("img/team");
        policyImageRef = mfirebaseStorage.child("img/policy");
        userPushNotification = firebaseRef.child("user-push-notifications");
        subGroupMembershipRequestsByUserRef = firebaseRef.child("subgroup-membership-requests-by-user");
        subGroupMemberShipRequestRef = firebaseRef.child("subgroup-membership-requests");
        subgroupDirectMessage = firebaseRef.child("subgroup-direct-messages");
        subgroupProgressReportEvaluation = firebaseRef.child("subgroup-progress-reports-evaluation");
        subgroupTimeBasedEvaluation = firebaseRef.child("subgroup-timebased-evaluation");
    }

    public DatabaseReference getSubGroupMemberShipRequestRef() {
        return subGroupMemberShipRequestRef;
    }

    public DatabaseReference getSubGroupMembershipRequestsByUserRef() {
        return subGroupMembershipRequestsByUserRef;
    }

    public StorageReference getSubgroupLogoImageRef() {
        return subgroupLogoImageRef;
    }

    public StorageReference getGroupLogoImageRef() {
        return groupLogoImageRef;
    }

    public StorageReference getUserProfileImageRef() {
        return userProfileImageRef;
    }

    public DatabaseReference getSubGroupActivityStreamRef() {
        return subGroupActivityStreamRef;
    }

    public DatabaseReference getUserPresenceRef() {
        return userPresenceRef;
    }

    public DatabaseReference getUserActivityStreamRef() {
        return userActivityStreamRef;
    }

    public DatabaseReference getGroupLocationsDefined() {
        return groupLocationsDefined;
    }

    public DatabaseReference getUsersRef() {
        return usersRef;
    }

    public DatabaseReference getGroupsRef() {
        return groupsRef;
    }

    public DatabaseReference getSubGroupRef() {
        return subGroupRef;
    }

    public DatabaseReference getUserGroupMembershipRef() {
        return userGroupMembershipRef;
    }

    public DatabaseReference
    getActivitiesSeenByUser() {
        return activitiesSeenByUser;
    }

    public void setActivitiesSeenByUser(DatabaseReference activitiesSeenByUser) {
        this.activitiesSeenByUser = activitiesSeenByUser;
    }

    public DatabaseReference getGroupMemberRef() {
        return groupMemberRef;
    }

    public DatabaseReference getGroupsNamesRef() {
        return groupsNamesRef;
    }

    public DatabaseReference getUserSubGroupMembershipRef() {
        return userSubGroupMembershipRef;
    }

    public DatabaseReference getGroupCheckInCurrentRef() {
        return groupCheckInCurrentRef;
    }

    public DatabaseReference getGroupCheckInRecordsRef() {
        return groupCheckInRecordsRef;
    }

    public DatabaseReference getGroupMembershipRequestsRef() {
        return groupMembershipRequestsRef;
    }

    public DatabaseReference getGroupMembershipRequestsByUserRef() {
        return groupMembershipRequestsByUserRef;
    }

    public DatabaseReference getSubGroupMemberRef() {
        return subGroupMemberRef;
    }

    public DatabaseReference getSubGroupsNamesRef() {
        return subGroupsNamesRef;
    }

    public DatabaseReference getSubgroupCheckInRecordsRef() {
        return subgroupCheckInRecordsRef;
    }

    public DatabaseReference getSubgroupCheckInCurrentRef() {
        return subgroupCheckInCurrent;
    }

    public DatabaseReference getSubgroupCheckInCurrentByUserRef() {
        return subgroupCheckInCurrentByUser;
    }

    public DatabaseReference getSubgroupProgressReportEvaluation() {
        return subgroupProgressReportEvaluation;
    }

    public DatabaseReference getSubgroupTimeBasedEvaluation() {
        return subgroupTimeBasedEvaluation;
    }

    public DatabaseReference getSubgroupDirectMessage() {
        return subgroupDirectMessage;
    }

    public DatabaseReference getGroupActivityStreamRef() {
        return groupActivityStreamRef;
    }

    public DatabaseReference getSubgroupChannelRef() {
        return subgroupChannelRef;
    }

    public DatabaseReference getSubgroupMessagesRef() {
        return subgroupMessagesRef;
    }

    public DatabaseReference getSubgroupPoliciesRef() {
        return subgroupPoliciesRef;
    }

    public DatabaseReference getPoliciesRef() {
        return policiesRef;
    }

    /**
     * Does nothing unless EvsaRioApplication.getUser_2() returns a user, and it needs the child
     * references already built, since getUserPresenceRef must be non-null.
     */
    public static void checkAndManagePresence() {
        if (EvsaRioApplication.getUser_2() != null) {
            // push().getKey() only generates a fresh, unique, time-ordered key on the client;
            // nothing is written yet. With key "-Kx1" the path becomes "connections/-Kx1",
            // relative to the user's presence node.
            String PRESENCE_INTENTIONAL_DISCONNECT = "connections/" + FirebaseHandler.getInstance().getUserPresenceRef().child(EvsaRioApplication.getUser_2().getUserID()).child("connections").push().getKey();
            final String finalData = Util.getDeviceName();
            Map<String, Object> connectionInfo = new HashMap<String, Object>();
            // Entries made here are tagged type 3, and both cleanup paths (the loop below and
            // removePresenceNode) match on that tag together with machineTitle.
            connectionInfo.put("type", 3);
            // ServerValue.TIMESTAMP is a placeholder that the server replaces with its own clock
            // at write time.
            connectionInfo.put("started", ServerValue.TIMESTAMP);
            connectionInfo.put("machineTitle", finalData);
            // Keys are paths relative to ref, so updateChildren writes connections/<key> and
            // last-modified together without touching the user's other connection entries.
            final Map<String, Object> request = new HashMap<String, Object>();
            request.put(PRESENCE_INTENTIONAL_DISCONNECT, connectionInfo);
            request.put("last-modified", ServerValue.TIMESTAMP);

            final DatabaseReference checkUserPresence = FirebaseHandler.getInstance().getUserPresenceRef();
            final DatabaseReference ref = FirebaseHandler.getInstance().getUserPresenceRef().child(EvsaRioApplication.getUser_2().getUserID());
            final DatabaseReference connectionRef = FirebaseHandler.getInstance().getUserPresenceRef().child(EvsaRioApplication.getUser_2().getUserID()).child("connections");
            // A persistent listener, but it removes itself after its first delivery, so it acts
            // once on the node's current state.
            ref.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // If connections already exist, every type-3 entry with this device's
                    // machineTitle is deleted, and the new entry is written. The request always carries the
                    // same key, so writing it once per child leaves a single new entry.
                    if (dataSnapshot.hasChild("connections")) {
                        // Reads the connections list once to find stale entries from this device
                        // before writing the new one.
                        connectionRef.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // Each child must be a map with a "type" field; a child lacking it
                                // throws NullPointerException at the toString call.
                                if (dataSnapshot.getValue() != null)
                                    for (DataSnapshot snap : dataSnapshot.getChildren()) {
                                        HashMap<String, Object> connectionInfo = (HashMap<String, Object>) snap.getValue();
                                        // The type is compared as a string, so a number 3 read
                                        // back from the database (a Long) matches "3".
                                        if (connectionInfo.get("type").toString().equals("3")
                                                && String.valueOf(connectionInfo.get("machineTitle")).equals(finalData)) {
                                            // The removed entry's key comes from an earlier push,
                                            // so it never equals the freshly generated key being
                                            // written.
                                            snap.getRef().removeValue();
                                            ref.updateChildren(request, new DatabaseReference.CompletionListener() {
                                                @Override
                                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                }
                                            });
                                        } else {
                                            ref.updateChildren(request, new DatabaseReference.CompletionListener() {
                                                @Override
                                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                }
                                            });
                                        }
                                    }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    } else {
                        // No connections node exists yet, so the entry is written directly without
                        // a cleanup pass.
                        ref.updateChildren(request, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                            }
                        });
                    }
                    // Without this, every write made above would change ref and fire this listener
                    // again, repeating the cleanup and rewrite.
                    ref.removeEventListener(this);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });

            // When the user's presence node is entirely absent, only last-modified is stamped
            // here; the connection entry itself comes from the listener above.
            ref.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() == null) {
                        checkUserPresence.child(EvsaRioApplication.getUser_2().getUserID()).child("last-modified").setValue(ServerValue.TIMESTAMP);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

            // The server applies this update when this client disconnects. It sets
            // connections/<key> to an empty map, which the database stores as no value, so the
            // entry disappears and last-modified is refreshed.
            ref.onDisconnect().updateChildren(onDisconnectListener(PRESENCE_INTENTIONAL_DISCONNECT), new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                }
            });
        }
    }

    /**
     * Builds the disconnect update. For example, path "connections/-Kx1" gives
     * {"connections/-Kx1": {}, "last-modified": server timestamp}.
     */
    private static Map<String, Object> onDisconnectListener(String path) {
        Map<String, Object> entry = new HashMap<>();
        entry.put(path, new HashMap<>());
        entry.put("last-modified", ServerValue.TIMESTAMP);
        return entry;
    }

    public DatabaseReference getSubgroupProgressReportRef() {
        return subgroupProgressReportRef;
    }

    public DatabaseReference getUserPolicyRef() {
        return userPolicyRef;
    }

    public DatabaseReference getUsersRecentsMessagesRef() {
        return usersRecentsMessagesRef;
    }

    public DatabaseReference getbeaconsUUIDref() {
        return beaconsUUIDref;
    }

    /**
     * synchronized only serialises registering the read; the deletions run later in the callback,
     * outside the lock. Needs initializeChildRefs to have run, or getUserPresenceRef returns null.
     */
    public static synchronized void removePresenceNode(String userId){
        final DatabaseReference databaseReference = FirebaseHandler.getInstance().getUserPresenceRef().child(userId);
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing node or one without connections leaves nothing to delete.
                if(dataSnapshot.getValue() != null && dataSnapshot.hasChild("connections")) {
                    Log.d("TAG", "onDataChange: " + dataSnapshot.child("connections").getValue());
                    for (DataSnapshot snap : dataSnapshot.child("connections").getChildren()) {
                        HashMap<String, Object> value = (HashMap<String, Object>) snap.getValue();
                        // "type" must be present and parse as an integer, otherwise this line
                        // throws.
                        if (Integer.valueOf(value.get("type").toString()) == 3) {
                            // The title must equal the device name exactly.
                            if (value.get("machineTitle").toString().equals(Util.getDeviceName())){
                                // Setting null deletes only this device's entry; other devices'
                                // connections and last-modified stay as they are.
                                databaseReference.child("connections").child(snap.getKey()).setValue(null);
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
