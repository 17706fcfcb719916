/* Stand-in for Google Play services' CameraUpdate (com.google.android.gms.maps), written for this project.
 * It replaces Google Play services (maps), which only talks to the Play services app on a phone: a change of the
 * camera's target and/or zoom, applied by GoogleMap.moveCamera/animateCamera. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target; // null keeps the current target
    private final float zoom;    // NaN keeps the current zoom

    CameraUpdate(LatLng target, float zoom) { this.target = target; this.zoom = zoom; }

    CameraPosition apply(CameraPosition from) {
        return new CameraPosition(target != null ? target : from.target,
                Float.isNaN(zoom) ? from.zoom : Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, zoom)));
    }
}
