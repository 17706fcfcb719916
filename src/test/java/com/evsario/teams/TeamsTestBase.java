package com.evsario.teams;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.evsario.AppTestBase;
import com.evsario.R;
import com.evsario.ui.activities.AddTeamSettingActivity;
import com.evsario.ui.activities.GroupSettingActivity;
import com.evsario.ui.activities.HomeActivity;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/**
 * Group "acme" (Acme Works) owned by olga, with members mia and ned, and team "red" (Red Team) of
 * olga, as the server holds them; and the steps from the app's start to the team screens.
 */
abstract class TeamsTestBase extends AppTestBase {

    /** Screens of an earlier test stay registered with the app's static observers; start without them. */
    @Before
    public void forgetEarlierObservers() throws Exception {
        java.lang.reflect.Field f = com.evsario.firebase.FirebaseObservers.class.getDeclaredField("firebaseObservers");
        f.setAccessible(true);
        f.set(null, null);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static void seedWorld() {
        signUpUser("olga", "olga@x.com", "secret1", "Olga", "Owner");
        signUpUser("mia", "mia@x.com", "secret2", "Mia", "Member");
        signUpUser("ned", "ned@x.com", "secret3", "Ned", "Newman");
        seed("groups/acme", map("title", "Acme Works", "group-owner-id", "olga", "members-count", 3L,
                "members-checked-in", map("count", 0L), "logo-image", map("url", "", "id", "acme")));
        seed("groups-names/acme", map("title", "Acme Works"));
        groupMember("olga", 1);
        groupMember("mia", 3);
        groupMember("ned", 3);
        seedTeam("red", "Red Team");
        teamMember("red", "olga", 1);
    }

    static void groupMember(String uid, long type) {
        Map<String, Object> m = map("membership-type", type, "timestamp", 1L);
        seed("group-members/acme/" + uid, m);
        seed("user-group-memberships/" + uid + "/acme", m);
    }

    static void seedTeam(String id, String title) {
        seed("subgroups/acme/" + id, map("title", title, "desc", title + " desc", "subgroup-owner-id", "olga",
                "members-checked-in", map("count", 0L), "logo-image", map("url", "", "id", id)));
        seed("subgroups-names/acme/" + id, map("title", title, "subgroupImgUrl", "", "ownerImgUrl", ""));
        seed("subgroup-policies/acme/" + id, map("hasPolicy", false, "policyID", "", "policy-title", "", "subgroup-title", title));
    }

    static void teamMember(String team, String uid, long type) {
        Map<String, Object> m = map("membership-type", type, "timestamp", 1L);
        seed("subgroup-members/acme/" + team + "/" + uid, m);
        seed("user-subgroup-memberships/" + uid + "/acme/" + team, m);
    }

    static Fragment top(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Logs in and opens the group's home from the home grid. */
    HomeActivity openGroupHome(String email, String password) {
        HomeActivity home = logIn(email, password);
        GridView grid = (GridView) home.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        idle();
        return home;
    }

    /** olga: group home, settings button, "Teams" row of the group settings. */
    AddTeamSettingActivity openTeamsList() {
        HomeActivity home = openGroupHome("olga@x.com", "secret1");
        top(home).getView().findViewById(R.id.IVsettingButton).performClick();
        idle();
        GroupSettingActivity settings = started(home, GroupSettingActivity.class);
        settings.findViewById(R.id.open_team_setting_fragment).performClick();
        idle();
        return started(settings, AddTeamSettingActivity.class);
    }

    /** Builds the activity of the given class that from started last, as the system would. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Position of the row whose item's toString or title contains text, or -1. */
    static int rowOf(AdapterView<?> list, String text) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (rowText(list, i).contains(text)) return i;
        }
        return -1;
    }

    static String rowText(AdapterView<?> list, int position) {
        return texts(((ListAdapter) list.getAdapter()).getView(position, null, list));
    }

    static String texts(View view) {
        if (view instanceof android.widget.TextView) return ((android.widget.TextView) view).getText() + " ";
        StringBuilder b = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) b.append(texts(g.getChildAt(i)));
        }
        return b.toString();
    }

    static void clickRow(AdapterView<?> list, String text) {
        waitFor(() -> rowOf(list, text) >= 0);
        int position = rowOf(list, text);
        list.performItemClick(((ListAdapter) list.getAdapter()).getView(position, null, list), position, position);
        idle();
    }
}
