/* Stand-in for Google Play services' OnMapReadyCallback (com.google.android.gms.maps), written for this project.
 * It replaces Google Play services (maps), which only talks to the Play services app on a phone: receives the
 * in-process GoogleMap of a SupportMapFragment. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
