/*
 * Connects a GoogleApiClient to the location API and registers the fence list held by
 * GeofenceFireBase with Play services. Transitions are then delivered to
 * GeofenceTransitionsIntentService through one cached PendingIntent. The constructor starts the
 * connection, and onConnected registers the fences once it completes. registerFences can be called
 * again later, but it returns without doing anything until the client is connected, the list is
 * non-empty and fine location permission is granted.
 */
package com.evsario.services.geofence;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

public class Geofencing implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private final static String TAG = "Geofencing";
    private GoogleApiClient mGoogleApiClient;
    private final Context mContext;
    private PendingIntent mGeofencePendingIntent;

    /**
     * The connection completes asynchronously, so the fences cannot be registered here;
     * registration happens in onConnected.
     */
    Geofencing(Context context) {
        mContext = context;
        buildGoogleApiClient();
    }

    /**
     * The status returned by Play services is only logged, and exceptions are printed and
     * swallowed, so a failed registration leaves no other trace.
     */
    public void registerFences() {
        if (!mGoogleApiClient.isConnected()) {
            return;
        }
        if (GeofenceFireBase.getInstance().getGeofenceList().isEmpty()) {
            return;
        }
        try {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            LocationServices.GeofencingApi.addGeofences(
                    mGoogleApiClient,
                    getGeofencingRequest(),
                    getGeofencePendingIntent()
            ).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    Log.d(TAG, "Registering Fences : " + status.getStatusCode());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes one fence by its request id. The call is skipped when the client is disconnected,
     * and its result is not checked.
     */
    public void removeFence(String geofenceName) {
        if (!mGoogleApiClient.isConnected()) {
            return;
        }
        List<String> list = new ArrayList<>();
        list.add(geofenceName);
        LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient, list);
    }

    private synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest req = null;
        try {
            // The initial triggers make a fence fire a dwell when the device is already inside it
            // after the loitering delay, or an exit when the device is already outside it as the
            // fence is added. These are the two transitions the intent service acts on. The method
            // returns null if building the request throws.
            req = new GeofencingRequest.Builder()
                    .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL
                            | GeofencingRequest.INITIAL_TRIGGER_EXIT)
                    .addGeofences(GeofenceFireBase.getInstance().getGeofenceList())
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return req;
    }

    private PendingIntent getGeofencePendingIntent() {

        // Reusing the cached PendingIntent keeps a single intent for every registration.
        // FLAG_UPDATE_CURRENT keeps the existing PendingIntent if one matches, replacing its
        // extras.
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        Intent intent = new Intent(mContext, GeofenceTransitionsIntentService.class);

        mGeofencePendingIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.
                FLAG_UPDATE_CURRENT);

        return mGeofencePendingIntent;

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d(TAG, "onConnected: Geo");
        // Registers the fences only when the list is non-empty; registerFences repeats the
        // connection and list checks itself.
        if (GeofenceFireBase.getInstance().getGeofenceList().size() > 0) {
            registerFences();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended: Geo");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if (!connectionResult.hasResolution()) {
            connectionResult.getErrorCode();
        }
    }

    private String getErrorString(int errorCode) {
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return "geofence_not_available";

            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return "GEOFENCE_TOO_MANY_GEOFENCES";

            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return "GEOFENCE_TOO_MANY_PENDING_INTENTS";

            default:
                return "unknown_geofence_error";
        }
    }
}
