/*
 * Checks the group home screen for its owner and for a plain member. Groups, teams, memberships, a
 * current check-in and a location policy are seeded first. The screen is then read for its info
 * texts, its presence percentages, its team rows with their policy icons and the buttons each role
 * gets, and its taps to settings and to a team home are followed.
 */
package com.evsario.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evsario.R;
import com.evsario.ui.activities.GroupSettingActivity;
import com.evsario.ui.activities.HomeActivity;
import com.evsario.ui.fragments.TeamHomeFragment;
import com.evsario.ui.group_home.GroupHomeFragment;

import org.junit.Test;

public class GroupHomeTest extends GroupsTestBase {

    /** Team t of group g (its counters are the server's), with user as a member of the given type. */
    static void seedTeam(String g, String t, String title, String user, int type) {
        seed("subgroups/" + g + "/" + t, map("title", title, "desc", title + " team", "logo-image", map("url", "", "id", t)));
        seed("subgroups-names/" + g + "/" + t, map("title", title));
        seedTeamMember(g, t, user, type);
    }

    private static void text(View screen, int id, String expected) {
        assertEquals(expected, ((TextView) screen.findViewById(id)).getText().toString());
    }

    @Test
    public void groupHomeShowsInfoTeamsPolicyIconsAndOpensSettingsAndTeam() {
        signUpUser("alice", "alice@example.com", "secret1", "Alice", "Smith");
        signUpUser("bob", "bob@example.com", "secret2", "Bob", "Jones");
        seedGroup("harbour", "Harbour Club", "alice", "Pier", "Sailing on weekends");
        seedMember("harbour", "bob", 3);
        seedTeam("harbour", "t1", "Crew", "alice", 1);
        seedTeamMember("harbour", "t1", "bob", 3);
        // Alice is checked in, one of the two members, so both the group and its team show 50%.
        seed("subgroup-check-in-current/harbour/t1/alice", map("type", 1L, "timestamp", 5L));
        // A location-based policy with a location for team t1, which should light the team's fence
        // icon.
        seed("subgroup-policies/harbour/t1", map("hasPolicy", true, "policyID", "p1", "policy-title", "Pier fence"));
        seed("policies/harbour/p1", map("policyID", "p1", "title", "Pier fence", "description", "", "locationBased", true,
                "location", map("radius", 100.5, "lat", 51.5, "lng", -0.12, "title", "Pier")));

        HomeActivity home = openGroup(logIn("alice@example.com", "secret1"), "Harbour Club");
        assertTrue(top(home) instanceof GroupHomeFragment);
        View screen = top(home).getView();
        text(screen, R.id.groupLocationName, "Harbour Club");
        text(screen, R.id.groupLocationText, "Pier");
        text(screen, R.id.groupDescriptionTextView, "Sailing on weekends");
        // The percentage shows only once the check-in is read, hence the wait.
        waitFor(() -> "50%".equals(((TextView) screen.findViewById(R.id.progress_percentage)).getText().toString()));

        ListView teams = (ListView) screen.findViewById(R.id.listView);
        waitFor(() -> teams.getAdapter().getCount() == 1);
        // The fence icon is waited for after the row appears; no beacon policy is seeded, so the
        // beacon icon stays hidden.
        waitFor(() -> teams.getAdapter().getView(0, null, teams).findViewById(R.id.fence_symbol).getVisibility() == View.VISIBLE);
        View row = teams.getAdapter().getView(0, null, teams);
        text(row, R.id.subGroupTitle, "Crew");
        text(row, R.id.progressBar2TextView, "50%");
        assertEquals(View.GONE, row.findViewById(R.id.beacon_symbol).getVisibility());

        // The owner gets the settings button, not the team search.
        waitFor(() -> screen.findViewById(R.id.IVsettingButton).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.subgroup_searchButton).getVisibility());
        click(screen, R.id.IVsettingButton);
        // The settings tap starts GroupSettingActivity; only the intent is inspected, and the
        // activity is not run.
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(GroupSettingActivity.class.getName(), settings.getComponent().getClassName());

        // Tapping the row swaps the group home for the team home, with the team's name in the
        // toolbar.
        teams.performItemClick(row, 0, 0);
        idle();
        assertTrue(top(home) instanceof TeamHomeFragment);
        text(home.findViewById(R.id.toolbar), R.id.title_appbar_name, "Crew");
    }

    @Test
    public void plainMemberGetsTeamSearchAndNoOtherGroupsTeams() {
        signUpUser("alice", "alice@example.com", "secret1", "Alice", "Smith");
        signUpUser("bob", "bob@example.com", "secret2", "Bob", "Jones");
        seedGroup("harbour", "Harbour Club", "alice", "Pier", "");
        seedMember("harbour", "bob", 3);
        // Bob owns a second group with its own team t2.
        seedGroup("dock", "Dock Hands", "bob", "", "");
        seedTeam("dock", "t2", "Dockers", "bob", 1);

        HomeActivity home = logIn("bob@example.com", "secret2");
        // Dock Hands must reach bob's grid before Harbour Club is opened, so the later change to
        // its team comes while that group is already loaded.
        waitFor(() -> positionOf((android.widget.GridView) home.findViewById(R.id.gridview), "Dock Hands") >= 0);
        openGroup(home, "Harbour Club");
        View screen = top(home).getView();
        // A plain member gets the team search instead of settings.
        waitFor(() -> screen.findViewById(R.id.subgroup_searchButton).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.IVsettingButton).getVisibility());

        // A change to a team of another group must not land in this group's list.
        seed("subgroups/dock/t2/title", "Dock Crew");
        // The title change in dock leaves harbour's list empty and its empty view shown.
        ListView teams = (ListView) screen.findViewById(R.id.listView);
        assertEquals(0, teams.getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.subgroups_empty_view).getVisibility());
    }
}
