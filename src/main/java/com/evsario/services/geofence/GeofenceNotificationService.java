/*
 * Handles one geofence event per start command. It cancels the notification named in the intent,
 * reads the subgroup URL and transition from the extras, and marks attendance through
 * SubGroupService with geofencing as the source. When the multi-trigger flag is set, it first may
 * add a progress-report entry for the user under that subgroup. A new entry is written only when
 * the user has none there, or when the newest one is from a different calendar day.
 */
package com.evsario.services.geofence;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.evsario.EvsaRioApplication;
import com.evsario.firebase.ChildEventListenerAdapter;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.models.navdrawer.SubGroup;
import com.evsario.services.group.SubGroupService;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GeofenceNotificationService extends Service {
    public static final String TAG = "GeofenceNotificationService";

    /**
     * Records the instance so getInstance and stopService can be used once the system has created
     * the service.
     */
    public GeofenceNotificationService() {
        ourInstance = this;
    }

    public static final class INTENT_CONSTANTS {
        public static final String NOTIFICATION_ID = "notificationID";
        public static final String TRANSITION = "transition";
        public static final String SUBGROUP_URL = "subgroup_url";
        public static final String MULTITRIGGER_CHECK = "multipleTrigger";
        public static final String LAT = "lat";
        public static final String LNG = "lan";
        public static final String USER = "user";
        public static final String SUBGROUP = "subgroup";
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static GeofenceNotificationService ourInstance;

    public static GeofenceNotificationService getInstance() {
        return ourInstance;
    }

    public void stopService() {
        stopSelf();
    }

    /**
     * A missing extra and a failed read both give -1, and only an ID other than -1 is cancelled.
     */
    public static void cancelNotification(Intent intent, Context context) {
        int notificationId;
        try {
            notificationId = intent.getIntExtra(GeofenceNotificationService.INTENT_CONSTANTS.NOTIFICATION_ID, -1);
        } catch (Exception e) {
            e.printStackTrace();
            notificationId = -1;
        }

        if (notificationId != -1) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(intent.getIntExtra(GeofenceNotificationService.INTENT_CONSTANTS.NOTIFICATION_ID, -1));
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Cancelling runs before the user check, so the notification is dismissed even when no
        // user is signed in.
        cancelNotification(intent, this);
        Bundle extras = intent.getExtras();
        if (EvsaRioApplication.getUser_2() != null) {

            String user = EvsaRioApplication.getUser_2().getUserID();
            // Expected form is "groupID/subGroupID". For example, "g1/s1" gives groupID "g1" and
            // subGroupID "s1". A value without '/' makes the index-1 read throw
            // ArrayIndexOutOfBoundsException.
            String subgroupUrl = extras.getString(INTENT_CONSTANTS.SUBGROUP_URL);
            // A missing transition arrives as 0 and is passed on unchanged to markAttendance.
            int mGeofenceTransition = extras.getInt(INTENT_CONSTANTS.TRANSITION, 0);
            boolean multiTriggerCheck = extras.getBoolean(INTENT_CONSTANTS.MULTITRIGGER_CHECK);
            double lat = extras.getDouble(INTENT_CONSTANTS.LAT);
            double lng = extras.getDouble(INTENT_CONSTANTS.LNG);
            // Bundle.get returns the stored object, so the cast succeeds only if a SubGroup was
            // put under this key.
            SubGroup subGroup = (SubGroup) extras.get(INTENT_CONSTANTS.SUBGROUP);


            String[] subGroupSplit = subgroupUrl.split("/");
            String groupID = subGroupSplit[0];
            String subGroupID = subGroupSplit[1];

            if(multiTriggerCheck){
                onMultipletrigger(subGroup);
            }
            SubGroupService.markAttendance(user,groupID,subGroupID, null, mGeofenceTransition, GeofenceFireBase.SOURCE_TYPE_GEOFENCING,null);
        }
        // START_NOT_STICKY keeps the system from restarting the service with a null intent after
        // it is killed. onStartCommand dereferences the intent without a check.
        return START_NOT_STICKY;
    }

    public void onMultipletrigger(final SubGroup subGroup) {
        // Nothing is written without a subgroup and a loaded policy. Beyond that, only policies
        // with progress reports proceed.
        if(subGroup == null)
            return;

            if(subGroup.getSubgroupPolicy() == null){
                return;
            }
            Map progressReport = new HashMap();
            progressReport.put("date", ServerValue.TIMESTAMP);
            progressReport.put("policyID", subGroup.getSubgroupPolicy().getPolicyID());
            progressReport.put("questionID", subGroup.getSubgroupPolicy().getLatestProgressReportQuestionID());
            if (subGroup.getSubgroupPolicy().hasProgressReport()) {
                // A single read of the subgroup's progress-report node decides between the two
                // branches: append after checking the last entry's day, or write a first entry.
                FirebaseHandler.getInstance().getSubgroupProgressReportRef().child(subGroup.getGroupID()).child(subGroup.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(EvsaRioApplication.getUser_2() == null)
                            return;
                        if (dataSnapshot.hasChild(EvsaRioApplication.getUser_2().getUserID())) {
                            // limitToLast(1) delivers only the newest entry. The listener is
                            // removed after that first entry, so later entries do not arrive here.
                            final Query lastEntryQuery = FirebaseHandler.getInstance().getSubgroupProgressReportRef().child(subGroup.getGroupID()).child(subGroup.getKey()).child(EvsaRioApplication.getUser_2().getUserID()).limitToLast(1);
                            lastEntryQuery.addChildEventListener(new ChildEventListenerAdapter() {
                                @Override
                                public void onChildAdded(DataSnapshot dataSnapshot, String previousChild) {
                                    lastEntryQuery.removeEventListener(this);
                                    if (EvsaRioApplication.getUser_2() == null)
                                        return;
                                    // Both dates are formatted as dd/MM/yyyy in the device's
                                    // default time zone. A last entry at 23:50 and a current time
                                    // of 00:10 the next day differ, so a new entry is written. Two
                                    // times on the same day match, so nothing is written.
                                    String timeStampCurrent = new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis()));
                                    HashMap mapForTimeStamp =  (HashMap) dataSnapshot.getValue();
                                    String timeStampPrev = new SimpleDateFormat("dd/MM/yyyy").format(new Date(Long.parseLong(mapForTimeStamp.get("date").toString())));

                                    // The policy is checked again because it may have been cleared
                                    // while the queries were running.
                                    if (!timeStampCurrent.equals(timeStampPrev) && subGroup.getSubgroupPolicy() != null ) {
                                        Map progressReport = new HashMap();
                                        progressReport.put("date", ServerValue.TIMESTAMP);
                                        progressReport.put("policyID", subGroup.getSubgroupPolicy().getPolicyID());
                                        progressReport.put("questionID", subGroup.getSubgroupPolicy().getLatestProgressReportQuestionID());
                                        // push() is called only to get a unique key. Push keys
                                        // sort by creation time, which is why limitToLast(1) on
                                        // key order returns the newest entry.
                                        String pushKey = FirebaseHandler.getInstance().getSubgroupProgressReportRef().push().getKey();
                                        FirebaseHandler.getInstance().getSubgroupProgressReportRef().child(subGroup.getGroupID()).child(subGroup.getKey()).child(EvsaRioApplication.getUser_2().getUserID()).child(pushKey).setValue(progressReport);
                                    }
                                }
                            });
                        }else{
                            if (subGroup.getSubgroupPolicy() != null && subGroup.hasPolicy()) { //only add a progress report entry when the subgroup has a policy
                                Map progressReport = new HashMap();
                                progressReport.put("date", ServerValue.TIMESTAMP);
                                progressReport.put("policyID", subGroup.getSubgroupPolicy().getPolicyID());
                                progressReport.put("questionID", subGroup.getSubgroupPolicy().getLatestProgressReportQuestionID());
                                String pushKey = FirebaseHandler.getInstance().getSubgroupProgressReportRef().push().getKey();
                                FirebaseHandler.getInstance().getSubgroupProgressReportRef().child(subGroup.getGroupID()).child(subGroup.getKey()).child(EvsaRioApplication.getUser_2().getUserID()).child(pushKey).setValue(progressReport);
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
