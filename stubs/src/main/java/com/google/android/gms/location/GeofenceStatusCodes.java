/* Stand-in for Google Play services' GeofenceStatusCodes (com.google.android.gms.location), written for this project.
 * It replaces Google Play services, which only talks to the Play services app on a phone: the status and error codes
 * GeofencingApi returns and GeofencingEvent carries (distinct compile-time constants); the project's switches also
 * name the two TOO_MANY codes, which this stand-in, setting no limits, never gives. */
package com.google.android.gms.location;

public final class GeofenceStatusCodes {
    public static final int SUCCESS = 0;
    public static final int GEOFENCE_NOT_AVAILABLE = 1000;
    public static final int GEOFENCE_TOO_MANY_GEOFENCES = 1001;
    public static final int GEOFENCE_TOO_MANY_PENDING_INTENTS = 1002;

    private GeofenceStatusCodes() {
    }
}
