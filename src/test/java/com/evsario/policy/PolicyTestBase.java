package com.evsario.policy;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsario.AppTestBase;
import com.evsario.ui.activities.GroupSettingActivity;
import com.evsario.ui.activities.PolicySettingsActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

/**
 * Seeds a group "g1" owned by Ann with teams and its policies, plays the device's location fixes, and
 * opens the policy list from the app's start.
 */
abstract class PolicyTestBase extends AppTestBase {

    static final String ANN = "ann", ANN_EMAIL = "ann@example.com", PASSWORD = "secret1";
    static final double LAT = 52.5200, LNG = 13.4050;

    /** Ann signed up, owner of group g1 with the given teams (ids; titles "Team <id>"). */
    static void seedGroup(String... teams) {
        signUpUser(ANN, ANN_EMAIL, PASSWORD, "Ann", "Lee");
        long now = System.currentTimeMillis();
        seed("groups/g1", map("title", "Acme", "desc", "Acme group", "group-owner-id", ANN, "address-title", "berlin",
                "members-count", 1, "privacy", 2, "subgroups-count", teams.length, "timestamp", now,
                "logo-image", map("id", "g1", "url", "https://example.com/g1.png")));
        seed("groups-names/g1", map("title", "Acme", "groupImgUrl", "https://example.com/g1.png", "address-title", "berlin"));
        seedMember("g1", ANN, 1);
        for (String s : teams) {
            seed("subgroups/g1/" + s, map("title", "Team " + s, "desc", "Team " + s, "members-count", 1,
                    "logo-image", map("id", s, "url", "https://example.com/" + s + ".png")));
            seed("subgroups-names/g1/" + s, map("title", "Team " + s));
            seedTeamMember("g1", s, ANN, 1);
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

    /** Logs in, opens group g1 from the home grid, its settings from the group home, then the policy row. */
    PolicySettingsActivity openPolicySettings() {
        GroupSettingActivity groupSettings = openGroupSettings(openGroup(logIn(ANN_EMAIL, PASSWORD), "Acme"));
        clickText(groupSettings.getWindow().getDecorView(), "Policies");
        PolicySettingsActivity settings = started(groupSettings, PolicySettingsActivity.class);
        pass(100); // the toolbar builds its menu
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
