/*
 * Drives the group search screen from the home screen: each test signs up a group owner and a
 * second user, logs in as the second user and opens the search fragment through the floating
 * button and its menu item. One test follows the single join button through Join, Cancel Request
 * and JOINED, checking what each tap writes under the membership-request paths and how a
 * membership written from outside changes the button. It also checks that a newly found group
 * starts from Join again. The other test covers how the search box refuses blank and
 * special-character input and how an unknown id is shown.
 */
package com.evsario.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evsario.R;
import com.evsario.ui.activities.HomeActivity;
import com.evsario.ui.home.group_search.GroupSearchFragment;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class GroupSearchTest extends GroupsTestBase {

    /**
     * The owner is signed up before seedGroup names him as owner; the logged-in user is signed up
     * last and holds no membership in teamx, so the search result starts at Join. Returns the root
     * view of the fragment, after asserting it is a GroupSearchFragment.
     */
    private View openSearch() {
        signUpUser("bob", "bob@example.com", "secret2", "Bob", "Jones");
        seedGroup("teamx", "Team X", "bob", "harbour", "");
        signUpUser("alice", "alice@example.com", "secret1", "Alice", "Smith");
        HomeActivity home = logIn("alice@example.com", "secret1");
        // click() idles after each tap, so the second item is looked up only after the first tap's
        // work has run.
        click(home.findViewById(R.id.btnFab).getRootView(), R.id.btnFab);
        click(home.findViewById(R.id.item2).getRootView(), R.id.item2);
        assertTrue(top(home) instanceof GroupSearchFragment);
        return top(home).getView();
    }

    /**
     * The query reaches the fragment through the keyboard's search action, not a button; idle()
     * lets the lookup it starts run before the caller asserts.
     */
    private static void search(View screen, String text) {
        EditText box = (EditText) screen.findViewById(R.id.searchcSubGroup);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    @Test
    public void findGroupByIdAskToJoinCancelAndGetAccepted() {
        View screen = openSearch();
        // One button is fetched once and reused through every state and for both groups searched,
        // so its label and enabled state are the whole record of what the screen thinks the
        // membership is.
        Button join = (Button) screen.findViewById(R.id.sendReqBtn);
        // The query differs from the id teamx only in letter case, and the test expects the card
        // for that group, so the lookup must not depend on case.
        search(screen, "TeamX");
        waitFor(() -> screen.findViewById(R.id.card_view).getVisibility() == View.VISIBLE);
        assertEquals("Team X", ((TextView) screen.findViewById(R.id.groupTitleTextView)).getText().toString());
        assertEquals("harbour", ((TextView) screen.findViewById(R.id.location_tv)).getText().toString());
        // The label is waited for rather than asserted, since it is set only once the user's state
        // for the found group has loaded.
        waitFor(() -> "Join".equals(join.getText().toString()));

        ((EditText) screen.findViewById(R.id.message)).setText("Hello");
        // The first tap sends a request carrying the typed message; it must land both in the
        // group's request list and in the per-user index.
        join.performClick();
        waitFor(() -> "Cancel Request".equals(join.getText().toString()));
        assertEquals("Hello", valueAt("group-membership-requests/teamx/alice/message"));
        assertTrue(valueAt("group-membership-requests-by-user/alice/teamx") != null);

        // A tap while a request is pending withdraws it, and both entries must be gone.
        join.performClick();
        waitFor(() -> "Join".equals(join.getText().toString()));
        assertNull(valueAt("group-membership-requests/teamx/alice"));
        assertNull(valueAt("group-membership-requests-by-user/alice/teamx"));

        // The request is sent again so that acceptance can be shown from the pending state.
        join.performClick();
        waitFor(() -> "Cancel Request".equals(join.getText().toString()));
        // The owner accepts on another device.
        Map<String, Object> accept = new HashMap<>();
        // Type 3 at both membership indexes, plus the request set to null so it is deleted, all in
        // one updateChildren call.
        accept.put("group-members/teamx/alice", map("membership-type", 3L, "timestamp", 2L));
        accept.put("user-group-memberships/alice/teamx", map("membership-type", 3L, "timestamp", 2L));
        accept.put("group-membership-requests/teamx/alice", null);
        FirebaseDatabase.getInstance().getReference().updateChildren(accept, null);
        waitFor(() -> "JOINED".equals(join.getText().toString()));
        // Once joined, the button and the message box are both disabled, so nothing more can be
        // sent for this group.
        assertFalse(join.isEnabled());
        assertFalse(screen.findViewById(R.id.message).isEnabled());

        // The next group found starts again from Join.
        seedGroup("teamy", "Team Y", "bob", "", "");
        // A second search must reset the shared button to an enabled Join rather than carry JOINED
        // over from Team X.
        search(screen, "TeamY");
        waitFor(() -> "Join".equals(join.getText().toString()));
        assertTrue(join.isEnabled());
        // A later change to Team X leaves the button for Team Y alone.
        accept.clear();
        // The map is reused after clear(); only Team X's membership-type changes, to 2.
        accept.put("group-members/teamx/alice/membership-type", 2L);
        FirebaseDatabase.getInstance().getReference().updateChildren(accept, null);
        // After the wait, the button must still read Join: Team X's listener must no longer drive
        // the button now that Team Y is shown.
        pass(500);
        assertEquals("Join", join.getText().toString());
    }

    @Test
    public void searchChecksEmptySpecialCharactersAndUnknownIds() {
        View screen = openSearch();
        // Two spaces count as empty, so the input is expected to be trimmed before the empty
        // check.
        search(screen, "  ");
        assertEquals("Fields Should not be left Empty", latestToast());
        // A single hyphen is enough to be refused.
        search(screen, "team-x");
        assertEquals("Special Characters are not allowed.", latestToast());
        search(screen, "nosuch");
        // An unknown id shows the error text and keeps the result card hidden.
        waitFor(() -> screen.findViewById(R.id.subGroupErrorText).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.card_view).getVisibility());
    }
}
