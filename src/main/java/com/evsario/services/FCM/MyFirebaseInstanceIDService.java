package com.evsario.services.FCM;

import android.util.Log;

import com.evsario.EvsaRioApplication;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.ui.activities.HomeActivity;
import com.evsario.utils.Util;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.HashMap;
import java.util.Map;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    /**@name onTokenRefresh
     * @description called when the registration token is refreshed;
     * the new token is then sent to the server
     * */

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token received");

        sendRegistrationToServer(refreshedToken);
    }
    /**@name sendRegistrationToServer
     * @description stores the token and machine title under the user's
     * fcmTokens node, keyed by the device IMEI
     */
    private void sendRegistrationToServer(final String token) {


        try {

            // The token is written only when a user is already loaded in the application.
            // Otherwise this refresh is dropped here.
            if (EvsaRioApplication.getUser_2()!=null) {

                final Map<String,String> map = new HashMap<>();
                map.put("machineTitle", Util.getDeviceName());
                map.put("token", token);
                    // The IMEI is the child key under fcmTokens, so each device keeps one entry
                    // and a later refresh overwrites it.
                    String imei= Util.getIMEI(HomeActivity.getInstance(), 2);
                    // Without an IMEI nothing is stored for this token.
                    if (imei != null) {
                        FirebaseHandler.getInstance().getUsersRef().child(EvsaRioApplication.getUser_2().getUserID()).child("fcmTokens").child(imei)
                                .setValue(map);
                    }
            }


        }
        catch (Exception ex)
        {
            // Failures are only printed; the token is not retried here.
            ex.printStackTrace();

        }
    }
}
