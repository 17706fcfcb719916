/* Stand-in for Google Play services' GeofencingEvent (com.google.android.gms.location), written for this project.
 * It replaces Google Play services, which only talks to the Play services app on a phone: it reads back the extras
 * that GeofencingApi puts into the PendingIntent it sends (transition or error, triggering fences, location). */
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
    static final String EXTRA_ERROR = "com.google.android.location.intent.extra.error_code";
    static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    static final String EXTRA_IDS = "com.google.android.location.intent.extra.geofence_ids";
    static final String EXTRA_LATS = "com.google.android.location.intent.extra.geofence_lats";
    static final String EXTRA_LNGS = "com.google.android.location.intent.extra.geofence_lngs";
    static final String EXTRA_RADII = "com.google.android.location.intent.extra.geofence_radii";
    static final String EXTRA_TYPES = "com.google.android.location.intent.extra.geofence_types";
    static final String EXTRA_LOCATION = "com.google.android.location.intent.extra.triggering_location";

    private final int errorCode;
    private final int transition;
    private final ArrayList<Geofence> triggeringGeofences;
    private final Location triggeringLocation;

    private GeofencingEvent(int errorCode, int transition, ArrayList<Geofence> fences, Location location) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.triggeringGeofences = fences;
        this.triggeringLocation = location;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        String[] ids = intent.getStringArrayExtra(EXTRA_IDS);
        ArrayList<Geofence> fences = null;
        if (ids != null) {
            double[] lats = intent.getDoubleArrayExtra(EXTRA_LATS), lngs = intent.getDoubleArrayExtra(EXTRA_LNGS);
            float[] radii = intent.getFloatArrayExtra(EXTRA_RADII);
            int[] types = intent.getIntArrayExtra(EXTRA_TYPES);
            fences = new ArrayList<>();
            for (int i = 0; i < ids.length; i++) {
                fences.add(new Geofence(ids[i], lats[i], lngs[i], radii[i], types[i], 0));
            }
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR, -1), intent.getIntExtra(EXTRA_TRANSITION, -1),
                fences, (Location) intent.getParcelableExtra(EXTRA_LOCATION));
    }

    public boolean hasError() { return errorCode != -1; }
    public int getErrorCode() { return errorCode; }
    public int getGeofenceTransition() { return transition; }

    /** An ArrayList (callers cast it), or null when the intent carries no fences. */
    public List<Geofence> getTriggeringGeofences() { return triggeringGeofences; }
    public Location getTriggeringLocation() { return triggeringLocation; }
}
