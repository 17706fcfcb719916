package com.evsario.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.evsario.EvsaRioApplication;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.service.MonitoringStatus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Automatic check-in and check-out by geofence and by beacon, from log-in. */
public class AutoCheckInTest extends PolicyTestBase {

    private static final double FAR_LAT = LAT + 0.01; // about 1.1 km north of the fences

    private static Object current(String field) {
        return valueAt("subgroup-check-in-current-by-user/" + ANN + "/" + field);
    }

    @Test
    public void geofenceChecksInOnDwellAndOutAfterLeaving() {
        seedGroup("s1");
        seedPolicy("p1", "Office", map("lat", LAT, "lng", LNG, "radius", 50, "title", "Office"), null, true);
        seedAssignment("s1", "p1", "Office");
        moveTo(FAR_LAT, LNG);
        logIn(ANN_EMAIL, PASSWORD);
        runStartedServices(); // the first report of the fences registered at log-in

        moveTo(LAT, LNG);      // inside the fence: DWELL after the loitering delay
        pass(4000);
        runStartedServices();
        assertEquals(1L, current("type"));
        assertEquals("s1", current("subgroupID"));
        assertEquals(2L, current("source-type"));
        Map<?, ?> reports = (Map<?, ?>) valueAt("subgroup-progress-reports/g1/s1/" + ANN);
        assertEquals(1, reports.size());
        assertEquals("p1", ((Map<?, ?>) reports.values().iterator().next()).get("policyID"));

        moveTo(FAR_LAT, LNG);  // leaving: checked out only after the 120 s delay
        runStartedServices();
        pass(100000);
        assertEquals(1L, current("type"));
        pass(21000);
        runStartedServices();
        assertEquals(2L, current("type"));
        assertFalse(EvsaRioApplication.getUserStatus().isCheckedIn());
    }

    @Test
    public void geofenceChoiceAmongSeveralFencesAndReturnWithinTheDelay() throws Exception {
        seedGroup("s1", "s2");
        // fences 167 m apart with 100 m radii: they overlap around the midpoint
        seedPolicy("p1", "Office", map("lat", LAT, "lng", LNG, "radius", 100, "title", "Office"), null, false);
        seedPolicy("p2", "Lab", map("lat", LAT + 0.0015, "lng", LNG, "radius", 100, "title", "Lab"), null, false);
        seedAssignment("s1", "p1", "Office");
        seedAssignment("s2", "p2", "Lab");
        moveTo(FAR_LAT, LNG);
        logIn(ANN_EMAIL, PASSWORD);
        runStartedServices();

        // In both fences: the notification asks which team, the user picks s2.
        moveTo(LAT + 0.00075, LNG);
        pass(4000);
        runStartedServices();
        assertNull(current("type"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification choice = shadowOf(nm).getNotification(0);
        assertEquals(2, choice.actions.length);
        assertEquals("s2", choice.actions[1].title.toString());
        choice.actions[1].actionIntent.send();
        runStartedServices();
        assertEquals(1L, current("type"));
        assertEquals("s2", current("subgroupID"));

        // Leaving and coming back within the delay keeps the check-in.
        moveTo(FAR_LAT, LNG);
        runStartedServices();
        pass(30000);
        moveTo(LAT + 0.0015, LNG);
        pass(4000);
        runStartedServices();
        pass(120000);
        runStartedServices();
        assertEquals(1L, current("type"));
        assertEquals("s2", current("subgroupID"));
    }

    @Test
    public void beaconSightingChecksInAndLeavingChecksOut() {
        String uuid = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";
        seedGroup("s1");
        seedPolicy("p3", "Front desk", null, map("name", "Desk", "uuid", uuid, "major", 7, "minor", 9), false);
        seedAssignment("s1", "p3", "Front desk");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        logIn(ANN_EMAIL, PASSWORD);
        runStartedServices();

        // AltBeacon's scan reports the beacon: its monitoring state tells the notifiers.
        MonitoringStatus monitoring = MonitoringStatus.getInstanceForApplication(app);
        assertEquals(1, monitoring.regionsCount());
        monitoring.updateNewlyInsideInRegionsContaining(new Beacon.Builder().setId1(uuid).setId2("7").setId3("9").build());
        idle();
        assertEquals(1L, current("type"));
        assertEquals("s1", current("subgroupID"));
        assertEquals(3L, current("source-type"));

        // No sighting for longer than the exit period: AltBeacon reports the region left.
        pass(BeaconManager.getRegionExitPeriod() + 1000);
        monitoring.updateNewlyOutside();
        idle();
        assertEquals(2L, current("type"));
    }
}
