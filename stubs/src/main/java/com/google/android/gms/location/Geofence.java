/* Stand-in for Google Play services' Geofence (com.google.android.gms.location), written for this project.
 * It replaces Google Play services, which only talks to the Play services app on a phone: a circular region with the
 * transitions to report, watched by GeofencingApi in this process. The project's fences never expire
 * (NEVER_EXPIRE), so the expiration is not kept. */
package com.google.android.gms.location;

public class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final int GEOFENCE_TRANSITION_DWELL = 4;
    public static final long NEVER_EXPIRE = -1L;

    final String requestId;
    final double latitude, longitude;
    final float radius;
    final int transitionTypes;
    final int loiteringDelay;

    Geofence(String requestId, double latitude, double longitude, float radius, int transitionTypes, int loiteringDelay) {
        this.requestId = requestId; this.latitude = latitude; this.longitude = longitude; this.radius = radius;
        this.transitionTypes = transitionTypes; this.loiteringDelay = loiteringDelay;
    }

    public String getRequestId() { return requestId; }

    public static final class Builder {
        private String requestId;
        private double latitude, longitude;
        private float radius;
        private int transitionTypes;
        private int loiteringDelay;

        public Builder setRequestId(String requestId) { this.requestId = requestId; return this; }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude; this.longitude = longitude; this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long millis) { return this; }
        public Builder setTransitionTypes(int transitionTypes) { this.transitionTypes = transitionTypes; return this; }
        public Builder setLoiteringDelay(int millis) { loiteringDelay = millis; return this; }

        public Geofence build() {
            return new Geofence(requestId, latitude, longitude, radius, transitionTypes, loiteringDelay);
        }
    }
}
