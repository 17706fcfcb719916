/* Stand-in for Firebase Instance ID's FirebaseInstanceId (com.google.firebase.iid), written for this project:
   a token made once per install and kept in the app's SharedPreferences (once per process when there is no app). */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseStandIn;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String processToken;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        Context context = FirebaseStandIn.context();
        if (context == null) {
            if (processToken == null) processToken = newToken();
            return processToken;
        }
        SharedPreferences prefs = context.getSharedPreferences("firebase-instance-id", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = newToken();
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "") + ":" + UUID.randomUUID().toString().replace("-", "");
    }
}
