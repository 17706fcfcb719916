/*
 * Runs as a started Android service that, on each start command, loads the stored user and either
 * stops itself when there is none or sets up application-wide user state and starts the geofence
 * listeners. Start-up ends by creating the GeofenceFireBase singleton. Destroying the service
 * clears that singleton, so the next start builds a new one.
 */
package com.evsario.services.geofence;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.evsario.EvsaRioApplication;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.models.User;
import com.evsario.models.geofencing.CurrentStatus;
import com.evsario.services.group.SubGroupService;
import com.evsario.utils.SharedPreferenceManager;
import com.google.firebase.auth.FirebaseAuth;

public class GeoService extends Service {
    public static final String TAG = "GeoService";
    private FirebaseAuth mAuthData;
    /**
     * Set in the constructor so static callers can reach the service's context without holding a
     * reference to the service.
     */
    public static Context context;

    private static GeoService ourInstance;

    public static GeoService getInstance() {
        return ourInstance;
    }

    /**
     * Android creates the service itself, so getInstance returns null until the system has built
     * one.
     */
    public GeoService(){
        context = this;
        ourInstance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkLogin();
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // checkLogin again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
        GeofenceFireBase.getInstance().finish();
    }

    private void checkLogin() {
        User user = SharedPreferenceManager.getInstance().retrieve();
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        if (user == null || firebaseAuth == null) {
            stopSelf();
        } else {
            FirebaseHandler.getInstance().skipAuthentication(firebaseAuth);
            EvsaRioApplication.setUser(user);
            EvsaRioApplication.setUserStatus(new CurrentStatus(2L, "none", "none", true));
            SubGroupService.requestCurrentStatus();
            // The return value is not needed here. The first call constructs the singleton, which
            // starts the Firebase listeners, and later calls reuse it.
            GeofenceFireBase.getInstance();
        }
    }

    public void stopService() {
        stopSelf();
    }
}
