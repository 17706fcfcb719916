/*
 * Turns geofence transition intents from Play services into check-in and check-out actions for the
 * current user, posting notifications along the way. onHandleIntent first drops calls that have no
 * signed-in user or status, carry an error, are enter transitions or list no fences. It then
 * branches on dwell versus exit and on whether the user is already checked in. A dwell while not
 * checked in either checks in at once or, when several fences fire, shows one action button per
 * fence that hands the choice to GeofenceNotificationService. An exit stores a flag in shared
 * preferences and schedules a check-out two minutes later, which a later dwell cancels by clearing
 * that flag and the handler's callbacks.
 */
package com.evsario.services.geofence;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.firebase.ChildEventListenerAdapter;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.models.geofencing.CurrentStatus;
import com.evsario.models.navdrawer.SubGroup;
import com.evsario.services.group.PolicyService;
import com.evsario.services.group.SubGroupService;
import com.evsario.services.listeners.Callback;
import com.evsario.ui.activities.LoginActivity;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The static ourInstance is set only by the no-arg constructor, so getInstance returns the most
 * recently constructed instance, or null before any has been created.
 */
public class GeofenceTransitionsIntentService extends IntentService {

    private GeofencingEvent geofencingEvent;
    public static final String TAG = "GeofenceTransitionsIntentService";
    /**
     * Index into triggeringGeoFences. It is reset to 0 for each intent and names the fence used in
     * notifications; checkForMultipleTriggers advances it until it equals the list size.
     */
    private int counter;
    private int geofenceTransitionType;
    private ArrayList<Geofence> triggeringGeoFences;
    private ArrayList<String> triggeringGeoFencesIds;
    private Intent notificationIntent;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notification;
    /**
     * Set true when a check-in path runs and false after a delayed check-out completes.
     */
    private boolean checkGeoEnter = false;
    /**
     * Holds its default of 0 here, so every check-in or check-out notification is posted under id
     * 0 and replaces the previous one, while showNotification uses its own time-based ids.
     */
    private int uniqueIDForNotification;
    /**
     * Sent to GeofenceNotificationService as the "multipleTrigger" extra, so it has to be set
     * before makeIntentForFence or the action intents are built.
     */
    private boolean isMultipleTriggerOccured;
    /**
     * Created in onCreate, which runs on the main thread, so runnables posted to it run on the
     * main looper rather than on the worker thread and can fire after onHandleIntent has returned.
     */
    private Handler handler;
    private Runnable run;
    private SharedPreferences sharedPreferences;
    /**
     * Static and replaced by every onCreate, so all instances write the exit flag through the
     * editor of the latest one.
     */
    private static SharedPreferences.Editor editor;
    private static GeofenceTransitionsIntentService ourInstance;
    /**
     * Preference key for the boolean that means a check-out is pending. An exit sets it, and a
     * dwell or the delayed runnable clears it.
     */
    private static final String PREFERNCES_KEY_FOR_EXIT = "isExit";

    public GeofenceTransitionsIntentService(String name) {
        super(name);

    }

    public static GeofenceTransitionsIntentService getInstance() {
        return ourInstance;
    }

    /**
     * The constructor the system uses to create the service; it also records the instance for
     * getInstance.
     */
    public GeofenceTransitionsIntentService() {
        super(TAG);
        ourInstance = this;
    }


    @Override
    public void onCreate() {
        handler = new Handler();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();
        super.onCreate();
    }

    /**
     * Scales the display density by 1/4. For example, a density of 2.0 gives 0.5 and a density of
     * 3.0 gives 0.75.
     */
    public static float getImageFactor(Resources r) {
        final float IMAGE_INSET_FACTOR = 4;
        DisplayMetrics metrics = r.getDisplayMetrics();
        return (metrics.density / IMAGE_INSET_FACTOR);
    }


    /**
     * Maps the three known geofence status codes to their constant names and returns
     * "unknown_geofence_error" for any other code.
     */
    public static String getErrorString(Context context, int errorCode) {
        Resources mResources = context.getResources();
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return "GEOFENCE_NOT_AVAILABLE";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return "GEOFENCE_TOO_MANY_GEOFENCES";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return "GEOFENCE_TOO_MANY_PENDING_INTENTS";
            default:
                return "unknown_geofence_error";
        }
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, so the per-intent fields
     * below are overwritten by each new event.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        counter = 0;
        geofencingEvent = GeofencingEvent.fromIntent(intent);
        // Both the user and the status are read unguarded further down, so processing stops if
        // either one is missing.
        if (EvsaRioApplication.getUser_2() == null) {
            return;
        }

        if (EvsaRioApplication.getUserStatus() == null) {
            return;
        }
        if (geofencingEvent.hasError()) {
            String errorMessage = getErrorString(this, geofencingEvent.getErrorCode());
            return;

        } else {
            geofenceTransitionType = geofencingEvent.getGeofenceTransition();
            // The cast requires the returned list to be an ArrayList. A different List type would
            // throw a ClassCastException here.
            triggeringGeoFences = (ArrayList<Geofence>) geofencingEvent.getTriggeringGeofences();
        }
        // Only dwell and exit transitions get past this point.
        if (geofenceTransitionType == Geofence.GEOFENCE_TRANSITION_ENTER) {
            return;
        }
        // Returning on an empty list guarantees that get(counter) and get(0) below always find an
        // element.
        if (triggeringGeoFences.size() == 0) {
            return;
        }

        // Builds the check-in or check-out notification. The title comes from
        // getTransitionTitleString; for example, a dwell on two fences gives "Select Check-in
        // Location".
        notificationManager = (NotificationManager) GeofenceTransitionsIntentService.this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationIntent = new Intent(this, LoginActivity.class);
        PendingIntent intent2 = PendingIntent.getActivity(this, uniqueIDForNotification, notificationIntent, 0);
        notification = new NotificationCompat.Builder(this)
                .setContentTitle(getTransitionTitleString(geofenceTransitionType, triggeringGeoFences.size() > 1))
                .setContentText("Following fences were triggered..")
                .setTicker("Transition occured..")
                .setSmallIcon(R.drawable.locationnew)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.aa))
                .setWhen(0)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setLights(Color.GREEN, 300, 100)
                .setContentIntent(intent2);


        // request IDs have the form "<group>/<subgroup>"
        String[] value = triggeringGeoFences.get(counter).getRequestId().split("/");
        // Takes the second segment of the first fence's id; for example, "g1/s1" gives "s1". An id
        // without a "/" throws ArrayIndexOutOfBoundsException.
        String subgroupID = value[1];
        // showNotification posts a separate notification for the transition, and it also reassigns
        // the notification field. From here on, the builder being changed is the one
        // showNotification made, not the one built above.
        if (geofenceTransitionType == Geofence.GEOFENCE_TRANSITION_ENTER) {
            showNotification(triggeringGeoFences.get(counter).getRequestId(), "Enter");
        }
        if (geofenceTransitionType == Geofence.GEOFENCE_TRANSITION_DWELL) {
            showNotification(triggeringGeoFences.get(counter).getRequestId(), "Dwell");
        }
        if (geofenceTransitionType == Geofence.GEOFENCE_TRANSITION_EXIT) {
            showNotification(triggeringGeoFences.get(counter).getRequestId(), "Exit");
        }
        // Check-in path for a dwell when the user is not checked in anywhere.
        if (geofenceTransitionType == Geofence.GEOFENCE_TRANSITION_DWELL &&
                !EvsaRioApplication.getUserStatus().isCheckedIn()) {
            checkGeoEnter = true;
            // With several fences, no fence is chosen here. The notification stays ongoing and
            // offers one button per fence, and pressing a button sends that fence to
            // GeofenceNotificationService.
            if (triggeringGeoFences.size() > 1) {
                checkForMultipleTriggers(notification, triggeringGeoFences);
                notificationManager.notify(uniqueIDForNotification, notification.build());

            } else {
                isMultipleTriggerOccured = false;
                notification.setContentText("Entered in " + triggeringGeoFences.get(counter).getRequestId());
                // The single fence is passed to GeofenceNotificationService with a notification id
                // of -1. onEnterProcess then updates the local status and the progress report.
                startService(makeIntentForFence(triggeringGeoFences.get(0), geofencingEvent, EvsaRioApplication.getUser_2().getUserID(), GeofenceFireBase.getInstance().getSubGroup(triggeringGeoFences.get(0).getRequestId()), -1));
                notification.setOngoing(false);
                notificationManager.notify(uniqueIDForNotification, notification.build());
                onEnterProcess();
            }

        } else {
            // Handles a dwell in a subgroup other than the one the user is checked in to.
            // matches() treats subgroupID as a regular expression that must match the whole
            // current id, so "s1" against a current "s2" fails and this branch runs.
            if (EvsaRioApplication.getUserStatus().isCheckedIn() && !EvsaRioApplication.getUserStatus().getSubGroupID().matches(subgroupID) &&
                    (geofenceTransitionType == Geofence.GEOFENCE_TRANSITION_ENTER || geofenceTransitionType == Geofence.GEOFENCE_TRANSITION_DWELL)) {

                // Records attendance against the subgroup being left, using the status as it is
                // now, before onEnterProcess below replaces that status with the new subgroup.
                SubGroupService.markAttendance(
                        EvsaRioApplication.getUser_2().getUserID(),
                        EvsaRioApplication.getUserStatus().getGroupID(),
                        EvsaRioApplication.getUserStatus().getSubGroupID(), null,
                        2,
                        3,
                        EvsaRioApplication.getUserStatus().getSubGroup());
                checkGeoEnter = true;
                isMultipleTriggerOccured = false;

                notification.setContentText("Entered in " + triggeringGeoFences.get(counter).getRequestId());
                startService(makeIntentForFence(triggeringGeoFences.get(0), geofencingEvent, EvsaRioApplication.getUser_2().getUserID(), GeofenceFireBase.getInstance().getSubGroup(triggeringGeoFences.get(0).getRequestId()), -1));
                notification.setOngoing(false);
                notificationManager.notify(uniqueIDForNotification, notification.build());
                onEnterProcess();
            } else if (geofenceTransitionType == Geofence.GEOFENCE_TRANSITION_DWELL && EvsaRioApplication.getUserStatus().isCheckedIn() && sharedPreferences.getBoolean(PREFERNCES_KEY_FOR_EXIT, false)) {
                handler.removeCallbacksAndMessages(null);
                editor.putBoolean(PREFERNCES_KEY_FOR_EXIT, false);
                editor.commit();
            } else if (geofenceTransitionType == Geofence.GEOFENCE_TRANSITION_EXIT && EvsaRioApplication.getUserStatus().isCheckedIn() && EvsaRioApplication.getUserStatus().checkIfEnteredOneOfFences(triggeringGeoFences)) {
                // commit() writes the flag synchronously, so the delayed runnable and any later
                // dwell intent read the updated value.
                editor.putBoolean(PREFERNCES_KEY_FOR_EXIT, true);
                editor.commit();
                Log.d("", "onHandleIntent: " + triggeringGeoFences.get(counter).getRequestId().split("/")[1]);
                // Copies the fields into final locals for the runnable. The fields are overwritten
                // by the next intent, which may arrive before the two minutes pass.
                final ArrayList<Geofence> exitFences = triggeringGeoFences;
                final int exitIndex = counter;
                final GeofencingEvent exitEvent = geofencingEvent;
                final NotificationCompat.Builder exitNotification = notification;
                run = new Runnable() {
                    @Override
                    public void run() {
                        // Runs two minutes later on the main looper. It checks out only if the
                        // flag is still set and the user is still checked in to the exited fence's
                        // subgroup, so a later dwell or a new check-in elsewhere leaves the status
                        // as it is.
                        if (sharedPreferences.getBoolean(PREFERNCES_KEY_FOR_EXIT, false) &&
                                EvsaRioApplication.getUserStatus().getSubGroupID().matches(exitFences.get(exitIndex).getRequestId().split("/")[1])) {
                            editor.putBoolean(PREFERNCES_KEY_FOR_EXIT, false);
                            editor.commit();
                            exitNotification.setContentText("Exited from " + exitFences.get(exitIndex).getRequestId().split("/")[1]);
                            Intent intent_ =
                                    makeIntentForFence(exitFences.get(0), exitEvent, EvsaRioApplication.getUser_2().getUserID(),
                                            GeofenceFireBase.getInstance().getSubGroup(exitFences.get(0).getRequestId()), -1);
                            getApplicationContext().startService(intent_);
                            exitNotification.setOngoing(false);
                            // Sets the local status to checked out for the first exited fence's
                            // subgroup.
                            onExitProcess(exitFences);
                            notificationManager.notify(uniqueIDForNotification, exitNotification.build());
                            checkGeoEnter = false;
                        }
                    }
                };
                // check out only if no dwell cancels the exit within two minutes
                handler.postDelayed(run, 120000L);
            }

        }
    }

    /**
     * Receives a full request id despite the parameter name. Both segments are joined with no
     * separator; for example, "g1/s1" with "Dwell" gives "Dwell occured in g1s1".
     */
    private void showNotification(String subgroupID, String msg) {
        String[] value = subgroupID.split("/");
        notificationManager = (NotificationManager) GeofenceTransitionsIntentService.this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationIntent = new Intent(this, LoginActivity.class);
        PendingIntent intent2 = PendingIntent.getActivity(this, uniqueIDForNotification, notificationIntent, 0);
        notification = new NotificationCompat.Builder(this)
                .setContentTitle(getTransitionTitleString(geofenceTransitionType, triggeringGeoFences.size() > 1))
                .setContentText(msg + " occured in " + value[0] + value[1])
                .setSmallIcon(R.drawable.locationnew)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.aa))
                .setWhen(0)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setLights(Color.GREEN, 300, 100)
                .setContentIntent(intent2);

        // Casting the time in milliseconds to int truncates it. Calls made in different
        // milliseconds still get different ids, so each one adds a new notification instead of
        // replacing an old one.
        int notificationID = (int) System.currentTimeMillis();
        notificationManager.notify(notificationID, notification.build());
    }

    private void onExitProcess() {
        onExitProcess(triggeringGeoFences);
    }

    /**
     * Does nothing for an empty list. Otherwise it registers the exit and stores a checked-out
     * status (1st argument 2L, last false) for the subgroup of the first fence.
     */
    private void onExitProcess(ArrayList<Geofence> triggeringGeoFences) {
        if (triggeringGeoFences.size() > 0) {
            GeofenceFireBase.getInstance().filterAndRegisterExitEvent(triggeringGeoFences);
            SubGroup subgroup = GeofenceFireBase.getInstance().getSubGroup(triggeringGeoFences.get(0).getRequestId());
            EvsaRioApplication.setUserStatus(
                    new CurrentStatus(
                            2L,
                            subgroup.getGroupID(),
                            subgroup.getKey(),
                            false)
            );
        }

    }

    private void checkoutWithEmptyReport(ArrayList<Geofence> triggeringGeoFences) {
        final SubGroup subgroup = GeofenceFireBase.getInstance().getSubGroup(triggeringGeoFences.get(0).getRequestId());
        PolicyService.SendProgressReport(subgroup.getGroupID(),
                subgroup.getKey(),
                EvsaRioApplication.getUser_2().getUserID(),
                null,
                subgroup.getSubgroupPolicy().getPolicyID(),
                subgroup.getSubgroupPolicy().getLatestProgressReportQuestionID(), new Callback() {
                    @Override
                    public void callback() {

                    }
                });
    }

    /**
     * Adds one action per fence, labelled with the subgroup segment of its id. counter is used
     * both as the loop index and as the request code, so each PendingIntent is distinct, and
     * counter equals the list size when the loop ends.
     */
    private void checkForMultipleTriggers(NotificationCompat.Builder notif, final ArrayList<Geofence> triggeringGeofences) {
        isMultipleTriggerOccured = true;
        notif.setOngoing(true);
        for (; counter < triggeringGeofences.size(); counter++) {
            notif.addAction(
                    R.drawable.noti_icon2,
                    triggeringGeofences.get(counter).getRequestId().split("/")[1],
                    // The request code differs per fence so each button keeps its own extras.
                    (PendingIntent.getService(this, counter,
                            new Intent(this, GeofenceNotificationService.class)
                                    .putExtra("subgroup_url", triggeringGeofences.get(counter).getRequestId())
                                    .putExtra("subgroup", GeofenceFireBase.getInstance().getSubGroup(triggeringGeofences.get(counter).getRequestId()))
                                    .putExtra("transition", geofenceTransitionType)
                                    .putExtra("multipleTrigger", isMultipleTriggerOccured)
                                    .putExtra("lat", geofencingEvent.getTriggeringLocation().getLatitude())
                                    .putExtra("lan", geofencingEvent.getTriggeringLocation().getLongitude())
                                    .putExtra("notificationID", uniqueIDForNotification)
                                    .setAction(System.currentTimeMillis() + ""),
                            0))
            );
        }


    }

    /**
     * Registers the enter event and stores a checked-in status (1L, true) for the first fence's
     * subgroup, returning early if that subgroup or its policy is missing. If the policy has
     * progress reports, it reads the subgroup's report node. It writes a new report when the user
     * has none, or when the user's latest report is from an earlier calendar day. Any exception is
     * printed and swallowed.
     */
    private void onEnterProcess() {

        try {
            GeofenceFireBase.getInstance().filterAndRegisterEnterEvent(triggeringGeoFences);
            final SubGroup subgroup = GeofenceFireBase.getInstance().getSubGroup(triggeringGeoFences.get(0).getRequestId());
            if (subgroup == null) {
                return;
            }
            if (subgroup.getSubgroupPolicy() == null) {
                return;
            }
            EvsaRioApplication.setUserStatus(
                    new CurrentStatus(1L,
                            subgroup.getGroupID(),
                            subgroup.getKey(),
                            true));

            Map<String, Object> map = new HashMap<>();
            map.put("date", ServerValue.TIMESTAMP);
            map.put("policyID", subgroup.getSubgroupPolicy().getPolicyID());
            map.put("questionID", subgroup.getSubgroupPolicy().getLatestProgressReportQuestionID());

            if (subgroup.getSubgroupPolicy().hasProgressReport()) {
                FirebaseHandler.getInstance().getSubgroupProgressReportRef()
                        .child(subgroup.getGroupID()).child(subgroup.getKey()).addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (EvsaRioApplication.getUser_2() == null) {
                                    return;
                                }
                                // The user already has reports, so only the newest one decides
                                // whether another report is written today.
                                if (dataSnapshot.hasChild(EvsaRioApplication.getUser_2().getUserID())) {
                                    final Query lastReportQuery = FirebaseHandler.getInstance().getSubgroupProgressReportRef()
                                            .child(subgroup.getGroupID()).child(subgroup.getKey()).child(EvsaRioApplication.getUser_2().getUserID()).limitToLast(1);
                                    // limitToLast(1) delivers the newest existing report to
                                    // onChildAdded. The listener removes itself on its first call,
                                    // so the report written below does not trigger it again.
                                    lastReportQuery.addChildEventListener(new ChildEventListenerAdapter() {
                                                @Override
                                                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                                                    lastReportQuery.removeEventListener(this);
                                                    // Both dates are formatted in the device's time
                                                    // zone. For example, a last report at 23:50
                                                    // yesterday and a current time of 00:10 give
                                                    // different strings, so a report is written; two
                                                    // times on the same day write nothing.
                                                    String dateOfPresentDay = new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis()));
                                                    HashMap<String, Object> map1 = (HashMap<String, Object>) dataSnapshot.getValue();
                                                    // The stored "date" is a time in milliseconds; here
                                                    // it is the server timestamp written by this method.
                                                    String dateOfLastProgressReport = new SimpleDateFormat("dd/MM/yyyy").format(new Date(Long.parseLong(map1.get("date").toString())));
                                                    if (!dateOfPresentDay.equals(dateOfLastProgressReport) && subgroup.getSubgroupPolicy() != null) {
                                                        Map<String, Object> map = new HashMap<>();
                                                        map.put("date", ServerValue.TIMESTAMP);
                                                        map.put("policyID", subgroup.getSubgroupPolicy().getPolicyID());
                                                        map.put("questionID", subgroup.getSubgroupPolicy().getLatestProgressReportQuestionID());

                                                        // push() on the root reference is used only to
                                                        // generate a unique key; the report is then written
                                                        // under group, subgroup and user.
                                                        String reportPushID = FirebaseHandler.getInstance().getSubgroupProgressReportRef().push().getKey();
                                                        FirebaseHandler.getInstance().getSubgroupProgressReportRef()
                                                                .child(subgroup.getGroupID())
                                                                .child(subgroup.getKey())
                                                                .child(EvsaRioApplication.getUser_2().getUserID())
                                                                .child(reportPushID)
                                                                .setValue(map);
                                                    }
                                                }
                                            });
                                } else {
                                    // No earlier report exists for this user, so the first one is
                                    // written if the subgroup has a policy.
                                    if (subgroup.getSubgroupPolicy() != null) {
                                        if (subgroup.hasPolicy()) {
                                            Map<String, Object> map = new HashMap<>();
                                            map.put("date", ServerValue.TIMESTAMP);
                                            map.put("policyID", subgroup.getSubgroupPolicy().getPolicyID());
                                            map.put("questionID", subgroup.getSubgroupPolicy().getLatestProgressReportQuestionID());

                                            String reportPushID = FirebaseHandler.getInstance().getSubgroupProgressReportRef().push().getKey();
                                            FirebaseHandler.getInstance().getSubgroupProgressReportRef()
                                                    .child(subgroup.getGroupID())
                                                    .child(subgroup.getKey())
                                                    .child(EvsaRioApplication.getUser_2().getUserID())
                                                    .child(reportPushID)
                                                    .setValue(map);
                                        }
                                    }

                                }

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Dwell gives a check-in title, or a prompt to choose a location when several fences fired,
     * and exit gives "Checked-Out".
     */
    private String getTransitionTitleString(int transition, boolean isTriggeredByMultipleEvents) {
        switch (transition) {
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                return isTriggeredByMultipleEvents ? "Select Check-in Location" : "Checked-In";
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                return "Checked-Out";
            default:
                return "unknown_geofence_transition";
        }
    }

    private String getTriggeringFencesNames(List<Geofence> geofence) {
        triggeringGeoFencesIds = new ArrayList<>();
        for (final Geofence geo : geofence) {
            triggeringGeoFencesIds.add(geo.getRequestId());
        }
        return TextUtils.join(", ", triggeringGeoFencesIds);
    }

    /**
     * Packs the fence, subgroup, user, transition and triggering coordinates for
     * GeofenceNotificationService. The event has to have a triggering location, because it is read
     * here without a null check.
     */
    private Intent makeIntentForFence(Geofence geof, GeofencingEvent geofencingEvent, String userId, SubGroup subgroup,
                                      int notifyID
    ) {
        Intent intent = new Intent(this, GeofenceNotificationService.class);
        intent.putExtra("subgroup_url", geof.getRequestId());
        intent.putExtra("subgroup", subgroup);
        intent.putExtra("user", userId);
        intent.putExtra("multipleTrigger", isMultipleTriggerOccured);
        intent.putExtra("transition", geofencingEvent.getGeofenceTransition());
        intent.putExtra("lat", geofencingEvent.getTriggeringLocation().getLatitude());
        intent.putExtra("lan", geofencingEvent.getTriggeringLocation().getLongitude());
        intent.putExtra("notificationID", notifyID);
        return intent;
    }


    public void stopService() {
        stopSelf();
    }


}
