/* Stand-in for Google Play services' LocationRequest (com.google.android.gms.location), written for this project.
 * It replaces Google Play services, which only talks to the Play services app on a phone: the priority and intervals a
 * caller asks FusedLocationProviderApi for. That stand-in forwards every fix as it comes, so none of them is applied. */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_LOW_POWER = 104;

    public LocationRequest setPriority(int priority) { return this; }
    public LocationRequest setInterval(long millis) { return this; }
    public LocationRequest setFastestInterval(long millis) { return this; }
}
