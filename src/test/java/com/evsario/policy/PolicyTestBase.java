package com.evsario.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsario.AppTestBase;
import com.evsario.EvsaRioApplication;
import com.evsario.services.DataService;
import com.evsario.services.core.GoogleApiService;
import com.evsario.services.geofence.GeofenceFireBase;
import com.evsario.ui.activities.GroupSettingActivity;
import com.evsario.ui.activities.PolicySettingsActivity;
import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.location.LocationServices;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.service.MonitoringStatus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Seeds a group "g1" owned by Ann with teams, and plays the system's part for the policy area:
 * running the services the app started, the device's location fixes, the next started activity.
 */
abstract class PolicyTestBase extends AppTestBase {

    static final String ANN = "ann", ANN_EMAIL = "ann@example.com", PASSWORD = "secret1";
    static final double LAT = 52.5200, LNG = 13.4050;

    /**
     * Location and beacon state lives in singletons that outlive Robolectric's per-test
     * application: the app's fence list, its location client, the Play-services stand-in's fences
     * and AltBeacon's manager and monitoring state. A new device starts without them.
     */
    @Before
    @After
    public void resetDeviceState() throws Exception {
        setStatic(GeofenceFireBase.class, "ourInstance", null);
        setStatic(GoogleApiService.class, "sGoogleApiService", null);
        setStatic(BeaconManager.class, "sInstance", null);
        setStatic(MonitoringStatus.class, "sInstance", null);
        Field fences = GeofencingApi.class.getDeclaredField("entries");
        fences.setAccessible(true);
        ((Map<?, ?>) fences.get(LocationServices.GeofencingApi)).clear();
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Ann signed up, owner of group g1 with the given teams (ids; titles "Team <id>"). */
    static void seedGroup(String... teams) {
        signUpUser(ANN, ANN_EMAIL, PASSWORD, "Ann", "Lee");
        long now = System.currentTimeMillis();
        seed("groups/g1", map("title", "Acme", "desc", "Acme group", "group-owner-id", ANN, "address-title", "berlin",
                "members-count", 1, "privacy", 2, "subgroups-count", teams.length, "timestamp", now,
                "logo-image", map("id", "g1", "url", "https://example.com/g1.png")));
        seed("groups-names/g1", map("title", "Acme", "groupImgUrl", "https://example.com/g1.png", "address-title", "berlin"));
        seed("group-members/g1/" + ANN, map("membership-type", 1, "timestamp", now));
        seed("user-group-memberships/" + ANN + "/g1", map("membership-type", 1, "timestamp", now));
        for (String s : teams) {
            seed("subgroups/g1/" + s, map("title", "Team " + s, "desc", "Team " + s, "members-count", 1,
                    "logo-image", map("id", s, "url", "https://example.com/" + s + ".png")));
            seed("subgroups-names/g1/" + s, map("title", "Team " + s));
            seed("subgroup-members/g1/" + s + "/" + ANN, map("membership-type", 1, "timestamp", now));
            seed("user-subgroup-memberships/" + ANN + "/g1/" + s, map("membership-type", 1, "timestamp", now));
            seed("subgroup-policies/g1/" + s, map("hasPolicy", false, "policy-title", "", "policyID", "", "subgroup-title", "Team " + s));
        }
    }

    /** A policy node as PolicyService.createPolicy writes it; location/beacon may be null. */
    static void seedPolicy(String pid, String title, Map<String, Object> location, Map<String, Object> beacon, boolean report) {
        Map<String, Object> p = map("title", title, "description", "", "policyID", pid, "defined-by", ANN,
                "image-url", "", "locationBased", location != null, "beaconBased", beacon != null, "timeBased", false,
                "progressReport", report, "location", location != null ? location : "", "beacon", beacon != null ? beacon : "",
                "schedule", "", "timestamp", System.currentTimeMillis());
        if (report) {
            p.put("latestProgressReportQuestionID", "q1");
            p.put("progressReportQuestions", map("q1", map("questions", Arrays.asList("What will you accomplish today?"))));
        }
        seed("policies/g1/" + pid, p);
    }

    /** Assigns the policy to a team as PolicyService.assignPolicy does. */
    static void seedAssignment(String team, String pid, String title) {
        seed("subgroup-policies/g1/" + team, map("hasPolicy", true, "policy-title", title, "policyID", pid, "subgroup-title", "Team " + team));
        seed("subgroups/g1/" + team + "/policyID", pid);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** As AppTestBase's, but an IntentService handles its intent on this thread, as the geofence
        transitions need (their delayed check-out runs on the main looper). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class cls = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(cls)) {
                    Robolectric.buildIntentService(cls, intent).create().handleIntent();
                } else if (Service.class.isAssignableFrom(cls)) {
                    Robolectric.buildService(cls, intent).create().startCommand(0, 1);
                }
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
    }

    /** The device's GPS reports this position (through Robolectric's location manager). */
    static void moveTo(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        idle();
    }

    static void passTime(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Builds the activity that {@code from} started last of the given class (as the system would). */
    static <T extends Activity> T startedActivity(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(cls.getSimpleName() + " was not started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Logs in, opens group g1 as the home grid's tap does, its settings, then the policy row. */
    PolicySettingsActivity openPolicySettings() {
        logIn(ANN_EMAIL, PASSWORD);
        waitFor(() -> DataService.getInstance().getGroup("g1") != null);
        EvsaRioApplication.setApplicationGroup(DataService.getInstance().getGroup("g1"));
        GroupSettingActivity groupSettings = Robolectric.buildActivity(GroupSettingActivity.class).setup().get();
        idle();
        clickText(groupSettings.getWindow().getDecorView(), "Policies");
        PolicySettingsActivity settings = startedActivity(groupSettings, PolicySettingsActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the toolbar builds its menu
        return settings;
    }

    /** Clicks the clickable view (or its nearest clickable parent) that shows the text. */
    static void clickText(View root, String text) {
        View v = findText(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
