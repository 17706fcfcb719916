/*
 * Keeps process-wide state in static fields for the rest of the app: the signed-in user (loaded
 * lazily from SharedPreferenceManager), the current group, subgroup, chat channel and status, a
 * per-member ModelforPuller map and subgroup member lists. onCreate records the instance and
 * application context, gives the context to HttpRequestHandler, starts a Google API client for
 * fused location, gets FirebaseObservers and turns on Firebase disk persistence. Once the client
 * connects with a location permission, lastLocation is seeded and then overwritten by low-power
 * updates. Static helpers check network, location providers and Bluetooth and request permissions;
 * getters return null until their setters or onCreate have run.
 */
package com.evsario;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.evsario.firebase.FirebaseObservers;
import com.evsario.httputils.HttpRequestHandler;
import com.evsario.models.Group;
import com.evsario.models.ModelforPuller;
import com.evsario.models.SubGroup;
import com.evsario.models.SubGroupBaseForPuller;
import com.evsario.models.User;
import com.evsario.models.geofencing.CurrentStatus;
import com.evsario.services.BroadcastReceiver.ConnectivityReceiver;
import com.evsario.ui.activities.HomeActivity;
import com.evsario.ui.fragments.ChatChannelSelectListTab;
import com.evsario.utils.Permissions;
import com.evsario.utils.SharedPreferenceManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EvsaRioApplication extends Application {

    private static final String TAG = EvsaRioApplication.class.getSimpleName();
    /**
     * Set in onCreate and returned by getInstance; null before the application object is created.
     */
    private static EvsaRioApplication mInstance;
    private static Context context;
    private static User applicationUser;
    private static Group currentGroup;
    private static SubGroup subGroupData;
    private static ChatChannelSelectListTab.ChannelItem channelItem;
    private static String token;
    private static BluetoothManager bluetoothManager;
    private static BluetoothAdapter bluetoothAdapter;
    private static CurrentStatus userStatus;
    public static FirebaseObservers firebaseObservers;
    public static boolean flag = true;
    /**
     * Written only from the location client callbacks and read by getLastLocation; stays null
     * until a fix is known.
     */
    private static Location lastLocation;
    private LocationRequest locationRequest;
    private GoogleApiClient googleApiClient;

    /**
     * Replaced wholesale by setUserModelData; the lookup helpers below read it.
     */
    public static HashMap<String, ModelforPuller> userModelData;

    /**
     * Scans every entry and uses each key as a regular expression that must match the whole
     * argument, so a key such as "u1" matches only "u1" while a key holding regex characters can
     * match other strings; returns null when nothing matches.
     */
    public static ModelforPuller getUserModelData(String selectedMemebr) {
        for (Map.Entry<String, ModelforPuller> entry : userModelData.entrySet()) {

            if (selectedMemebr.matches(entry.getKey()))
                return userModelData.get(entry.getKey());
        }
        return null;
    }

    /**
     * Collects the map's values without repeats, judged by equals, so {a→M1, b→M1, c→M2} gives
     * [M1, M2]; returns null, not an empty list, while the map is unset.
     */
    public static ArrayList<ModelforPuller> getAllUserModelData() {
        ArrayList<ModelforPuller> moderData = new ArrayList<>();
        if (userModelData != null) {
            for (Map.Entry<String, ModelforPuller> entry : userModelData.entrySet()) {
                if (!moderData.contains(userModelData.get(entry.getKey())))
                    moderData.add(userModelData.get(entry.getKey()));
            }
            return moderData;
        }
        return null;
    }

    /**
     * Adds a member model once if any of its subgroups has a key that, read as a regular
     * expression, matches the given subgroup key; models with no subgroup list are skipped, and an
     * unset map gives an empty list.
     */
    public static ArrayList<ModelforPuller> getAllModelData_CurrentGroup(String currectSubGroupKey) {
        ArrayList<ModelforPuller> moderData = new ArrayList<>();
        if (userModelData != null) {
            for (Map.Entry<String, ModelforPuller> entry : userModelData.entrySet()) {
                if (entry != null&& userModelData.get(entry.getKey()).getSubGroupList()!=null) {
                    for (SubGroupBaseForPuller details : userModelData.get(entry.getKey()).getSubGroupList()) {
                        if (details != null && currectSubGroupKey.matches(details.getKey())) {
                            if (!moderData.contains(userModelData.get(entry.getKey())))
                                moderData.add(userModelData.get(entry.getKey()));
                        }
                    }

                }
            }
        }
        return moderData;
    }

    public static void setUserModelData(HashMap<String, ModelforPuller> userModelData) {
        EvsaRioApplication.userModelData = userModelData;
    }


    /**
     * Subgroup key to member list, replaced wholesale by setSubGroupMemebers.
     */
    public static HashMap<String, ArrayList<String>> subGroupMemebers;

    /**
     * Compares keys ignoring case, so "GroupA" finds the entry stored under "groupa"; null when
     * the map is unset or no key matches.
     */
    public static ArrayList<String> getSubGroupMemebers(String selectedMemebr) {
        if (subGroupMemebers != null) {
            for (Map.Entry<String, ArrayList<String>> entry : subGroupMemebers.entrySet()) {
                if (selectedMemebr.equalsIgnoreCase(entry.getKey()))
                    return subGroupMemebers.get(entry.getKey());
            }
        }
        return null;
    }

    public static void setSubGroupMemebers(HashMap<String, ArrayList<String>> subGroupMemebers) {
        EvsaRioApplication.subGroupMemebers = subGroupMemebers;
    }

    public static boolean checkConectivity(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // False when there is no active network as well as when it is present but not connected.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The first call loads the user from shared preferences and caches it; after setUser(null) the
     * next call loads it again.
     */
    public static User getUser_2() {
        if (applicationUser == null) {
            applicationUser = SharedPreferenceManager.getInstance().retrieve();
        }
        return applicationUser;
    }

    public static void setUser(User user) {
        applicationUser = user;
    }

    public static void setApplicationGroup(Group group) {
        currentGroup = group;
    }

    public static Group getCurrentGroup() {
        return currentGroup;
    }

    public static CurrentStatus getUserStatus() {
        return userStatus;
    }

    public static void setUserStatus(CurrentStatus userStatus) {
        EvsaRioApplication.userStatus = userStatus;
    }

    public static SubGroup getCurrectSubGroupData() {
        return subGroupData;
    }

    public static void setCurrentSubGroupData(SubGroup subGroupData1) {
        subGroupData = subGroupData1;
    }

    public static ChatChannelSelectListTab.ChannelItem getCurrentChannel() {
        return channelItem;
    }

    public static void setCurrentChannel(ChatChannelSelectListTab.ChannelItem channel) {
        channelItem = channel;
    }

    public static Location getLastLocation() {
        return lastLocation;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // Must be assigned before buildGoogleApiClient, which builds the client from this static
        // context.
        context = getApplicationContext();
        HttpRequestHandler.setAndroidContext(this);
        buildGoogleApiClient();
        firebaseObservers = FirebaseObservers.getInstance();
        // Enables Firebase's local disk cache so database data is kept across restarts and while
        // offline.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
    }

    public static synchronized EvsaRioApplication getInstance() {
        return mInstance;
    }

    /**
     * Only one listener is held, in a static field of ConnectivityReceiver; each call replaces the
     * previous one.
     */
    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here so that classes in secondary dex files can be loaded before onCreate
        // runs.
        MultiDex.install(this);
    }

    private synchronized void buildGoogleApiClient() {

        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        // Either permission is enough; getLastLocation may still return null when
                        // the device has no cached fix.
                        if (ActivityCompat.checkSelfPermission(EvsaRioApplication.getInstance(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(EvsaRioApplication.getInstance(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                            startLocationUpdates();
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {

                    }
                })
                .addApi(LocationServices.API).build();
        // Connection is asynchronous; onConnected runs later, so lastLocation is still unset right
        // after onCreate.
        googleApiClient.connect();
    }

    private void startLocationUpdates() {
        // Checked again because requestLocationUpdates needs a granted location permission.
        if (ActivityCompat.checkSelfPermission(EvsaRioApplication.getInstance(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            createLocationRequest();
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Each update overwrites the previous fix; nothing keeps a history.
                    lastLocation = location;
                }
            });
        }
    }

    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        // Values are in milliseconds: an update about every 60 s, and never more often than every
        // 30 s even when other apps request fixes.
        locationRequest.setInterval(60000);
        locationRequest.setFastestInterval(30000);
        // Low-power priority asks for coarse fixes without forcing GPS.
        locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
    }

    public static boolean isLocationEnable(Activity activity) {
        Context myContext;
        if (activity == null) {
            // With no activity the application context is used, which is enough for the provider
            // check and the toast.
            myContext = EvsaRioApplication.context;
        } else {
            myContext = activity;
        }
        LocationManager lm = (LocationManager) myContext.getSystemService(myContext.LOCATION_SERVICE);

        // Both the GPS and the network providers must be on; if either is off the dialog is shown
        // when an activity was given, and false is returned at once, without waiting for the user.
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Toast.makeText(myContext, "Location Enable", Toast.LENGTH_SHORT).show();

            return true;
        } else {
            // A dialog needs an activity window, so with only the application context nothing is
            // shown.
            if (activity == null) {
                return false;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
            builder.setTitle("Location Services Not Active");
            builder.setMessage("Please enable Location Services and GPS");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    // Opens the system location settings; the outcome is not observed, so callers
                    // must check again when the user comes back.
                    Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    myContext.startActivity(myIntent);

                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                    paramDialogInterface.dismiss();
                }
            });
            Dialog alertDialog = builder.create();
            // A touch outside the dialog does not dismiss it; only the buttons or the back key
            // close it.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
            return false;
        }
    }

    public static void isBlueToothEnabled(HomeActivity homeActivity) {
        bluetoothManager = (BluetoothManager) homeActivity.getSystemService(Context.BLUETOOTH_SERVICE);
        // On versions below API 18 the adapter is not read here, so the static field keeps
        // whatever it held before, initially null, and the enable request is then started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }

        // Ensures Bluetooth is available on the device and it is enabled. If not,
        // displays a dialog requesting user permission to enable Bluetooth.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Started with startActivity, not for a result, so this method does not learn whether
            // the user turned Bluetooth on.
            homeActivity.startActivity(enableBtIntent);
        }
    }

    /**
     * Asks for six permissions covering location, phone state, camera and storage in one call,
     * passing 400 as the request code.
     */
    public static void isAllowedAllPemissions(Activity homeActivity) {
        Permissions permissions = new Permissions(homeActivity);
        permissions.checkPermissions(new String[] {  android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 400);
    }

}
