/*
 * Checks that memberships written by others reach alice's running session. Groups she belongs to
 * show up in the home grid and in DataService with their teams and fellow members. A blocked
 * membership, type -1, keeps a group out, and switching to it later removes a group already shown.
 */
package com.evsario.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.GridView;

import com.evsario.AppTestBase;
import com.evsario.R;
import com.evsario.models.Group;
import com.evsario.services.DataService;
import com.evsario.ui.activities.HomeActivity;

import org.junit.Test;

import java.util.Map;

/** Rules of the service and model layer that the app's jobs rest on. */
public class CoreRulesTest extends AppTestBase {

    /**
     * A membership node of the given type with a fixed timestamp of 1.
     */
    static Map<String, Object> membership(long type) {
        return map("membership-type", type, "timestamp", 1L);
    }

    @Test
    public void groupJoinedElsewhereReachesDataServiceAndHomeGridUntilBlocked() {
        signUpUser("alice", "alice@x.com", "secret1", "Alice", "Smith");
        signUpUser("bob", "bob@x.com", "secret2", "Bob", "Jones");
        HomeActivity home = logIn("alice@x.com", "secret1");
        GridView grid = (GridView) home.findViewById(R.id.gridview);
        // Alice starts with no groups.
        assertEquals(0, grid.getAdapter().getCount());

        // As bob's device and the server write it: alice blocked in g2, a member of g1 and its team s1.
        seed("groups/g2", map("title", "Hall", "group-owner-id", "bob", "logo-image", map("url", "", "id", "g2")));
        // Type -1 is the blocked membership, so Hall must never appear.
        seed("user-group-memberships/alice/g2", membership(-1));
        seed("groups/g1", map("title", "Garden", "group-owner-id", "bob", "logo-image", map("url", "", "id", "g1")));
        seed("subgroups/g1/s1", map("title", "Seeds", "logo-image", map("url", "", "id", "s1")));
        seed("users/bob/profile-image", "http://img/bob.png");
        seed("subgroup-members/g1/s1/bob", membership(1));
        // Type 3 on both the team and the group makes alice a plain member of Seeds and Garden.
        seed("user-subgroup-memberships/alice/g1/s1", membership(3));
        seed("user-group-memberships/alice/g1", membership(3));

        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals("Garden", ((Group) grid.getAdapter().getItem(0)).getTitle());
        assertEquals("Garden", DataService.getInstance().getGroup("g1").getTitle());
        // The blocked group is not kept in DataService either.
        assertNull(DataService.getInstance().getGroup("g2"));
        // Bob's profile, image included, comes in through his membership of s1.
        waitFor(() -> DataService.getInstance().getUser("bob") != null);
        assertEquals("http://img/bob.png", DataService.getInstance().getUser("bob").getProfileImg());
        assertEquals("Seeds", DataService.getInstance().getSubGroup("g1", "s1").getTitle());

        // bob blocks alice in g1: the membership leaves the query, and the card goes.
        seed("user-group-memberships/alice/g1/membership-type", -1L);
        // Setting the type to -1 empties the grid and drops Garden from DataService.
        waitFor(() -> grid.getAdapter().getCount() == 0);
        assertNull(DataService.getInstance().getGroup("g1"));
    }
}
