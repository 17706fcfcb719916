package com.evsario.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evsario.AppTestBase;
import com.evsario.R;
import com.evsario.services.DataService;
import com.evsario.ui.activities.ChatActivity;
import com.evsario.ui.activities.HomeActivity;
import com.evsario.ui.fragments.ChatAdapter;
import com.evsario.ui.fragments.TeamHomeFragment;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.fakes.BaseCursor;

import java.util.HashMap;
import java.util.Map;

/**
 * Group "acme" with team "red" (olga the owner, mia and ned), its channel "general" holding 25 messages from
 * mia and a direct message from ned to olga, as the server holds them; and the steps from the app's start to
 * the team's Chat and Reports tabs.
 */
abstract class ChatTestBase extends AppTestBase {

    static final long MINUTE = 60000L;
    static final long T0 = System.currentTimeMillis() - 3 * 24 * 60 * MINUTE;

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
        seed("subgroups/acme/red", map("title", "Red Team", "desc", "Red Team desc", "subgroup-owner-id", "olga",
                "members-checked-in", map("count", 0L), "logo-image", map("url", "", "id", "red")));
        seed("subgroups-names/acme/red", map("title", "Red Team", "subgroupImgUrl", "", "ownerImgUrl", ""));
        seed("subgroup-policies/acme/red", map("hasPolicy", false, "policyID", "", "policy-title", "", "subgroup-title", "Red Team"));
        for (String uid : new String[]{"olga", "mia", "ned"}) {
            Map<String, Object> m = map("membership-type", "olga".equals(uid) ? 1L : 3L, "timestamp", 1L);
            seed("group-members/acme/" + uid, m);
            seed("user-group-memberships/" + uid + "/acme", m);
            seed("subgroup-members/acme/red/" + uid, m);
            seed("user-subgroup-memberships/" + uid + "/acme/red", m);
        }
        seed("subgroup-channel/acme/red/general", map("title", "General", "created-by", "olga", "timestamp", T0));
        for (int i = 1; i <= 25; i++)
            seed("subgroup-messages/acme/red/general/m" + (i < 10 ? "0" : "") + i, map("from", "mia", "text", "note " + i, "timestamp", T0 + i * MINUTE));
        seed("subgroup-direct-messages/acme/red/ned-olga/d1", map("from", "ned", "text", "hi olga", "type", "text", "timestamp", T0 + 30 * MINUTE));
    }

    private final java.util.List<Activity> shown = new java.util.ArrayList<>();

    /** Takes this test's screens off the window manager, so that nothing of them is laid out again in a later
        test (their adapters still observe the app's static data services). */
    @After
    public void closeScreens() {
        for (Activity a : shown) a.getWindowManager().removeViewImmediate(a.getWindow().getDecorView());
    }

    static Fragment top(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Logs in as olga, opens the group from the home grid and the team from the group home, then the given tab. */
    HomeActivity openTeamTab(int tab) {
        HomeActivity home = logIn("olga@x.com", "secret1");
        shown.add(home);
        GridView grid = (GridView) home.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        idle();
        // the team's members and olga's recent chats are in once the group home lists the team
        waitFor(() -> DataService.getInstance().getUsersBySubgroup("red").size() == 3
                && DataService.getInstance().getUserRecentMessages().size() == 2);
        clickRow((ListView) top(home).getView().findViewById(R.id.listView), "Red Team");
        assertTrue(top(home) instanceof TeamHomeFragment);
        ViewGroup strip = (ViewGroup) ((ViewGroup) top(home).getView().findViewById(R.id.team_tabs)).getChildAt(0);
        strip.getChildAt(tab).performClick();
        idle();
        assertEquals(tab, pager(home).getCurrentItem());
        return home;
    }

    static ViewPager pager(HomeActivity home) {
        return (ViewPager) top(home).getView().findViewById(R.id.team_pager);
    }

    /** The view of the team home's page at position. */
    static View page(HomeActivity home, Class<? extends Fragment> type) {
        for (Fragment f : top(home).getChildFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Builds the activity of the given class that from started last, as the system would. */
    <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shown.add(activity);
        idle();
        return activity;
    }

    static int rowOf(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount(); i++)
            if (texts(adapter.getView(i, null, list)).contains(text)) return i;
        return -1;
    }

    static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder b = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) b.append(texts(((ViewGroup) view).getChildAt(i)));
        return b.toString();
    }

    static void clickRow(ListView list, String text) {
        waitFor(() -> rowOf(list, text) >= 0);
        int position = rowOf(list, text);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    static ListView messages(ChatActivity chat) {
        return (ListView) chat.findViewById(R.id.chat_listView);
    }

    static ChatAdapter chatAdapter(ChatActivity chat) {
        return (ChatAdapter) ((HeaderViewListAdapter) messages(chat).getAdapter()).getWrappedAdapter();
    }

    static void send(ChatActivity chat, String text) {
        ((TextView) chat.findViewById(R.id.message)).setText(text);
        chat.findViewById(R.id.imageButton2).performClick();
        idle();
    }

    /** The gallery's answer to a query for the picked picture's file path. */
    static class GalleryCursor extends BaseCursor {
        private final String path;

        GalleryCursor(String path) {
            this.path = path;
        }

        @Override
        public boolean moveToFirst() {
            return true;
        }

        @Override
        public int getColumnIndex(String columnName) {
            return MediaStore.Images.Media.DATA.equals(columnName) ? 0 : -1;
        }

        @Override
        public String getString(int columnIndex) {
            return path;
        }

        @Override
        public void close() {
        }
    }
}
