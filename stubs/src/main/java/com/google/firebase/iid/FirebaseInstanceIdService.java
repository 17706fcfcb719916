/* Stand-in for Firebase Instance ID's FirebaseInstanceIdService (com.google.firebase.iid), written for this project:
   the Service base class whose onTokenRefresh() the app overrides. The stand-in's token never changes once made
   (see FirebaseInstanceId), so there is no refresh to report. */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
