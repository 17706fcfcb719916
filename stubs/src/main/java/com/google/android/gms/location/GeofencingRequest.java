/* Stand-in for Google Play services' GeofencingRequest (com.google.android.gms.location), written for this project.
 * It replaces Google Play services, which only talks to the Play services app on a phone: the fences to add and the
 * transitions to report at once for the position the device already has when they are added. */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingRequest {
    public static final int INITIAL_TRIGGER_EXIT = 2;
    public static final int INITIAL_TRIGGER_DWELL = 4;

    final List<Geofence> geofences;
    final int initialTrigger;

    private GeofencingRequest(List<Geofence> geofences, int initialTrigger) {
        this.geofences = geofences;
        this.initialTrigger = initialTrigger;
    }

    public static final class Builder {
        private final List<Geofence> geofences = new ArrayList<>();
        private int initialTrigger;

        public Builder addGeofences(List<Geofence> list) { geofences.addAll(list); return this; }
        public Builder setInitialTrigger(int initialTrigger) { this.initialTrigger = initialTrigger; return this; }

        public GeofencingRequest build() {
            if (geofences.isEmpty()) throw new IllegalArgumentException("No geofence has been added to this request.");
            return new GeofencingRequest(geofences, initialTrigger);
        }
    }
}
