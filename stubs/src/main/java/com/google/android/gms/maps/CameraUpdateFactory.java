/* Stand-in for Google Play services' CameraUpdateFactory (com.google.android.gms.maps), written for this project.
 * It replaces Google Play services (maps), which only talks to the Play services app on a phone: makes the
 * CameraUpdates the project asks for. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomTo(float zoom) { return new CameraUpdate(null, zoom); }
    public static CameraUpdate newLatLng(LatLng latLng) { return new CameraUpdate(latLng, Float.NaN); }
}
