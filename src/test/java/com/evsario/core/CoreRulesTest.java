package com.evsario.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupMenu;

import com.evsario.AppTestBase;
import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.models.Group;
import com.evsario.models.ModelforPuller;
import com.evsario.models.SubGroupBaseForPuller;
import com.evsario.models.User;
import com.evsario.services.DataService;
import com.evsario.services.core.MenuManagerService;
import com.evsario.ui.activities.HomeActivity;
import com.evsario.utils.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Rules of the service and model layer that the app's jobs rest on. */
public class CoreRulesTest extends AppTestBase {

    static Map<String, Object> membership(long type) {
        return map("membership-type", type, "timestamp", 1L);
    }

    @Test
    public void savedSessionIsRestoredAndOneWithoutTokenIsNot() {
        User user = new User("alice", "alice@x.com", "secret1", "Alice", "");
        user.setToken("token-1");
        user.setLastLogin("1000");
        SharedPreferenceManager.getInstance().save(user);

        User back = EvsaRioApplication.getUser_2();
        assertEquals("alice", back.getUserID());
        assertEquals("alice@x.com", back.getEmail());
        assertEquals("Alice", back.getFirstName());
        assertEquals("token-1", back.getToken());
        assertEquals("1000", back.getLastLogin());

        user.setToken(null);
        SharedPreferenceManager.getInstance().save(user);
        EvsaRioApplication.setUser(null);
        assertNull(EvsaRioApplication.getUser_2());
    }

    @Test
    public void groupJoinedElsewhereReachesDataServiceAndHomeGridUntilBlocked() {
        signUpUser("alice", "alice@x.com", "secret1", "Alice", "Smith");
        signUpUser("bob", "bob@x.com", "secret2", "Bob", "Jones");
        HomeActivity home = logIn("alice@x.com", "secret1");
        GridView grid = (GridView) home.findViewById(R.id.gridview);
        assertEquals(0, grid.getAdapter().getCount());

        // As bob's device and the server write it: alice blocked in g2, a member of g1 and its team s1.
        seed("groups/g2", map("title", "Hall", "group-owner-id", "bob", "logo-image", map("url", "", "id", "g2")));
        seed("user-group-memberships/alice/g2", membership(-1));
        seed("groups/g1", map("title", "Garden", "group-owner-id", "bob", "logo-image", map("url", "", "id", "g1")));
        seed("subgroups/g1/s1", map("title", "Seeds", "logo-image", map("url", "", "id", "s1")));
        seed("users/bob/profile-image", "http://img/bob.png");
        seed("subgroup-members/g1/s1/bob", membership(1));
        seed("user-subgroup-memberships/alice/g1/s1", membership(3));
        seed("user-group-memberships/alice/g1", membership(3));

        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals("Garden", ((Group) grid.getAdapter().getItem(0)).getTitle());
        assertEquals("Garden", DataService.getInstance().getGroup("g1").getTitle());
        assertNull(DataService.getInstance().getGroup("g2"));
        waitFor(() -> DataService.getInstance().getUser("bob") != null);
        assertEquals("http://img/bob.png", DataService.getInstance().getUser("bob").getProfileImg());
        assertEquals("Seeds", DataService.getInstance().getSubGroup("g1", "s1").getTitle());

        // bob blocks alice in g1: the membership leaves the query, and the card goes.
        seed("user-group-memberships/alice/g1/membership-type", -1L);
        waitFor(() -> grid.getAdapter().getCount() == 0);
        assertNull(DataService.getInstance().getGroup("g1"));
    }

    @Test
    public void menuManagerShowsOnlyTheListedItemsOnceItHoldsAMenu() {
        MenuManagerService manager = new MenuManagerService();
        manager.setUpMenuItems(R.id.notifications, R.id.chat);
        manager.updateMenu(); // no menu yet: nothing to do

        Context context = RuntimeEnvironment.getApplication();
        Menu menu = new PopupMenu(context, new View(context)).getMenu();
        new MenuInflater(context).inflate(R.menu.home, menu);
        manager.setMenu(menu);
        manager.updateMenu();
        assertEquals(Arrays.asList(R.id.notifications, R.id.chat), visibleIds(menu));

        manager.setUpMenuItems(R.id.filter);
        manager.updateMenu();
        assertEquals(Arrays.asList(R.id.filter), visibleIds(menu));
    }

    static List<Integer> visibleIds(Menu menu) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).isVisible()) ids.add(menu.getItem(i).getItemId());
        return ids;
    }

    static ModelforPuller member(String uid, SubGroupBaseForPuller... teams) {
        ModelforPuller m = new ModelforPuller();
        m.setUserId(uid);
        m.setSubGroupList(teams.length == 0 ? null : new ArrayList<>(Arrays.asList(teams)));
        return m;
    }

    @Test
    public void pullerLookupsFindMembersByIdAndByGroup() {
        assertNull(EvsaRioApplication.getAllUserModelData());
        assertTrue(EvsaRioApplication.getAllModelData_CurrentGroup("g1").isEmpty());

        ModelforPuller alice = member("alice", new SubGroupBaseForPuller("g1", "s1"), new SubGroupBaseForPuller("g1", "s2"));
        ModelforPuller bob = member("bob", new SubGroupBaseForPuller("g2", "s3"));
        ModelforPuller carol = member("carol");
        HashMap<String, ModelforPuller> byId = new HashMap<>();
        for (ModelforPuller m : new ModelforPuller[]{alice, bob, carol}) byId.put(m.getUserId(), m);
        EvsaRioApplication.setUserModelData(byId);

        assertSame(bob, EvsaRioApplication.getUserModelData("bob"));
        assertNull(EvsaRioApplication.getUserModelData("dave"));
        assertEquals(3, EvsaRioApplication.getAllUserModelData().size());
        // alice is in two teams of g1 and listed once; carol, in no team, is skipped.
        assertEquals(Arrays.asList(alice), EvsaRioApplication.getAllModelData_CurrentGroup("g1"));

        HashMap<String, ArrayList<String>> teams = new HashMap<>();
        teams.put("S1", new ArrayList<>(Arrays.asList("alice")));
        EvsaRioApplication.setSubGroupMemebers(teams);
        assertEquals(Arrays.asList("alice"), EvsaRioApplication.getSubGroupMemebers("s1"));
        assertNull(EvsaRioApplication.getSubGroupMemebers("s9"));
        EvsaRioApplication.setSubGroupMemebers(null);
    }
}
