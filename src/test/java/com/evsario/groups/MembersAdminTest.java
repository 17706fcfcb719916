/*
 * Tests the member administration screen the group owner reaches from group settings: accepting
 * and rejecting join requests, promoting, removing and unblocking members, and filtering the
 * all-members list. openSettings seeds one group with a member of each kind, and the settings row
 * tapped decides which tab the members screen opens on. The row helpers find a member's row by id
 * in a list's adapter, scroll it into view and pick an item from its popup menu as a tap would.
 * Assertions then check the lists and the membership paths in the database.
 */
package com.evsario.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.evsario.R;
import com.evsario.ui.GroupMemberAdapter;
import com.evsario.ui.activities.GroupSettingActivity;
import com.evsario.ui.activities.UsersSettingsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;


public class MembersAdminTest extends GroupsTestBase {

    /** Owner alice; member bob; carol asked to join; dave is blocked. Opens the group's settings screen. */
    private GroupSettingActivity openSettings() {
        signUpUser("alice", "alice@example.com", "secret1", "Alice", "Smith");
        signUpUser("bob", "bob@example.com", "secret2", "Bob", "Jones");
        signUpUser("carol", "carol@example.com", "secret3", "Carol", "Brown");
        signUpUser("dave", "dave@example.com", "secret4", "Dave", "Green");
        seedGroup("harbour", "Harbour Club", "alice", "Pier", "");
        // Membership types as the assertions read them: 1 for the owner (set by seedGroup), 3
        // shown as Member, 2 shown as Admin, and -1 for a blocked member, who shows in the blocked
        // list.
        seedMember("harbour", "bob", 3);
        seedMember("harbour", "dave", -1);
        // The request is written both under the group and in the per-user index; the reject test
        // checks that both are removed.
        seed("group-membership-requests/harbour/carol", map("membershipNo", "M7", "message", "Let me in", "timestamp", 5L));
        seed("group-membership-requests-by-user/carol/harbour", map("timestamp", 5L));
        return openGroupSettings(openGroup(logIn("alice@example.com", "secret1"), "Harbour Club"));
    }

    /**
     * The row tapped picks the opening tab: member_request opens on page 1 and all_members on page
     * 0, as the tests assert.
     */
    private static UsersSettingsActivity openMembers(GroupSettingActivity settings, int settingsRow) {
        settings.findViewById(settingsRow).performClick();
        return started(settings, UsersSettingsActivity.class);
    }

    /** Taps the tab, as the user would before acting on its list. */
    private static void tab(UsersSettingsActivity members, int index) {
        ((TabLayout) members.findViewById(R.id.users_setting_tabs)).getTabAt(index).select();
        // The pause gives the tab change and its list time to settle before rows are looked up.
        pass(500);
    }

    /**
     * Linear scan of the adapter by member id; -1 when absent, which the tests use to detect
     * removal. The adapter's count follows the search filter, so a member filtered out also gives
     * -1.
     */
    private static int position(ListView list, String id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((GroupMemberAdapter.GroupMemberData) list.getAdapter().getItem(i)).getID().equals(id)) return i;
        return -1;
    }

    /** The member's row, scrolled into view as the user would, after the list has been laid out. */
    private static View row(ListView list, String id) {
        // A ListView has child views only for visible rows, so the row is selected to scroll it
        // into view and its child index is its adapter position minus the first visible position;
        // position 5 with first visible 3 gives child 2.
        waitFor(() -> position(list, id) >= 0);
        list.setSelection(position(list, id));
        pass(100);
        View row = list.getChildAt(position(list, id) - list.getFirstVisiblePosition());
        assertNotNull(row);
        return row;
    }

    private static String name(ListView list, String id) {
        return ((TextView) row(list, id).findViewById(R.id.Name)).getText().toString();
    }

    /** Opens the row's menu and picks the item, as a tap would. */
    private static void menu(ListView list, String id, int item) {
        row(list, id).findViewById(R.id.popUpButton).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's item listener is called directly with the item found by id, the same call a
        // tap on the shown menu makes.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    @Test
    public void acceptRequestPromoteRemoveUnblockAndSearch() {
        UsersSettingsActivity members = openMembers(openSettings(), R.id.member_request);
        // Opened from the request row, the pager starts on the requests tab.
        assertEquals(1, ((ViewPager) members.findViewById(R.id.users_setting_pager)).getCurrentItem());
        ListView all = (ListView) members.findViewById(R.id.listAllMembers);
        ListView requests = (ListView) members.findViewById(R.id.layout_listview_2);
        ListView blocked = (ListView) members.findViewById(R.id.layout_listview_3);

        assertEquals("Carol Brown", name(requests, "carol"));
        assertEquals("Let me in", ((TextView) row(requests, "carol").findViewById(R.id.Message)).getText().toString());
        // Accepting gives type 3 at both membership indexes and removes the request; in the
        // all-members list the row then reads first name plus role, unlike the full name shown in
        // the request list.
        menu(requests, "carol", R.id.acceptUser);
        waitFor(() -> position(requests, "carol") < 0);
        assertEquals(3L, valueAt("group-members/harbour/carol/membership-type"));
        assertEquals(3L, valueAt("user-group-memberships/carol/harbour/membership-type"));
        assertNull(valueAt("group-membership-requests/harbour/carol"));
        tab(members, 0);
        assertEquals("Carol (Member)", name(all, "carol"));
        assertEquals("Alice (Owner)", name(all, "alice"));

        menu(all, "bob", R.id.makeUseradmin);
        // The label is waited for because it changes only after the new type (2) has been written
        // and read back.
        waitFor(() -> "Bob (Admin)".equals(name(all, "bob")));
        assertEquals(2L, valueAt("group-members/harbour/bob/membership-type"));
        // Removing deletes both membership entries, not just the group's.
        menu(all, "bob", R.id.deleteMember);
        waitFor(() -> position(all, "bob") < 0);
        assertNull(valueAt("group-members/harbour/bob"));
        assertNull(valueAt("user-group-memberships/bob/harbour"));

        tab(members, 2);
        assertEquals("Dave Green", name(blocked, "dave"));
        // Unblocking moves the member from the blocked list to the all-members list, with type
        // going from -1 to 3.
        menu(blocked, "dave", R.id.unBlockMember);
        waitFor(() -> position(blocked, "dave") < 0);
        waitFor(() -> position(all, "dave") >= 0);
        assertEquals(3L, valueAt("group-members/harbour/dave/membership-type"));

        tab(members, 0);
        EditText search = (EditText) members.findViewById(R.id.alluser_search);
        search.setText("car");
        idle();
        // Each query leaves only the matching member in the adapter, at position 0.
        assertEquals(1, all.getAdapter().getCount());
        assertEquals(0, position(all, "carol"));
        search.setText("dav");
        idle();
        assertEquals(1, all.getAdapter().getCount());
        assertEquals(0, position(all, "dave"));
        search.setText("");
        idle();
        // With the query cleared, the list holds the owner, the accepted member and the unblocked
        // one; the removed member stays absent.
        assertEquals(3, all.getAdapter().getCount());
        assertEquals(-1, position(all, "bob"));
    }

    @Test
    public void rejectedRequestLeavesBothRequestListsAndAllMembersOpensFirst() {
        GroupSettingActivity settings = openSettings();
        UsersSettingsActivity members = openMembers(settings, R.id.member_request);
        ListView requests = (ListView) members.findViewById(R.id.layout_listview_2);
        // Rejecting removes the request from both request lists and creates no membership; with
        // the only request gone, the empty view is shown.
        menu(requests, "carol", R.id.deleteUser);
        waitFor(() -> position(requests, "carol") < 0);
        assertNull(valueAt("group-membership-requests/harbour/carol"));
        assertNull(valueAt("group-membership-requests-by-user/carol/harbour"));
        assertNull(valueAt("group-members/harbour/carol"));
        assertEquals(View.VISIBLE, members.findViewById(R.id.group_requests_empty_view).getVisibility());

        UsersSettingsActivity allMembers = openMembers(settings, R.id.all_members);
        assertEquals(0, ((ViewPager) allMembers.findViewById(R.id.users_setting_pager)).getCurrentItem());
        ListView all = (ListView) allMembers.findViewById(R.id.listAllMembers);
        // Two rows are the owner and the existing member; the blocked member is not listed here
        // and the rejected requester never joined.
        waitFor(() -> all.getAdapter().getCount() == 2);
        assertEquals(-1, position(all, "carol"));
    }
}
