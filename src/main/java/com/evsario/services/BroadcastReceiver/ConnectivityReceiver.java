package com.evsario.services.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evsario.EvsaRioApplication;

/**
 * Registered for CONNECTIVITY_ACTION. On each change it tells the one listener set through
 * EvsaRioApplication.setConnectivityListener whether the device is now connected.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public static ConnectivityReceiverListener connectivityReceiverListener;

    public ConnectivityReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(EvsaRioApplication.checkConectivity(context));
        }
    }

    public static boolean isConnected() {
        return EvsaRioApplication.checkConectivity(EvsaRioApplication.getInstance());
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
