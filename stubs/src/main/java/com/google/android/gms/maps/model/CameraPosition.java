/* Stand-in for Google Play services' CameraPosition (com.google.android.gms.maps.model), written for this project.
 * It replaces Google Play services (maps), which only talks to the Play services app on a phone: where a
 * GoogleMap's camera points (target) and its zoom level. */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) { this.target = target; this.zoom = zoom; }
}
