/*
 * Robolectric tests that drive the policy settings screens through their real views and then read
 * the stored data back by path. Each test seeds teams, policies and assignments with the helpers
 * it inherits, opens the settings activity, and clicks, types or taps rows. After the work each
 * click queues, it calls idle() or waitFor before asserting on values under policies,
 * subgroup-policies, user-policies and the check-in paths. Several steps reach views through
 * static fields on PolicyActivity, PolicySettingsActivity and PolicyMapFragment, so the activity
 * that set them must have been started first.
 */
package com.evsario.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evsario.R;
import com.evsario.beacon.BeaconActivity;
import com.evsario.models.navdrawer.SubgroupPolicy;
import com.evsario.ui.activities.PolicyActivity;
import com.evsario.ui.activities.PolicySettingsActivity;
import com.evsario.ui.fragments.PolicyMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/** The policy list, creating and editing a policy, assigning it to teams. */
public class PolicyScreensTest extends PolicyTestBase {

    /**
     * A ListView only creates child views for its rows once it has been measured and laid out, so
     * without this step getChildCount would be zero and row() would find nothing. The fixed 480 by
     * 2000 pixel size leaves room for every row these tests seed.
     */
    private static ListView list(Activity a, int id) {
        ListView list = a.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        idle();
        return list;
    }

    /**
     * Searches only the rows that are currently laid out, matching any text inside a row. A row
     * below the 2000 pixel height, or a list not passed through list() first, ends in the
     * AssertionError.
     */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps the laid-out row (the assign list reads its tick from the tapped row's view). */
    private static void tapRow(ListView list, String text) {
        View row = row(list, text);
        // The adapter position is taken from the view rather than the child index, since the two
        // differ once a list scrolls. The item id is passed too, so the click listener gets the
        // same arguments a real tap would give it.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /**
     * The key under which a new policy is stored is not known to the test, so this asserts that
     * group g1 holds exactly one policy and returns that one value.
     */
    private static Map<?, ?> onlyPolicy() {
        Map<?, ?> policies = (Map<?, ?>) valueAt("policies/g1");
        assertEquals(1, policies.size());
        return (Map<?, ?>) policies.values().iterator().next();
    }

    /**
     * Three kinds of policy are seeded: one with a location, one with a beacon, and one with
     * neither but its last flag true, which the list marks with the report symbol.
     */
    @Test
    public void policyListShowsIconsSearchesAndOffersAssignEditCreate() {
        seedGroup("s1");
        seedPolicy("p1", "Office", map("lat", LAT, "lng", LNG, "radius", 50, "title", "Office"), null, false);
        seedPolicy("p2", "Front desk", null, map("name", "Desk", "uuid", "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6", "major", 7, "minor", 9), false);
        seedPolicy("p3", "Stand-up", null, null, true);
        PolicySettingsActivity settings = openPolicySettings();

        // The list is measured and laid out again after each query, because filtering replaces the
        // adapter's rows.
        ListView list = list(settings, R.id.policies_listview);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, row(list, "Office").findViewById(R.id.location_symbol).getVisibility());
        assertNotNull(findText(row(list, "Front desk"), "Major:7"));
        assertEquals(View.VISIBLE, row(list, "Stand-up").findViewById(R.id.report_symbol).getVisibility());

        ((SearchView) PolicySettingsActivity.searchItem.getActionView()).setQuery("desk", false);
        // "desk" matches only the Front desk policy, so one row is left.
        list = list(settings, R.id.policies_listview);
        assertEquals(1, list.getAdapter().getCount());
        // another word of the same length searches every policy again
        ((SearchView) PolicySettingsActivity.searchItem.getActionView()).setQuery("stan", false);
        list = list(settings, R.id.policies_listview);
        assertEquals(1, list.getAdapter().getCount());
        assertNotNull(row(list, "Stand-up"));
        ((SearchView) PolicySettingsActivity.searchItem.getActionView()).setQuery("", false);

        // The empty query brings every row back before Office is tapped, which opens the option
        // panel with its edit and assign actions.
        tapRow(list(settings, R.id.policies_listview), "Office");
        assertEquals(View.VISIBLE, settings.findViewById(R.id.policy_option_panel).getVisibility());
        assertTrue(findText(settings.findViewById(R.id.policy_option_panel), "Edit policy").isShown());
        settings.findViewById(R.id.edit_policy).performClick();
        // The intent is only recorded, not started. The edit intent carries the tapped policy as a
        // SubgroupPolicy parcelable under "policy", while the create intent checked next has no
        // extras at all.
        Intent edit = shadowOf(settings).getNextStartedActivity();
        assertEquals("p1", ((SubgroupPolicy) edit.getParcelableExtra("policy")).getPolicyID());
        settings.findViewById(R.id.create_policy_button).performClick();
        assertNull(started(settings, PolicyActivity.class).getIntent().getExtras());
    }

    @Test
    public void createLocationPolicyWithReportOnTheMapThenEditItsFence() {
        seedGroup("s1");
        PolicySettingsActivity settings = openPolicySettings();
        settings.findViewById(R.id.create_policy_button).performClick();
        final PolicyActivity form = started(settings, PolicyActivity.class);

        ((EditText) form.findViewById(R.id.policy_name_field)).setText("Office hours");
        ((EditText) form.findViewById(R.id.policyDesc)).setText("Front office");
        ((CheckBox) form.findViewById(R.id.daily_report_check)).setChecked(true);
        ((EditText) form.findViewById(R.id.policy_question_field)).setText("Any blockers?");
        form.findViewById(R.id.add_policy_question_button).performClick();
        form.findViewById(R.id.locationBase_Button).performClick();
        form.findViewById(R.id.map_edit_button).performClick();
        idle();

        // On the map: add the fence, pan to the office, set 80 m, done.
        View map = form.findViewById(R.id.mapLayout);
        map.findViewById(R.id.add_marker).performClick();
        // Moving the camera is how the test pans to the office. The saved latitude is later
        // checked against LAT to within 1e-6.
        PolicyMapFragment.mgoogleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(LAT, LNG)));
        idle();
        ((SeekBar) map.findViewById(R.id.SBradius)).setProgress(80);
        // Closing the map editor must leave doneTextView visible, which the next assertion checks.
        PolicyActivity.mapDoneTextview.performClick();
        idle();
        assertEquals(View.VISIBLE, PolicyActivity.doneTextView.getVisibility());
        PolicyActivity.doneTextView.performClick();
        // Saving is asynchronous, so the test waits until the form finishes before it reads the
        // store.
        waitFor(form::isFinishing);

        Map<?, ?> policy = onlyPolicy();
        assertEquals("Office hours", policy.get("title"));
        assertEquals(true, policy.get("locationBased"));
        Map<?, ?> location = (Map<?, ?>) policy.get("location");
        assertEquals(LAT, ((Number) location.get("lat")).doubleValue(), 1e-6);
        assertEquals(80L, location.get("radius"));
        // Only checked for being non-empty.
        assertTrue(policy.get("image-url").toString().length() > 0);
        // Questions are stored in sets keyed by question ID, and latestProgressReportQuestionID
        // picks the current set. The question typed here sits at index 3 of that set's list.
        Map<?, ?> questions = (Map<?, ?>) ((Map<?, ?>) policy.get("progressReportQuestions")).get(policy.get("latestProgressReportQuestionID"));
        assertEquals("Any blockers?", ((List<?>) questions.get("questions")).get(3));
        // Creating a policy also writes one entry with the verb policy-created to the group's
        // activity stream.
        assertEquals("policy-created", ((Map<?, ?>) ((Map<?, ?>) valueAt("group-activity-streams/g1")).values().iterator().next()).get("verb"));

        // Editing the fence on the map keeps the report questions.
        tapRow(list(settings, R.id.policies_listview), "Office hours");
        settings.findViewById(R.id.edit_policy).performClick();
        // Opens the form again, this time from the edit action, so it is filled from the stored
        // policy.
        final PolicyActivity edit = started(settings, PolicyActivity.class);
        edit.findViewById(R.id.map_edit_button).performClick();
        idle();
        ((SeekBar) edit.findViewById(R.id.mapLayout).findViewById(R.id.SBradius)).setProgress(90);
        PolicyActivity.mapDoneTextview.performClick();
        idle();
        PolicyActivity.doneTextView.performClick();
        waitFor(edit::isFinishing);
        policy = onlyPolicy();
        // 90 replaces 80, and the next check shows that the question set survived the edit.
        assertEquals(90L, ((Map<?, ?>) policy.get("location")).get("radius"));
        questions = (Map<?, ?>) ((Map<?, ?>) policy.get("progressReportQuestions")).get(policy.get("latestProgressReportQuestionID"));
        assertEquals("Any blockers?", ((List<?>) questions.get("questions")).get(3));
    }

    @Test
    public void policyFormRefusesBadInputAndReturnsThePickedBeacon() {
        seedGroup("s1");
        PolicySettingsActivity settings = openPolicySettings();
        settings.findViewById(R.id.create_policy_button).performClick();
        final PolicyActivity form = started(settings, PolicyActivity.class);
        EditText name = form.findViewById(R.id.policy_name_field), desc = form.findViewById(R.id.policyDesc);

        ((CheckBox) form.findViewById(R.id.daily_report_check)).setChecked(true);
        name.setText("Ofc");                      // names are 4-19 characters
        PolicyActivity.doneTextView.performClick();
        assertNotNull(name.getError());
        name.setText("Office");
        desc.setText("abc");                      // a description is empty or 4-99 characters
        PolicyActivity.doneTextView.performClick();
        assertNotNull(desc.getError());
        desc.setText("");
        form.findViewById(R.id.locationBase_Button).performClick();
        // With no fence placed, nothing is saved, so policies/g1 stays null.
        PolicyActivity.doneTextView.performClick(); // location mode without a fence
        idle();
        assertNull(valueAt("policies/g1"));

        // The radius moves before any marker is placed, then the map is left.
        form.findViewById(R.id.map_edit_button).performClick();
        idle();
        ((SeekBar) form.findViewById(R.id.mapLayout).findViewById(R.id.SBradius)).setProgress(30);
        // Cancelling the map after the radius moved without a marker must leave the form usable,
        // since the test goes on to switch it to beacon mode and save.
        PolicyActivity.cancelTextView.performClick();
        idle();

        form.findViewById(R.id.beaconsBase_Button).performClick();
        form.findViewById(R.id.beacons_edit_button).performClick();
        // Robolectric records the picker intent without starting it, so BeaconActivity is built
        // here from that same intent.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        BeaconActivity beacons = Robolectric.buildActivity(BeaconActivity.class, pick).setup().get();
        ((EditText) beacons.findViewById(R.id.beacon_name_field)).setText("Desk");
        ((EditText) beacons.findViewById(R.id.beacon_uuid_field)).setText("2f234454-cf6d-4a0f-adf2");
        ((EditText) beacons.findViewById(R.id.beacon_major_field)).setText("7");
        ((EditText) beacons.findViewById(R.id.beacon_minor_field)).setText("9");
        beacons.findViewById(R.id.beacon_save_button).performClick();
        assertFalse(beacons.isFinishing());      // not a UUID
        ((EditText) beacons.findViewById(R.id.beacon_uuid_field)).setText("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6");
        beacons.findViewById(R.id.beacon_save_button).performClick();
        assertTrue(beacons.isFinishing());
        // Hands the beacon screen's result code and data back to the form, as the system would
        // once the picker finishes.
        shadowOf(form).receiveResult(pick, shadowOf(beacons).getResultCode(), shadowOf(beacons).getResultIntent());
        idle();
        PolicyActivity.doneTextView.performClick();
        waitFor(form::isFinishing);

        Map<?, ?> policy = onlyPolicy();
        assertEquals(true, policy.get("beaconBased"));
        assertEquals(false, policy.get("locationBased"));
        // Major and minor come back from the store as the Longs 7 and 9, while the seeded and
        // typed values were ints or text.
        assertEquals(map("name", "Desk", "uuid", "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6", "major", 7L, "minor", 9L), policy.get("beacon"));
    }

    @Test
    public void editingABeaconPolicyKeepsItsBeacon() {
        seedGroup("s1");
        seedPolicy("p2", "Front desk", null, map("name", "Desk", "uuid", "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6", "major", 7, "minor", 9), false);
        PolicySettingsActivity settings = openPolicySettings();
        tapRow(list(settings, R.id.policies_listview), "Front desk");
        settings.findViewById(R.id.edit_policy).performClick();
        final PolicyActivity form = started(settings, PolicyActivity.class);
        assertEquals("Front desk", ((TextView) form.findViewById(R.id.policy_name_field)).getText().toString());

        form.findViewById(R.id.beacons_edit_button).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        // The picker intent carries the stored beacon in the "selectedBeacon" bundle. No result is
        // ever delivered here, so saving must keep the beacon the policy already had.
        assertEquals(7, pick.getBundleExtra("selectedBeacon").getInt("beaconMajor"));
        ((EditText) form.findViewById(R.id.policyDesc)).setText("At the entrance");
        PolicyActivity.doneTextView.performClick();
        waitFor(form::isFinishing);

        Map<?, ?> policy = onlyPolicy();
        assertEquals("At the entrance", policy.get("description"));
        assertEquals(true, policy.get("beaconBased"));
        assertEquals("Desk", ((Map<?, ?>) policy.get("beacon")).get("name"));
    }

    @Test
    public void assignReplacesAnotherPolicyAndRemovalChecksMembersOut() {
        seedGroup("s1", "s2");
        seedPolicy("p1", "Office", map("lat", LAT, "lng", LNG, "radius", 50, "title", "Office"), null, false);
        seedPolicy("p2", "Lab", null, null, true);
        seedAssignment("s2", "p2", "Lab");
        // Ann starts checked in (type 1) to s2, the team that holds Lab.
        seed("subgroup-check-in-current-by-user/" + ANN, map("groupID", "g1", "subgroupID", "s2", "type", 1,
                "source-type", 1, "source-device-type", 3, "timestamp", System.currentTimeMillis()));
        PolicySettingsActivity settings = openPolicySettings();

        tapRow(list(settings, R.id.policies_listview), "Office");
        settings.findViewById(R.id.assign_policy_to_team).performClick();
        idle();
        ListView teams = list(settings, R.id.policyMemberList);
        tapRow(teams, "Team s1");
        pass(1000);
        tapRow(teams, "Team s2");              // holds Lab: asks before replacing it
        pass(1000);
        // Tapping s2, which already has Lab, opens a dialog naming both policies. The positive
        // button accepts the replacement.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) ask.findViewById(android.R.id.message)).getText().toString().contains("remove it and apply Office"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        PolicySettingsActivity.doneTextView.performClick();
        // Saving is asynchronous, so the test waits until s2 points at p1. It then checks that the
        // assignment to s1 was written both under subgroup-policies and on the subgroup itself,
        // and that Ann's entry for s2 now shows the Office title.
        waitFor(() -> "p1".equals(valueAt("subgroup-policies/g1/s2/policyID")));
        assertEquals(true, valueAt("subgroup-policies/g1/s1/hasPolicy"));
        assertEquals("p1", valueAt("subgroups/g1/s1/policyID"));
        assertEquals("Office", valueAt("user-policies/" + ANN + "/g1/s2/title"));

        // Office is taken off s2, where Ann is checked in: she is checked out.
        tapRow(list(settings, R.id.policies_listview), "Office");
        settings.findViewById(R.id.assign_policy_to_team).performClick();
        idle();
        teams = list(settings, R.id.policyMemberList);
        // Tapping s2 again removes Office from it. That clears Ann's user-policies entry for s2
        // and changes her current check-in type from 1 to 2, while s1 keeps p1.
        tapRow(teams, "Team s2");
        pass(1000);
        PolicySettingsActivity.doneTextView.performClick();
        waitFor(() -> Boolean.FALSE.equals(valueAt("subgroup-policies/g1/s2/hasPolicy")));
        assertNull(valueAt("user-policies/" + ANN + "/g1/s2"));
        assertEquals(2L, valueAt("subgroup-check-in-current-by-user/" + ANN + "/type"));
        assertEquals("p1", valueAt("subgroup-policies/g1/s1/policyID"));
    }
}
