/*
 * Runs as a started background service that turns the signed-in user's group memberships into
 * beacon-based check-ins. On start, checkLogin restores the stored user, and requestBeacons walks
 * Firebase group and subgroup memberships, reporting each pair as "groupID:subGroupID". For each
 * pair, a child listener on the group's subgroup-policies node tracks the hasPolicy and policyID
 * flags. When a loaded policy is beacon-based, startSubgroupPolicyListener rebinds the AltBeacon
 * BeaconManager, which calls onBeaconServiceConnect to monitor the region. Region entry and exit
 * then post a notification and mark attendance through SubGroupService. The maps and the beacon
 * list are shared by these callbacks, and the listener maps ensure each Firebase listener is added
 * once and removed later.
 */
package com.evsario.services.beaconservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.beacon.SelectedBeacon;
import com.evsario.firebase.ChildEventListenerAdapter;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.models.User;
import com.evsario.models.navdrawer.SubGroup;
import com.evsario.models.navdrawer.SubgroupPolicy;
import com.evsario.services.core.GoogleApiService;
import com.evsario.services.geofence.GeofenceFireBase;
import com.evsario.services.group.SubGroupService;
import com.evsario.services.listeners.ServiceError;
import com.evsario.services.listeners.ServiceListener;
import com.evsario.ui.activities.LoginActivity;
import com.evsario.utils.SharedPreferenceManager;
import com.google.android.gms.location.Geofence;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;

/**
 * Implementing BeaconConsumer lets beaconManager.bind(this) call back into onBeaconServiceConnect
 * once the library's scanning service is ready, and unbind(this) ends that connection.
 */
public class BeaconService extends Service implements BeaconConsumer {
    private static final String TAG = "BeaconService";
    /**
     * Set in the constructor, so getInstance returns the most recently created service, or null
     * before Android has created one. It is used as the Context for notifications and for
     * rebinding.
     */
    private static BeaconService ourInstance;
    private static final String PREFERNCES_KEY_FOR_EXIT_for_beacon ="isExit_beacon";
    private BeaconManager beaconManager ;
    /**
     * Keyed by subGroup.getSubGroupUrl(), it collects the subgroups whose loaded policy reported
     * isBeaconBased().
     */
    private Map<String, SubGroup> subGroupWithBeaconMap;
    /**
     * Cleared before each add in startSubgroupPolicyListener, so from this class it holds at most
     * one beacon: the one from the latest beacon-based policy delivery.
     */
    private ArrayList<SelectedBeacon> mBeaconsList;
    /**
     * Public and created in onCreate, so other classes holding getInstance() can reach it.
     */
    public    HashMap<String, Object> checkinRecordMap;
    public    HashMap<String, Object> locationMap;

    /**
     * Keyed by getSubGroupUrl() + "/" + policyID. An existing entry makes
     * startSubgroupPolicyListener return early, so one policy listener exists per subgroup and
     * policy pair.
     */
    private Map<String, ValueEventListener> policyListenerMap;
    /**
     * The policy child listeners look up this cache with groupID + "/" + key, so a SubGroup and
     * its previous hasPolicy flag survive between child events. That flag drives the start, swap
     * and stop decisions.
     */
    private Map<String, SubGroup> subGroupMap;
    /**
     * Keyed by the "groupID:subGroupID" string from requestBeacons. Each value listens on that
     * group's subgroup-policies node, which is why onDestroy splits the key on ":" to find the
     * node again.
     */
    private Map<String, ChildEventListener> subgroupPoliciesChildListenerMap;

    /**
     * Written on region entry from the user status's subgroup ID, before the new check-in is
     * marked.
     */
    private String lastCheckin = null;
    /**
     * Doubles as the read loop variable in createFile and then as the full text read from the log
     * file. It stays null if the file could not be opened.
     */
    String line = null;


    /**
     * Android creates the service through this constructor, and publishing the instance here makes
     * getInstance usable before onCreate runs.
     */
    public BeaconService() {
        ourInstance = this;
    }



    public static BeaconService getInstance() {
        return ourInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        subGroupMap = new HashMap<>();
        subGroupWithBeaconMap=new HashMap<>();
        policyListenerMap=new HashMap<>();
        subgroupPoliciesChildListenerMap=new HashMap<>();
        mBeaconsList=new ArrayList<>();
        checkinRecordMap=new HashMap<>();

        locationMap=new HashMap<>();
        // getInstanceForApplication gives the application-wide manager, so bind and unbind calls
        // from this service act on one shared instance.
        beaconManager = BeaconManager.getInstanceForApplication(this);
        createFile();
    }

    final String fileName= "beaconLog.txt";
    /**
     * External storage root plus "/Esox/"; createFile reads from, and writeToFile appends to,
     * fileName inside this folder.
     */
    final String path=Environment.getExternalStorageDirectory().getAbsolutePath() + "/Esox/";
    /**
     * Reads the whole log file line by line and appends the platform line separator after each
     * line. When the file is absent, the FileNotFoundException is logged and nothing else happens.
     */
    private void createFile() {
        StringBuilder text = new StringBuilder();
        try {
            File readFile = new File(path + fileName);

            BufferedReader br;

            InputStream is;
            InputStreamReader isr;
            is = new FileInputStream(readFile);
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);

            // The loop assigns the field itself, so line is null when the loop ends until the
            // joined text replaces it below.
            while ((line = br.readLine()) != null) {
                text.append(line + System.getProperty("line.separator"));
            }
            is.close();
            line=text.toString();
            br.close();


        } catch (FileNotFoundException e) {
            Log.d(TAG,e.getMessage());

        } catch (IOException e) {
            Log.d(TAG,e.getMessage());

        }
    }
    BufferedWriter bw = null;
    FileWriter fw = null;
    /**
     * Appends one message plus a line separator to the log. mkdir creates only the final folder
     * and returns false when it already exists. The second constructor argument true opens the
     * stream in append mode, so earlier entries are kept.
     */
    private void  writeToFile(String message) {
        try {
            File dir = new File(path);
            boolean dirStatus=dir.mkdir();
            File file = new File(path + fileName);

            boolean fileStatus;
            // createNewFile runs only for a missing file; an existing log is reused.
            if (!file.exists()) {
                fileStatus=file.createNewFile();
            }

            FileOutputStream fos = new FileOutputStream(file,true);

            fos.write((message+ System.getProperty("line.separator")).getBytes());

        } catch (FileNotFoundException e) {
            Log.d(TAG,e.getMessage());
        } catch (IOException e) {
            Log.d(TAG,e.getMessage());
        }
    }


    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started, never bound; onStartCommand is its
        // entry point.
        return null;
    }

    @Override
    public void onDestroy() {
        // Each key is "groupID:subGroupID", and index 0 of the split is the group node the
        // listener was added to in checkLogin. For example, "g1:s1" detaches from
        // subgroup-policies/g1. Unbinding afterwards stops the region callbacks.
        super.onDestroy();
        for (Map.Entry<String, ChildEventListener> entry : subgroupPoliciesChildListenerMap.entrySet()) {
            FirebaseHandler.getInstance().getSubgroupPoliciesRef().child(entry.getKey().split(":")[0]).removeEventListener(entry.getValue());
        }
        subgroupPoliciesChildListenerMap.clear();
        beaconManager.unbind(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs on every start command. START_STICKY makes the system recreate the service after it
        // is killed, which runs checkLogin again, so the listener maps must tolerate repeated
        // registration.
        checkLogin();
        return START_STICKY;
    }


    @Override
    public void onStart(Intent intent, int startId) {

    }

    @Override
    public void onBeaconServiceConnect() {
        Log.d(TAG, "onBeaconServiceConnect: Monitioring started");
        final ArrayList<Region> regionArrayList=new ArrayList<>();
        for(SelectedBeacon beacon:mBeaconsList) {
            Region region =new Region(beacon.getBeaconName(),Identifier.parse(beacon.getBeaconUUID()),Identifier.fromInt(beacon.getBeaconMajor()),Identifier.fromInt(beacon.getBeaconMinor()));
            regionArrayList.add(region);
        }


        for(Region region:regionArrayList)
        {
            Log.d(TAG, "onBeaconServiceConnect: initilizing "+region.getUniqueId());
            // A RemoteException for one region is printed and the loop continues with the next
            // region.
            try {
                beaconManager.startMonitoringBeaconsInRegion(region);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
        // Every policy delivery rebinds and re-enters this method. Clearing the old notifiers
        // first ensures each transition is reported once, not once per earlier bind.
        beaconManager.removeAllMonitorNotifiers();
        beaconManager.addMonitorNotifier(new MonitorNotifier() {
            @Override
            public void didEnterRegion(Region region) {
                long timeStampInMilliseconds = System.currentTimeMillis();

                SimpleDateFormat simpleDate =  new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");


                String formattedDate= simpleDate.format(new Date(timeStampInMilliseconds));
                // The unique ID must contain ":" or index 1 throws. Region names built in
                // startSubgroupPolicyListener always have the form group + ":" + key.
                String[] uniqueIdArray = region.getUniqueId().split(":");
                String groupID = uniqueIdArray[0];
                String subGroupID = uniqueIdArray[1];
                String uuid = String.valueOf(region.getId1());
                // Reads the user status before showEnterNotification marks the new attendance, so
                // it holds the subgroup the user was in beforehand.
                lastCheckin = EvsaRioApplication.getUserStatus().getSubGroupID();
                String groupId = EvsaRioApplication.getUserStatus().getGroupID();
                String _uniqueId = region.getUniqueId();
                String[] _uniqueIdArray = _uniqueId.split(":");
                String _groupID = _uniqueIdArray[0];
                String _subGroupID = _uniqueIdArray[1];

                // Entry checks in (type 1, source type 3) with a notification.
                showEnterNotification(region);

            }

            @Override
            public void didExitRegion(Region region) {
                long timeStampInMilliseconds = System.currentTimeMillis();
                SimpleDateFormat simpleDate =  new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
                String formattedDate= simpleDate.format(new Date(timeStampInMilliseconds));
                Log.d(TAG, "didExitRegion: Exit");
                String[] uniqueIdArray = region.getUniqueId().split(":");
                String groupID = uniqueIdArray[0];
                // Index 1 of the split is the subgroup part of the region name, whatever the
                // variable is called.
                String _groupID = uniqueIdArray[1];
                String uuid=String.valueOf(region.getId1());

                // Exit checks out (type 2, the same source type 3 as entry) with a notification.
                showNotificationforExit(region);

            }

            @Override
            public void didDetermineStateForRegion(int i, Region region) {

            }
        });
    }
    /**
     * Reads the user's current check-in node once and passes the snapshot to the listener. A
     * cancelled read is swallowed, so the listener hears neither success nor error.
     */
    private void getCurrentCheckin(final ServiceListener<DataSnapshot> serviceListener){
        FirebaseHandler.getInstance().getSubgroupCheckInCurrentByUserRef().child(EvsaRioApplication.getUser_2().getUserID()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
               serviceListener.success(dataSnapshot);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
    /**
     * Builds a SubGroup using subgroupId for both constructor arguments and calls markAttendance.
     * It then reports success with an empty string as soon as that call returns, whatever the
     * outcome of the write.
     */
    private void onEnterProcess(String groupId, String subgroupId, ServiceListener<String> serviceListener) {
        String userId = EvsaRioApplication.getUser_2().getUserID();
        SubGroup subGroup = new SubGroup(subgroupId, subgroupId);
        SubGroupService.markAttendance(userId, groupId, subgroupId, null, 1, 3, subGroup);
        serviceListener.success("");
    }

    /**
     * Mirrors onEnterProcess with type 2, so an exit records a check-out for the same subgroup
     * under the same source type.
     */
    private void onCheckOutProcess(String groupId, String subgroupId, ServiceListener<String> serviceListener) {
        String userId = EvsaRioApplication.getUser_2().getUserID();
        SubGroup subGroup = new SubGroup(subgroupId, subgroupId);
        SubGroupService.markAttendance(userId, groupId, subgroupId, null, 2, 3, subGroup);
        serviceListener.success("");    }
    /**
     * Without a stored user or FirebaseAuth instance the service stops at once. Otherwise the user
     * is set on the application before requestBeacons runs, since requestBeacons and later
     * callbacks read EvsaRioApplication.getUser_2().
     */
    private void checkLogin() {

        final User user = SharedPreferenceManager.getInstance().retrieve();
        final FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        if (user == null || firebaseAuth == null) {
            stopSelf();
        } else {
            FirebaseHandler.getInstance().skipAuthentication(firebaseAuth);
            EvsaRioApplication.setUser(user);
            Log.d(TAG, "checkLogin: ");
            // Called once for each subgroup membership found, including memberships added later,
            // so this body can run many times for different pairs.
            requestBeacons(new ServiceListener<String>() {
                @Override
                public void success(String string) {
                    // string has the form "<groupID>:<subGroupID>"
                    String[] arr= string.split(":");
                    final String groupID=arr[0];
                    final String subGroupID=arr[1];
                    // A repeated start command reports the same pairs again. Removing the earlier
                    // listener for that key first keeps one child listener per pair instead of
                    // stacking duplicates.
                    ChildEventListener previousListener = subgroupPoliciesChildListenerMap.remove(string);
                    if (previousListener != null) {
                        FirebaseHandler.getInstance().getSubgroupPoliciesRef().child(groupID).removeEventListener(previousListener);
                    }
                    // The listener covers the whole group's policies node, so it fires for every
                    // subgroup in the group. onChildAdded filters on subGroupID, while
                    // onChildChanged handles any child key.
                    ChildEventListener policiesChildListener = FirebaseHandler.getInstance().getSubgroupPoliciesRef().child(groupID).addChildEventListener(new ChildEventListener() {
                        @Override
                        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                            if(dataSnapshot!=null) {

                                String key = dataSnapshot.getKey();
                                // String.matches treats subGroupID as a regular expression that
                                // must cover the whole key. For IDs without regex characters this
                                // is an exact comparison.
                                if (key.matches(subGroupID)) {
                                    if (dataSnapshot.getValue() != null) {
                                        Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();
                                        boolean hasPolicy = false;
                                        // A missing hasPolicy flag counts as false and leads to
                                        // the no-policy branch.
                                        if (map.get("hasPolicy") != null) {
                                            hasPolicy = (Boolean) map.get("hasPolicy");
                                        }
                                        SubGroup subGroup = subGroupMap.get(groupID + "/" + key);
                                        if (subGroup == null) {
                                            subGroup = new SubGroup(key, key, groupID);
                                            subGroupMap.put(subGroup.getSubGroupUrl(), subGroup);
                                        }
                                        // Compares the old and new flag. false→true starts a
                                        // policy listener, true→true with a new policyID swaps
                                        // listeners, and true→false stops. For example, a stored
                                        // policy "p1" with snapshot policyID "p2" removes p1's
                                        // listener and starts one for p2.
                                        boolean prevHasPolicy = subGroup.hasPolicy();
                                        subGroup.setHasPolicy(hasPolicy);
                                        if (subGroup.hasPolicy()) {
                                            String entityId = (String) map.get("policyID");
                                            if (!prevHasPolicy) {
                                                startSubgroupPolicyListener(subGroup, entityId);
                                            } else {
                                                // No swap happens while the previous policy has not
                                                // loaded yet, because getSubgroupPolicy() is still
                                                // null then.
                                                if (subGroup.getSubgroupPolicy() != null && !subGroup.getSubgroupPolicy().getPolicyID().equals(entityId)) {
                                                    removePolicyListener(subGroup, subGroup.getSubgroupPolicy().getPolicyID());
                                                    startSubgroupPolicyListener(subGroup, entityId);
                                                }
                                            }
                                        } else {
                                            if (subGroup.getSubgroupPolicy() != null) {
                                                // This path also unbinds the beacon manager and
                                                // stops the whole service, not just this subgroup's
                                                // listener.
                                                stopAndRemovePolicyListener(subGroup, subGroup.getSubgroupPolicy().getPolicyID());
                                            }
                                        }
                                    }
                                } }
                        }

                        @Override
                        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                            // Repeats the onChildAdded logic without the subGroupID filter, so any
                            // changed subgroup in the group updates or creates its own subGroupMap
                            // entry.
                            if(dataSnapshot!=null){
                                Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();
                                String key =dataSnapshot.getKey();
                                if (map != null) {
                                    Map<String, Object> map1 = (Map<String, Object>) dataSnapshot.getValue();
                                    boolean hasPolicy = false;
                                    if (map1.get("hasPolicy") != null) {
                                        hasPolicy = (Boolean) map1.get("hasPolicy");
                                    }

                                    SubGroup subGroup = subGroupMap.get(groupID+"/"+key);
                                    if (subGroup == null) {
                                        subGroup = new SubGroup(key, key, groupID);
                                        subGroupMap.put(subGroup.getSubGroupUrl(), subGroup);
                                    }
                                    boolean prevHasPolicy = subGroup.hasPolicy();
                                    subGroup.setHasPolicy(hasPolicy);
                                    if (subGroup.hasPolicy()) {
                                        String entityId = (String) map1.get("policyID");
                                        if (!prevHasPolicy) {
                                            startSubgroupPolicyListener(subGroup, entityId);
                                        } else {
                                            if (subGroup.getSubgroupPolicy() != null && !subGroup.getSubgroupPolicy().getPolicyID().equals(entityId)) {
                                                removePolicyListener(subGroup, subGroup.getSubgroupPolicy().getPolicyID());
                                                startSubgroupPolicyListener(subGroup, entityId);

                                            }
                                        }
                                    } else {
                                        if (subGroup.getSubgroupPolicy() != null) {
                                            // Removing a policy while the user is checked in with
                                            // source type 3, the type used by beacon entry, first
                                            // records a check-out (type 2). The listener is
                                            // stopped only after that.
                                            if (EvsaRioApplication.getUserStatus().isCheckedIn() == true && EvsaRioApplication.getUserStatus().getSourceType() == 3) {
                                                SubGroup _subGroup = new SubGroup(key, key);
                                                SubGroupService.markAttendance(EvsaRioApplication.getUser_2().getUserID(), groupID, key, null, 2, 3, _subGroup);
                                            }
                                            stopAndRemovePolicyListener(subGroup, subGroup.getSubgroupPolicy().getPolicyID());

                                        }
                                    }
                                }
                            }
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
                    subgroupPoliciesChildListenerMap.put(string, policiesChildListener);
                }

                @Override
                public void error(ServiceError e) {

                }
            });
        }
    }




    /**
     * Posts the check-in notification and then marks attendance. For region "g1:s1" the text reads
     * "Checked In to g1-s1 with UUID " followed by the region's first identifier.
     */
    public void showEnterNotification(Region region) {
                String[] uniqueIdArray = region.getUniqueId().split(":");
                String groupID = uniqueIdArray[0];
                String subGroupID = uniqueIdArray[1];
                String message = "";
                String[] uniqueIdArray1 = region.getUniqueId().split(":");
                String groupId = uniqueIdArray1[0];
                String subgroupId = uniqueIdArray1[1];
        message = "Checked In to " + groupId + "-" + subgroupId  + " with UUID " + region.getId1();
                Intent intent1 = new Intent(this, LoginActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for
                // this intent, so only the latest notification's tap action stays valid.
                PendingIntent pendingIntent = PendingIntent.getActivity(ourInstance, 0, intent1, PendingIntent.FLAG_CANCEL_CURRENT);
                int transitionType = Geofence.GEOFENCE_TRANSITION_ENTER;
                // setWhen is called twice and the later call wins, so the notification shows the
                // current time. The fixed notification ID 1 makes this notification and the exit
                // one replace each other.
                Notification notification = new NotificationCompat.Builder(ourInstance).setSmallIcon(R.drawable.beaconimage).setTicker("Entered Transition").setWhen(0).setAutoCancel(true).setWhen(System.currentTimeMillis()).setContentTitle(getTransitionTitleString(transitionType)).setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setContentIntent(pendingIntent).setSound(RingtoneManager.getDefaultUri(2)).setSmallIcon(R.drawable.beaconimage).setLargeIcon(BitmapFactory.decodeResource(ourInstance.getResources(), R.drawable.beaconimage)).setContentText(message).build();
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1, notification);
        /*CHECKIN REALLY OCCURS*/
        onEnterProcess(groupID, subGroupID, new ServiceListener<String>() {
            @Override
            public void success(String s) {

            }

            @Override
            public void error(ServiceError serviceError) {

            }
        });

    }

    /**
     * Builds the exit notification like the entry one but leaves setWhen(0). It reuses ID 1, so it
     * replaces the check-in notice before onCheckOutProcess records the exit.
     */
    public void showNotificationforExit(Region region) {
        String[] uniqueIdArray1 = region.getUniqueId().split(":");
        String groupId = uniqueIdArray1[0];
        String subgroupId = uniqueIdArray1[1];
        String message = "Checked Out from " + groupId + "-" + subgroupId  + " with UUID " + region.getId1();
        Intent intent1 = new Intent(this, LoginActivity.class);
        intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(ourInstance, 0, intent1, PendingIntent.FLAG_CANCEL_CURRENT);
        int transitionType = Geofence.GEOFENCE_TRANSITION_EXIT;
        Notification notification = new NotificationCompat.Builder(ourInstance).setSmallIcon(R.drawable.beaconimage).setTicker("Exited Transition").setWhen(0).setAutoCancel(true).setContentTitle(getTransitionTitleString(transitionType)).setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setContentIntent(pendingIntent).setSound(RingtoneManager.getDefaultUri(2)).setLargeIcon(BitmapFactory.decodeResource(ourInstance.getResources(), R.drawable.beaconimage)).setContentText(message).build();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1, notification);
        /*CHECKOUT REALLY OCCURS*/

        onCheckOutProcess(groupId, subgroupId, new ServiceListener<String>() {
            @Override
            public void success(String s) {

            }

            @Override
            public void error(ServiceError serviceError) {

            }
        });

    }


    /**
     * Builds one attendance record and push()es it under check-in records group/subgroup/user, so
     * each call adds a new child with a generated key. A null locationId is stored as "other", and
     * a null last location from GoogleApiService would throw before anything is written.
     */
    private void updateNodeforCheckinorOut(final String userId, String groupId, String subGroupID, String locationId, int type, int sourceType) {
        Location location = GoogleApiService.getInstance().getmLastLocation();
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        long timestamp = System.currentTimeMillis();
        String message = "";
        if(locationId == null){
            locationId = "other";
        }
        Map<String, Object> map = new HashMap<>();
        map.put("identified-location-id", locationId);
        message = GeofenceFireBase.getAttendanceMessage(type);
        map.put("message", message);
        map.put("source-device-type", 3);
        map.put("source-type", sourceType);
        map.put("subgroup-url", groupId + "/" + subGroupID);
        // Takes a fresh clock reading here; the local timestamp above is not what gets stored.
        map.put("timestamp", System.currentTimeMillis());
        map.put("type", GeofenceFireBase.getTypeInOut(type));

        Map<String, Object> map1 = new HashMap<>();
        map1.put("lat", latitude);
        map1.put("lon", longitude);

        map.put("location", map1);

        FirebaseHandler.getInstance().getSubgroupCheckInRecordsRef().child(groupId).child(subGroupID).child(userId).push().setValue(map);
    }


    /**
     * Uses the current time cast to int as the notification ID, so successive calls usually get
     * different IDs and the notices stack instead of replacing each other.
     */
    private void showNotification(Region region, String transitionMessage, int transitionType) {
        String[] uniqueIdArray = region.getUniqueId().split(":");
        String groupId = uniqueIdArray[0];
        String subgroupId = uniqueIdArray[1];
        String message = "";


        message = transitionMessage+" OCCURED " + groupId + "-" + subgroupId  + " with UUID " + region.getId1();

        Intent intent1 = new Intent(this, LoginActivity.class);
        intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(ourInstance, 0, intent1, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification n  = new NotificationCompat.Builder(ourInstance)
                .setSmallIcon(R.drawable.beaconimage)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(getTransitionTitleString(transitionType))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setLargeIcon(BitmapFactory.decodeResource(ourInstance.getResources(),
                        R.drawable.beaconimage))
                .setContentText(message).build();

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationManager.notify((int) System.currentTimeMillis(), n);


    }
    /**
     * Same builder as showNotification, but the text uses plain group and subgroup IDs, for
     * example "<message> OCCURED g1 - s1", with no region UUID.
     */
    private void showmanualExitNotification(String groupId, String subgroupId, String transitionMessage, int transitionType) {
        String message = "";


        message = transitionMessage+" OCCURED " + groupId + " - " + subgroupId;

        Intent intent1 = new Intent(this, LoginActivity.class);
        intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(ourInstance, 0, intent1, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification n  = new NotificationCompat.Builder(ourInstance)
                .setSmallIcon(R.drawable.beaconimage)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(getTransitionTitleString(transitionType))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setLargeIcon(BitmapFactory.decodeResource(ourInstance.getResources(),
                        R.drawable.beaconimage))
                .setContentText(message).build();

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationManager.notify((int) System.currentTimeMillis(), n);


    }

    /**
     * ENTER maps to "Checked-in" and EXIT to "Checked-Out". Any other transition code falls
     * through to "Checked-in".
     */
    private String getTransitionTitleString(int transitionType) {
       if(transitionType == Geofence.GEOFENCE_TRANSITION_ENTER) {
           return "Checked-in";
        } else if(transitionType == Geofence.GEOFENCE_TRANSITION_EXIT) {
            return "Checked-Out";
        }
        return "Checked-in";
    }

    /**
     * Nests two child listeners. Group memberships, ordered by membership-type from 0.0 upward,
     * yield group keys, and each group key opens a listener on that user's subgroup memberships.
     * Existing children are reported first, then new ones, each as "groupKey:subGroupKey".
     */
    private void requestBeacons(final ServiceListener<String> serviceListener){
        final User user = EvsaRioApplication.getUser_2();
        FirebaseHandler.getInstance().getUserGroupMembershipRef().child(EvsaRioApplication.getUser_2().getUserID()).orderByChild("membership-type").startAt(0.0D).addChildEventListener(new ChildEventListenerAdapter(){
                         @Override
                         public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                             final String groupKey = dataSnapshot.getKey();
                             FirebaseHandler.getInstance().getUserSubGroupMembershipRef().child(user.getUserID()).child(groupKey).addChildEventListener(new ChildEventListenerAdapter(){
                                 @Override
                                 public void onChildAdded(DataSnapshot dataSnapshot1, String s1) {
                                     String subGroupKey = dataSnapshot1.getKey();
                                     String str = groupKey+":"+subGroupKey;
                                     serviceListener.success(str);
                                 }
                             });
                         }

                         @Override
                         public void onChildRemoved(DataSnapshot dataSnapshot) {

                         }
                     });
    }
    /**
     * Listens for one subgroup policy. Each delivery stores the policy, and a beacon-based policy
     * replaces the beacon list and restarts beacon binding. Example: beacon map uuid U, major
     * "12", minor "3" for subgroup s1 in g1 gives a SelectedBeacon U, "g1:s1", 12, 3.
     */
    private void startSubgroupPolicyListener(final SubGroup subGroup, String policyID) {
        ValueEventListener valueEventListener = policyListenerMap.get(subGroup.getSubGroupUrl()+"/"+policyID);
        // An existing listener for this url and policy pair ends the call, so repeated child
        // events cannot register the same policy twice.
        if(valueEventListener != null){
            return;
        }
        valueEventListener = SubGroupService.getSubGroupPolicy(subGroup.getGroupID(), subGroup.getKey(), policyID, new ServiceListener<SubgroupPolicy>() {
            @Override
            public void success(SubgroupPolicy subgroupPolicy) {
                subGroup.setSubgroupPolicy(subgroupPolicy);
                if (subGroup.getSubgroupPolicy().isBeaconBased()) {
                    subGroupWithBeaconMap.put(subGroup.getSubGroupUrl(), subGroup);
                    mBeaconsList.clear();
                    // the region name "<groupID>:<subGroupID>" is split again on enter/exit
                    mBeaconsList.add(new SelectedBeacon(String.valueOf(subgroupPolicy.getBeacon().get("uuid")), subGroup.getGroupID()+":"+subGroup.getKey(), Integer.valueOf(String.valueOf(subgroupPolicy.getBeacon().get("major"))), Integer.valueOf(String.valueOf(subgroupPolicy.getBeacon().get("minor")))));
                   // Unbinding before bind restarts the consumer connection, so
                   // onBeaconServiceConnect runs again with the new mBeaconsList.
                   beaconManager.unbind(BeaconService.this);
                   beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));
                   beaconManager.bind(BeaconService.getInstance());
                }
            }

            @Override
            public void error(ServiceError serviceError) {

            }
        });
        // Stored after registration so the early return at the top catches later calls for the
        // same pair.
        policyListenerMap.put(subGroup.getSubGroupUrl()+"/"+policyID, valueEventListener);
    }
    /**
     * Detaches the stored listener from the policies node at group/policyID and clears the
     * subgroup's policy. The service keeps running so a replacement listener can start.
     */
    private void removePolicyListener(SubGroup subGroup, String policyID){
        ValueEventListener valueEventListener = policyListenerMap.remove(subGroup.getSubGroupUrl()+"/"+policyID);
        subGroup.setSubgroupPolicy(null);
        if(valueEventListener != null) {
            FirebaseHandler.getInstance().getPoliciesRef().child(subGroup.getGroupID()).child(policyID).removeEventListener(valueEventListener);
        }
    }
    /**
     * Does what removePolicyListener does, then unbinds the beacon manager and calls stopSelf.
     * That ends the service, and onDestroy then removes the child listeners.
     */
    private void stopAndRemovePolicyListener(SubGroup subGroup, String policyID){
        ValueEventListener valueEventListener = policyListenerMap.remove(subGroup.getSubGroupUrl()+"/"+policyID);
        subGroup.setSubgroupPolicy(null);
        if(valueEventListener != null) {
            FirebaseHandler.getInstance().getPoliciesRef().child(subGroup.getGroupID()).child(policyID).removeEventListener(valueEventListener);
            }
            beaconManager.unbind(this);
            stopSelf();
    }


    /**
     * Returns the field itself, so changes made by a caller affect what the next
     * onBeaconServiceConnect monitors.
     */
    public ArrayList<SelectedBeacon> getmBeaconsList() {
        return mBeaconsList;
    }

    /**
     * Keys are the strings stored under getSubGroupUrl() by the policy listeners; an absent key
     * returns null.
     */
    public SubGroup getSubGroup(String subGroupId) {
        return subGroupMap.get(subGroupId);
    }
    /**
     * Lets classes holding getInstance() end the service; onDestroy then detaches the child
     * listeners and unbinds.
     */
    public void stopService(){
        stopSelf();
    }



}
