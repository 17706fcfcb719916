/* Stand-in for Google Play services' LocationListener (com.google.android.gms.location), written for this project.
 * It replaces Google Play services, which only talks to the Play services app on a phone: receives the fixes that
 * FusedLocationProviderApi forwards from Android's LocationManager. */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
