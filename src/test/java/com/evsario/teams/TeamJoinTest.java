/*
 * Follows team membership requests from both sides. A member searches a team from the group home,
 * and the request button's label tracks the database through SEND REQUEST, PENDING and JOINED. The
 * search refuses blank and special-character input and shows an error for teams it cannot find. An
 * admin accepts and declines requests from the teams list, which moves or removes the paired
 * request and membership nodes.
 */
package com.evsario.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evsario.R;
import com.evsario.ui.activities.AddTeamSettingActivity;
import com.evsario.ui.activities.HomeActivity;
import com.evsario.ui.fragments.SearchSubGroupFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TeamJoinTest extends TeamsTestBase {

    /**
     * Types into the box and fires IME_ACTION_SEARCH as the keyboard would, then idles; the same
     * fragment view is returned for later polling.
     */
    private static View search(HomeActivity home, String text) {
        View view = top(home).getView();
        EditText box = (EditText) view.findViewById(R.id.searchcSubGroup);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        return view;
    }

    /**
     * The button label is the test's view of the request state.
     */
    private static String label(View view) {
        return ((Button) view.findViewById(R.id.sendReqBtn)).getText().toString();
    }

    @Test
    public void memberFindsTeamAndRequestsToJoin() {
        seedAcme();
        HomeActivity home = openGroup(logIn("mia@x.com", "secret2"), "Acme Works");
        // The search button puts SearchSubGroupFragment on top of the group home.
        top(home).getView().findViewById(R.id.subgroup_searchButton).performClick();
        idle();
        assertTrue(top(home) instanceof SearchSubGroupFragment);

        // "Red" finds the team with id red; the later "red" search finds it too.
        View view = search(home, "Red");
        waitFor(() -> view.findViewById(R.id.card_view).getVisibility() == View.VISIBLE);
        assertEquals("Red Team", ((TextView) view.findViewById(R.id.groupTitleTextView)).getText().toString());
        assertEquals("SEND REQUEST", label(view));

        view.findViewById(R.id.sendReqBtn).performClick();
        // Sending writes both the team-side and the user-side request nodes.
        waitFor(() -> "PENDING".equals(label(view)));
        assertNotNull(valueAt("subgroup-membership-requests/acme/red/mia/timestamp"));
        assertNotNull(valueAt("subgroup-membership-requests-by-user/mia/acme/red"));

        // A second tap withdraws the request and removes the team-side node.
        view.findViewById(R.id.sendReqBtn).performClick();
        waitFor(() -> "SEND REQUEST".equals(label(view)));
        assertNull(valueAt("subgroup-membership-requests/acme/red/mia"));

        view.findViewById(R.id.sendReqBtn).performClick();
        waitFor(() -> "PENDING".equals(label(view)));
        // Searching again rebuilds the card from the stored request, which still reads PENDING.
        search(home, "red");
        waitFor(() -> "PENDING".equals(label(view)));

        // Making mia a member while the card is shown turns the label to JOINED, so the card
        // follows live changes.
        seedTeamMember("acme", "red", "mia", 3); // an admin accepted
        waitFor(() -> "JOINED".equals(label(view)));

        // later changes to the team found before leave the one shown now alone
        seedAcmeTeam("blue", "Blue Team");
        // The card now shows blue; the red rename and new member that follow must not reach it, so
        // the old team's changes no longer update the view.
        search(home, "Blue");
        waitFor(() -> "Blue Team".equals(((TextView) view.findViewById(R.id.groupTitleTextView)).getText().toString()));
        seed("subgroups-names/acme/red/title", "Red Crew");
        seedTeamMember("acme", "red", "ned", 3);
        assertEquals("Blue Team", ((TextView) view.findViewById(R.id.groupTitleTextView)).getText().toString());
        assertEquals("SEND REQUEST", label(view));
    }

    @Test
    public void teamSearchRefusesEmptyOddAndUnknownIds() {
        seedAcme();
        HomeActivity home = openGroup(logIn("mia@x.com", "secret2"), "Acme Works");
        top(home).getView().findViewById(R.id.subgroup_searchButton).performClick();
        idle();
        // A single space counts as empty.
        search(home, " ");
        assertEquals("Fields Should not be left Empty", ShadowToast.getTextOfLatestToast());
        // The hyphen is refused before any lookup.
        search(home, "red-team");
        assertEquals("Special Characters are not allowed.", ShadowToast.getTextOfLatestToast());
        // No team matches "Blue Team" here, so the error text shows and the card stays hidden.
        View view = search(home, "Blue Team");
        waitFor(() -> view.findViewById(R.id.subGroupErrorText).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.card_view).getVisibility());
    }

    @Test
    public void adminAcceptsAndDeclinesTeamRequests() {
        seedAcme();
        // Two pending requests are seeded on both the team side and the user side, the same pair
        // that sending a request writes.
        seed("subgroup-membership-requests/acme/red/mia", map("message", "", "timestamp", 5L));
        seed("subgroup-membership-requests-by-user/mia/acme/red", map("timestamp", 5L));
        seed("subgroup-membership-requests/acme/red/ned", map("message", "", "timestamp", 6L));
        seed("subgroup-membership-requests-by-user/ned/acme/red", map("timestamp", 6L));
        AddTeamSettingActivity teams = openTeamsList();
        // The team_requests menu item switches the activity to its request list and retitles the
        // toolbar.
        shadowOf(teams).clickMenuItem(R.id.team_requests);
        idle();
        assertEquals("Team Requests", AddTeamSettingActivity.titleToolBarText.getText().toString());
        ListView list = (ListView) teams.findViewById(R.id.subgroup_request_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The row found by Mia's name also names the team the request is for.
        assertTrue(rowText(list, rowOf(list, "Mia")).contains("Red Team"));

        // Accepting deletes the request and writes membership type 3 on both the team and the user
        // side.
        list.getAdapter().getView(rowOf(list, "Mia"), null, list).findViewById(R.id.requestAccept).performClick();
        waitFor(() -> valueAt("subgroup-membership-requests/acme/red/mia") == null);
        assertEquals(3L, valueAt("subgroup-members/acme/red/mia/membership-type"));
        assertEquals(3L, valueAt("user-subgroup-memberships/mia/acme/red/membership-type"));
        waitFor(() -> list.getAdapter().getCount() == 1);

        // With mia's row gone, ned's is the only one, at position 0; declining removes both
        // request nodes and adds no membership.
        list.getAdapter().getView(0, null, list).findViewById(R.id.requestDecline).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertNull(valueAt("subgroup-membership-requests/acme/red/ned"));
        assertNull(valueAt("subgroup-membership-requests-by-user/ned/acme/red"));
        assertNull(valueAt("subgroup-members/acme/red/ned"));
        TextView empty = (TextView) teams.findViewById(R.id.subgroup_requests_empty_view);
        // With no rows left, the empty view shows its text.
        waitFor(() -> empty.getVisibility() == View.VISIBLE && "No requests".equals(empty.getText().toString()));
    }
}
