/*
 * Tests the navigation drawer from a logged-in home screen, over the world seeded by
 * HomeScreenTest.seedWorld: the profile header, a manual check-in through the team list and
 * check-out, the two-step profile settings form with its rules, and logging out and back in.
 * openDrawer and openProfile are static helpers that open the drawer and the profile fragment on a
 * given home activity. Checks read the database paths the app writes, the saved session, the auth
 * state and what the screen shows.
 */
package com.evsario.home;

import static com.evsario.home.HomeScreenTest.seedWorld;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.evsario.AppTestBase;
import com.evsario.R;
import com.evsario.services.DataService;
import com.evsario.ui.activities.HomeActivity;
import com.evsario.ui.activities.LoginActivity;
import com.evsario.ui.fragments.ProfileSettingsFragment;
import com.evsario.utils.SharedPreferenceManager;
import com.google.firebase.FirebaseStandIn;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowProgressDialog;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/** The drawer's jobs from the app's start: profile header, manual check-in and check-out, profile settings
    (with the form's rules) and log out. */
public class DrawerTest extends AppTestBase {

    /**
     * The pause lets the drawer finish opening before its views are used; the same activity is
     * returned so calls can be chained.
     */
    static HomeActivity openDrawer(HomeActivity home) {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        pass(1000);
        return home;
    }

    static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerShowsProfileAndChecksInAndOutThroughTheTeamList() {
        seedWorld();
        HomeActivity home = openDrawer(logIn("alice@x.com", "secret1"));
        assertEquals("Alice Smith", text(home, R.id.owner_name));
        assertEquals("alice@x.com", text(home, R.id.owner_email));
        Button button = (Button) home.findViewById(R.id.checkinOutButton);
        assertEquals("Check In", button.getText().toString());

        // The button does not check in by itself; it enables the team list, and the check-in
        // happens when a team row is picked.
        button.performClick();
        ExpandableListView teams = (ExpandableListView) home.findViewById(R.id.expand_listView);
        assertTrue(teams.isEnabled());
        teams.expandGroup(0);
        // performItemClick takes a flat list position, so the packed position of group 0, child 0
        // is converted after the group is expanded.
        int child = teams.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        teams.performItemClick(null, child, 0);
        pass(2500);
        assertEquals("Check Out", button.getText().toString());
        // The current check-in reads group id / team id, and the user's current entry holds type 1
        // for a check-in.
        assertEquals("g1/s1", text(home, R.id.current_checkin));
        assertEquals(1L, valueAt("subgroup-check-in-current-by-user/alice/type"));

        button.performClick();
        pass(2500);
        assertEquals("Check In", button.getText().toString());
        // a check-out is type 2 in the history, the team's current entry and the user's current entry
        Map<?, ?> records = (Map<?, ?>) valueAt("subgroup-check-in-records/g1/s1/alice");
        // The history holds two records, the check-in and the check-out; the greatest key in
        // sorted order is taken as the latest.
        assertEquals(2, records.size());
        String last = new TreeSet<>((Set<String>) records.keySet()).last();
        assertEquals(2L, ((Map<?, ?>) records.get(last)).get("type"));
        assertEquals(2L, valueAt("subgroup-check-in-current/g1/s1/alice/type"));
        assertEquals(2L, valueAt("subgroup-check-in-current-by-user/alice/type"));
        // After check-out, the current check-in line is cleared.
        assertEquals("", text(home, R.id.current_checkin));
    }

    /**
     * Tapping the header image puts the profile fragment in the main container, which is returned.
     */
    static ProfileSettingsFragment openProfile(HomeActivity home) {
        openDrawer(home).findViewById(R.id.owner_image).performClick();
        idle();
        return (ProfileSettingsFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void profileSettingsSaveFieldsPictureAndPassword() throws Exception {
        seedWorld();
        HomeActivity home = logIn("alice@x.com", "secret1");
        openProfile(home);
        assertEquals("Alice", text(home, R.id.editText_firstName));
        ((EditText) home.findViewById(R.id.editText_firstName)).setText("Alicia");
        ((EditText) home.findViewById(R.id.editText_contact)).setText("01234567890");
        // The picture is picked and cropped before Continue, so it is saved together with the
        // fields.
        home.findViewById(R.id.userProfileImage).performClick();
        pickAndCropPicture(home);
        // Continue moves from the first form (names, contact) to the second (old and new
        // password); Save on the second form writes everything.
        home.findViewById(R.id.profileForm1_Continue).performClick();
        ((EditText) home.findViewById(R.id.editText_oldPassword)).setText("secret1");
        ((EditText) home.findViewById(R.id.editText_newPassword)).setText("newpass1");
        home.findViewById(R.id.profileForm2_Save).performClick();
        // The wait targets the owner image URL copied onto the group the user owns; the assertions
        // then expect the same URL on the owned team and in the user's profile.
        waitFor(() -> valueAt("groups/g1/owner-img-url") != null && !"".equals(valueAt("groups/g1/owner-img-url")));
        assertEquals("Alicia", valueAt("users/alice/firstName"));
        assertEquals("01234567890", valueAt("users/alice/contactNumber"));
        String url = (String) valueAt("users/alice/profile-image");
        assertEquals(url, valueAt("subgroups/g1/s1/owner-img-url"));
        // The password has changed: the new one is accepted for this user.
        assertTrue(FirebaseStandIn.checkPassword("alice", "newpass1"));
        assertTrue(new File(Uri.parse(url).getPath()).length() > 0);
    }

    @Test
    public void profileFormRefusesShortNamesAndAWrongOldPassword() {
        seedWorld();
        HomeActivity home = logIn("alice@x.com", "secret1");
        openProfile(home);
        EditText first = (EditText) home.findViewById(R.id.editText_firstName);
        // Trimmed, " Al " has 2 characters, so it is refused, the error is set on the field and
        // the second form stays hidden.
        first.setText(" Al ");
        home.findViewById(R.id.profileForm1_Continue).performClick();
        assertNotNull(first.getError());
        assertEquals(View.GONE, home.findViewById(R.id.form2_profileSetting).getVisibility());

        first.setText("Alicia");
        home.findViewById(R.id.profileForm1_Continue).performClick();
        ((EditText) home.findViewById(R.id.editText_oldPassword)).setText("wrong12");
        ((EditText) home.findViewById(R.id.editText_newPassword)).setText("newpass1");
        home.findViewById(R.id.profileForm2_Save).performClick();
        // A wrong old password clears that field and leaves no progress dialog showing; the new
        // first name passed the first form but is not saved, and the old password still works.
        waitFor(() -> "".equals(text(home, R.id.editText_oldPassword)));
        assertTrue(ShadowProgressDialog.getLatestDialog() == null
                || !ShadowProgressDialog.getLatestDialog().isShowing());
        assertEquals("Alice", valueAt("users/alice/firstName"));
        assertTrue(FirebaseStandIn.checkPassword("alice", "secret1"));
    }

    @Test
    public void logoutClearsTheSessionAndReturnsToLoginAndTheUserCanLogInAgain() {
        seedWorld();
        HomeActivity home = logIn("alice@x.com", "secret1");
        // Logging in registers this device's token and a presence connection; logging out must
        // remove both.
        assertNotNull(valueAt("users/alice/fcmTokens/" + DEVICE_ID));
        assertNotNull(valueAt("users-presence/alice/connections"));
        openDrawer(home).findViewById(R.id.logout_text).performClick();
        idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertNull(valueAt("users/alice/fcmTokens/" + DEVICE_ID));
        assertNull(valueAt("users-presence/alice/connections"));
        // The saved session and the signed-in user are both cleared.
        assertNull(SharedPreferenceManager.getInstance().retrieve());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // the signed-out user's data no longer flows in
        seed("groups/g1/title", "Garden Club");
        assertNull(DataService.getInstance().getGroup("g1"));

        HomeActivity again = logIn("alice@x.com", "secret1");
        GridView grid = (GridView) again.findViewById(R.id.gridview);
        // Logging in again reloads the user's data from the start: the grid shows the group again
        // and the drawer shows the user.
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals("Alice Smith", text(openDrawer(again), R.id.owner_name));
    }
}
