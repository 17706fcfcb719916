/* Stand-in for Google Play services' FusedLocationProviderApi (com.google.android.gms.location), written for this
 * project. It replaces Google Play services, which only talks to the Play services app on a phone: fixes come from
 * Android's LocationManager (GPS and network providers; Robolectric lets a run set them through
 * ShadowLocationManager). Both providers are used for every priority, and each fix is forwarded as it comes
 * (no throttling to the request's intervals), like the fused provider's passive delivery. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {
    static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    FusedLocationProviderApi() { }

    static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest of the providers' last known locations, or null. */
    static Location newestLastKnown(LocationManager lm) {
        Location best = null;
        for (String provider : PROVIDERS) {
            Location l = null;
            try {
                l = lm.getLastKnownLocation(provider);
            } catch (RuntimeException e) { /* no such provider, or no location permission */ }
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        return best;
    }

    /** Registers {@code listener} with every provider for every fix, on the main looper. */
    static void requestAll(LocationManager lm, android.location.LocationListener listener) {
        for (String provider : PROVIDERS) {
            try {
                lm.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
            } catch (RuntimeException e) { /* no such provider, or no location permission */ }
        }
    }

    public Location getLastLocation(GoogleApiClient client) { return newestLastKnown(locationManager(client)); }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        requestAll(locationManager(client), listener::onLocationChanged);
    }
}
