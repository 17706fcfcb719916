/* Stand-in for Google Play services' GeofencingApi (com.google.android.gms.location), written for this project.
 * It replaces Google Play services, which only talks to the Play services app on a phone: it keeps the fences and
 * their PendingIntent, listens to Android's LocationManager itself, and on each fix computes every fence's
 * transition: ENTER when entering, DWELL after the loitering delay while still inside (a main-looper postDelayed, so
 * Robolectric's clock drives it), EXIT when leaving; the request's initial triggers apply to the first position a
 * fence sees (the last known location at registration). Fences with the same transition and PendingIntent are sent
 * together: PendingIntent.send(context, 0, fillIn) with the extras GeofencingEvent.fromIntent reads back. When both
 * providers are switched off, every PendingIntent gets GEOFENCE_NOT_AVAILABLE and the fences are dropped. */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GeofencingApi {
    private static final String TAG = "GeofencingApi";

    private static class Entry {
        final Geofence fence;
        final PendingIntent intent;
        final int initialTrigger;
        Boolean inside;       // null until the fence has seen a position
        long dwellAt = -1;    // uptimeMillis when DWELL is due, or -1

        Entry(Geofence fence, PendingIntent intent, int initialTrigger) {
            this.fence = fence; this.intent = intent; this.initialTrigger = initialTrigger;
        }
    }

    private final Map<String, Entry> entries = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private LocationManager locationManager;
    private Location lastFix;

    private final android.location.LocationListener fixListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) { evaluate(location); }

        @Override
        public void onProviderDisabled(String provider) {
            for (String p : FusedLocationProviderApi.PROVIDERS) if (locationManager.isProviderEnabled(p)) return;
            Set<PendingIntent> intents = new HashSet<>();
            for (Entry e : entries.values()) intents.add(e.intent);
            entries.clear();
            locationManager.removeUpdates(this);
            for (PendingIntent pi : intents) send(pi, new Intent().putExtra(GeofencingEvent.EXTRA_ERROR, GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE));
        }
    };

    /** Sends DWELL for every fence whose loitering delay is over (it was cancelled if the fence was left). */
    private final Runnable dwellCheck = () -> {
        Map<PendingIntent, List<Geofence>> dwell = new LinkedHashMap<>();
        for (Entry e : entries.values()) {
            if (e.dwellAt >= 0 && e.dwellAt <= SystemClock.uptimeMillis()) { e.dwellAt = -1; add(dwell, e); }
        }
        sendAll(Geofence.GEOFENCE_TRANSITION_DWELL, dwell, lastFix);
    };

    GeofencingApi() { }

    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
        locationManager = FusedLocationProviderApi.locationManager(client);
        context = client.getContext();
        for (Geofence g : request.geofences) entries.put(g.requestId, new Entry(g, pendingIntent, request.initialTrigger));
        FusedLocationProviderApi.requestAll(locationManager, fixListener);
        final Location last = FusedLocationProviderApi.newestLastKnown(locationManager);
        if (last != null) handler.post(() -> evaluate(last));
        return new PendingResult<>(new Status(GeofenceStatusCodes.SUCCESS));
    }

    public void removeGeofences(GoogleApiClient client, List<String> requestIds) {
        entries.keySet().removeAll(requestIds);
        if (entries.isEmpty() && locationManager != null) locationManager.removeUpdates(fixListener);
    }

    private void evaluate(Location fix) {
        lastFix = fix;
        Map<PendingIntent, List<Geofence>> enter = new LinkedHashMap<>(), exit = new LinkedHashMap<>();
        float[] distance = new float[1];
        for (Entry e : entries.values()) {
            Geofence g = e.fence;
            Location.distanceBetween(fix.getLatitude(), fix.getLongitude(), g.latitude, g.longitude, distance);
            boolean in = distance[0] <= g.radius;
            Boolean was = e.inside; e.inside = in;
            if (was != null && was == in) continue;
            // The first position a fence sees reports only the request's initial triggers.
            int allowed = (was == null ? e.initialTrigger : ~0) & g.transitionTypes;
            if (in) {
                if ((allowed & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) add(enter, e);
                if ((allowed & Geofence.GEOFENCE_TRANSITION_DWELL) != 0) {
                    e.dwellAt = SystemClock.uptimeMillis() + g.loiteringDelay;
                    handler.postDelayed(dwellCheck, g.loiteringDelay);
                }
            } else {
                e.dwellAt = -1;
                if ((allowed & Geofence.GEOFENCE_TRANSITION_EXIT) != 0) add(exit, e);
            }
        }
        sendAll(Geofence.GEOFENCE_TRANSITION_ENTER, enter, fix);
        sendAll(Geofence.GEOFENCE_TRANSITION_EXIT, exit, fix);
    }

    private static void add(Map<PendingIntent, List<Geofence>> byIntent, Entry e) {
        List<Geofence> list = byIntent.get(e.intent);
        if (list == null) byIntent.put(e.intent, list = new ArrayList<>());
        list.add(e.fence);
    }

    private void sendAll(int transition, Map<PendingIntent, List<Geofence>> byIntent, Location fix) {
        for (Map.Entry<PendingIntent, List<Geofence>> m : byIntent.entrySet()) {
            List<Geofence> fences = m.getValue();
            int n = fences.size();
            String[] ids = new String[n];
            double[] lats = new double[n], lngs = new double[n];
            float[] radii = new float[n];
            int[] types = new int[n];
            for (int i = 0; i < n; i++) {
                Geofence g = fences.get(i);
                ids[i] = g.requestId; lats[i] = g.latitude; lngs[i] = g.longitude; radii[i] = g.radius; types[i] = g.transitionTypes;
            }
            send(m.getKey(), new Intent()
                    .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                    .putExtra(GeofencingEvent.EXTRA_IDS, ids)
                    .putExtra(GeofencingEvent.EXTRA_LATS, lats)
                    .putExtra(GeofencingEvent.EXTRA_LNGS, lngs)
                    .putExtra(GeofencingEvent.EXTRA_RADII, radii)
                    .putExtra(GeofencingEvent.EXTRA_TYPES, types)
                    .putExtra(GeofencingEvent.EXTRA_LOCATION, fix));
        }
    }

    private void send(final PendingIntent pendingIntent, Intent fillIn) {
        try {
            pendingIntent.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            Log.w(TAG, "PendingIntent cancelled, dropping its geofences");
            entries.values().removeIf(entry -> entry.intent.equals(pendingIntent));
        }
    }
}
