/*
 * Tests the home screen after login over a shared seeded world: the group grid and its counters,
 * the pull-down members panel with search and group filter, the assistant panel, notifications
 * since last seen, the offline snackbar, recent chats and the new-message picker. seedWorld builds
 * the base data used here and by DrawerTest: one group with one team, the owner and a member who
 * is checked in. Each test logs in as the owner and drives the screen through its views, menu
 * action views and popup windows. It then checks what is shown against the seeded data and against
 * the database paths the app writes.
 */
package com.evsario.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsario.AppTestBase;
import com.evsario.R;
import com.evsario.ui.UserListAdapter;
import com.evsario.ui.activities.ChatActivity;
import com.evsario.ui.activities.HomeActivity;
import com.evsario.ui.fragments.ChatChannelSelectListTab;
import com.evsario.ui.fragments.ChatDirectMessagesTab;
import com.evsario.ui.fragments.GroupMembersFragment;
import com.evsario.ui.group_home.GroupHomeFragment;
import com.evsario.ui.user_assistant.AssistanModelClass;
import com.evsario.ui.user_assistant.AssistantFragment;
import com.evsario.ui.user_recentmessages.ChatModel;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** The home screen's jobs from the app's start: grid and counters, members panel, assistant, notifications,
    offline snackbar, recent chats and the new-message picker. */
public class HomeScreenTest extends AppTestBase {

    /** alice (owner) and bob (member) in group g1 "Garden" and its team s1 "Seeds"; bob checked in. */
    static void seedWorld() {
        // Users are signed up before the group, team and memberships that name them.
        signUpUser("alice", "alice@x.com", "secret1", "Alice", "Smith");
        signUpUser("bob", "bob@x.com", "secret2", "Bob", "Jones");
        seed("groups/g1", map("title", "Garden", "address-title", "Park Lane", "group-owner-id", "alice",
                "logo-image", map("url", "", "id", "g1")));
        seed("groups-names/g1", map("title", "Garden"));
        seed("subgroups/g1/s1", map("title", "Seeds", "desc", "Seed team", "subgroup-owner-id", "alice",
                "logo-image", map("url", "", "id", "s1")));
        seedMember("g1", "alice", 1);
        seedTeamMember("g1", "s1", "alice", 1);
        seedMember("g1", "bob", 3);
        seedTeamMember("g1", "s1", "bob", 3);
        // Only bob is checked in (type 1 at time 1000), so one of the group's two members is in,
        // which the grid and header show as 50%.
        seedCheckIn("g1", "s1", "bob", 1, 1000L);
    }

    @Test
    public void homeGridShowsMyGroupsWithCountersAndOpensGroupHome() {
        seedWorld();
        HomeActivity home = logIn("alice@x.com", "secret1");
        GridView grid = (GridView) home.findViewById(R.id.gridview);
        // The owner belongs to one group, so the grid holds one card.
        waitFor(() -> grid.getAdapter().getCount() == 1);
        // A null convert view makes the adapter build a new card, read directly without laying out
        // the grid.
        View card = grid.getAdapter().getView(0, null, grid);
        assertEquals("Garden", ((TextView) card.findViewById(R.id.groupTitleTextView)).getText().toString());
        assertEquals("50%", ((TextView) card.findViewById(R.id.progressTextView)).getText().toString());
        assertEquals("1", ((TextView) home.findViewById(R.id.totalGroups)).getText().toString());
        // The member total is waited for because it arrives after the grid; 2 is the owner plus
        // the one member.
        waitFor(() -> "2".equals(((TextView) home.findViewById(R.id.totalUsers)).getText().toString()));
        assertEquals("50%", ((TextView) home.findViewById(R.id.progressBar2TextView)).getText().toString());

        // Tapping the card replaces the main container with the group's home fragment.
        grid.performItemClick(card, 0, 0);
        idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof GroupHomeFragment);
    }

    /**
     * Builds "name (check-in);" for each group row by asking the adapter for a fresh view, so it
     * reflects the adapter's data rather than what is on screen; a checked-in member reads "Bob
     * Jones (Garden - Seeds);".
     */
    static String names(ExpandableListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            View row = list.getExpandableListAdapter().getGroupView(i, false, null, list);
            b.append(((TextView) row.findViewById(R.id.user_name)).getText()).append(" (")
                    .append(((TextView) row.findViewById(R.id.checkinSubGrop_View)).getText()).append(");");
        }
        return b.toString();
    }

    @Test
    public void membersPanelListsUsersWithCheckInAndFiltersByNameAndGroup() {
        seedWorld();
        signUpUser("carol", "carol@x.com", "secret3", "Carol", "White");
        // A second group, Hall, with team Stage, whose members are the owner and carol; carol is
        // in no other group, so she appears only through Hall.
        seed("groups/g2", map("title", "Hall", "group-owner-id", "alice", "logo-image", map("url", "", "id", "g2")));
        seed("subgroups/g2/s2", map("title", "Stage", "logo-image", map("url", "", "id", "s2")));
        for (String u : new String[]{"alice", "carol"}) {
            seedMember("g2", u, 3);
            seedTeamMember("g2", "s2", u, 3);
        }
        HomeActivity home = logIn("alice@x.com", "secret1");
        View puller = home.findViewById(R.id.puller);
        long t = SystemClock.uptimeMillis();
        // A down, move and up from y 10 to y 400 within 40 ms pulls the panel down; the static
        // flag records that the panel is down.
        puller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        puller.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 200, 0));
        puller.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10, 400, 0));
        pass(500);
        assertTrue(GroupMembersFragment.groupMembersFragmentDown);
        ExpandableListView list = (ExpandableListView) home.findViewById(R.id.members_listView);
        // carol has no check-in, so only her name is matched.
        waitFor(() -> names(list).contains("Bob Jones (Garden - Seeds)") && names(list).contains("Carol White"));

        shadowOf(home).clickMenuItem(R.id.Search_item);
        SearchView search = (SearchView) home.myMenu.findItem(R.id.Search_item).getActionView();
        // "BOB" in upper case finds "Bob Jones" and nothing else, so the name filter is expected
        // to ignore case.
        search.setQuery("BOB", false);
        idle();
        assertEquals("Bob Jones (Garden - Seeds);", names(list));
        // The query is cleared so the group filter below starts from the full list.
        search.setQuery("", false);

        home.myMenu.findItem(R.id.filter).getActionView().findViewById(R.id.button_filter).performClick();
        idle();
        ListView groups = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.filter_group);
        int hall = -1;
        // The filter popup lists group titles; Hall's position is found by scanning, since the
        // order is not assumed.
        for (int i = 0; i < groups.getCount(); i++) if ("Hall".equals(groups.getItemAtPosition(i))) hall = i;
        groups.performItemClick(null, hall, hall);
        idle();
        // Filtering by Hall drops bob, who is only in Garden, and keeps carol.
        assertTrue(names(list), !names(list).contains("Bob") && names(list).contains("Carol White"));

        // A change to Carol's team reaches the panel as often after Hall's members change and Alice
        // joins a third group as before.
        int[] changes = {0};
        list.getExpandableListAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        seedTeamMember("g2", "s2", "carol", 2);
        // before is the number of notifications one change to carol's team produced; after Hall's
        // members change and the owner joins a third group, the same kind of change must notify
        // exactly as often. Extra listeners added by those changes would raise the count and fail
        // the check.
        int before = changes[0];
        // dave is written only as a users node, without signing up.
        seed("users/dave", map("firstName", "Dave", "lastName", "Black"));
        seedMember("g2", "dave", 3);
        seedMember("g2", "dave", 2);
        seed("groups/g3", map("title", "Yard", "group-owner-id", "alice", "logo-image", map("url", "", "id", "g3")));
        seedMember("g3", "alice", 1);
        changes[0] = 0;
        seedTeamMember("g2", "s2", "carol", 3);
        assertEquals(before, changes[0]);

        // Back lifts the panel, and the flag goes false.
        home.onBackPressed();
        pass(500);
        assertTrue(!GroupMembersFragment.groupMembersFragmentDown);
    }

    @Test
    public void assistantPanelSendsTypedAndSpokenTextAndShowsChips() {
        seedWorld();
        HomeActivity home = logIn("alice@x.com", "secret1");
        // Tapping the app bar title opens the assistant fragment in its panel.
        home.findViewById(R.id.title_appbar).performClick();
        idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.assistant_panel) instanceof AssistantFragment);
        ((EditText) home.findViewById(R.id.assistant_input)).setText("  hello  ");
        home.findViewById(R.id.assistant_send).performClick();
        pass(1000);
        // the server's agent answers with suggestion chips
        FirebaseFirestore.getInstance().collection("assistant-chat/alice/chat").add(map("from", "esoxbot",
                "display_text", "Pick one", "timestamp", FieldValue.serverTimestamp(), "type", "suggestion_chips",
                "chips", new ArrayList<>(Arrays.asList("Yes", "No"))));
        pass(1000);
        ListView chat = (ListView) home.findViewById(R.id.assistant_list);
        // Two items: the typed message and the chips message, whose row holds one view for each
        // chip.
        waitFor(() -> chat.getAdapter().getCount() == 2);
        View chipsRow = chat.getAdapter().getView(1, null, chat);
        ViewGroup chips = (ViewGroup) chipsRow.findViewById(R.id.horizontal_layout);
        assertEquals(2, chips.getChildCount());
        // Tapping a chip sends its text; the list later shows "Yes" in the chip row's place.
        chips.getChildAt(0).performClick();
        pass(1000);

        // The mic needs the RECORD_AUDIO permission; the recognizer is then driven by hand through
        // ready, level change and results with one recognized phrase.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        home.findViewById(R.id.assistant_mic).performClick();
        idle();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        shadowOf(recognizer).triggerOnReadyForSpeech(new Bundle());
        shadowOf(recognizer).triggerOnRmsChanged(8f);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("what time is it")));
        shadowOf(recognizer).triggerOnResults(results);
        idle();
        // the chip row makes way for the answer
        waitFor(() -> chat.getAdapter().getCount() == 3);
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < 3; i++) texts.add(((AssistanModelClass) chat.getAdapter().getItem(i)).getDisplay_text());
        assertEquals(Arrays.asList("hello", "Yes", "what time is it"), texts);
        View recycled = chat.getAdapter().getView(2, null, chat);
        // Row 2's view is passed as the convert view for row 0, which checks that a reused row is
        // rebound with row 0's text.
        assertEquals("hello", ((TextView) chat.getAdapter().getView(0, recycled, chat).findViewById(R.id.message_view)).getText().toString());

        home.onBackPressed();
        idle();
        // Back hides the panel and removes its fragment.
        assertEquals(View.GONE, home.findViewById(R.id.assistant_panel).getVisibility());
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.assistant_panel));
    }

    @Test
    public void notificationsSinceLastSeenShowInBadgeAndPopupAndOpeningMarksThemSeen() {
        seedWorld();
        seed("activities-seen-by-user/alice/timestamp", 1000L);
        // Last seen is 1000: the group activity published at 500 is older and the team activity at
        // 2000 is newer, so only one counts, which drives the badge, the single popup row and the
        // count "1".
        seed("group-activity-streams/g1/a0", map("verb", "join", "displayName", "old news", "published", 500L,
                "actor", map("id", "bob", "profile-image", "")));
        // bob has no picture, so his activity's actor carries none
        seed("subgroup-activity-streams/g1/s1/a1", map("verb", "subgroup-checkin", "displayName", "checkin to Seeds",
                "published", 2000L, "actor", map("id", "bob")));
        HomeActivity home = logIn("alice@x.com", "secret1");
        View badge = home.myMenu.findItem(R.id.notifications).getActionView();
        waitFor(() -> badge.findViewById(R.id.badge_view).getVisibility() == View.VISIBLE);

        badge.findViewById(R.id.button1).performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rows = (RecyclerView) popup.getContentView().findViewById(R.id.notificationListview);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("1", ((TextView) popup.getContentView().findViewById(R.id.notiCount)).getText().toString());
        // Opening the popup moves the last-seen time past the newest activity (2000), which is why
        // the badge hides after dismissal.
        assertTrue((Long) valueAt("activities-seen-by-user/alice/timestamp") > 2000L);
        popup.dismiss();
        idle();
        assertEquals(View.GONE, badge.findViewById(R.id.badge_view).getVisibility());
    }

    @Test
    public void offlineSnackbarFollowsConnectivity() {
        seedWorld();
        HomeActivity home = logIn("alice@x.com", "secret1");
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network is kept so it can be restored after the offline case.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The screen learns of the change only through the connectivity broadcast, so one is sent
        // after each change.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        TextView text = (TextView) home.findViewById(R.id.snackbar_text);
        assertEquals("No Internet Connection!", text.getText().toString());
        shadowOf(cm).setActiveNetworkInfo(connected);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        pass(1000);
        // Once back online, the snackbar is removed from the view hierarchy, not just emptied.
        assertNull(home.findViewById(R.id.snackbar_text));
    }

    @Test
    public void recentChatsShowChannelDirectAndBotRowsWithUnreadCountsAndOpenChats() {
        seedWorld();
        // Unread counts come to 4: one channel message, two direct messages from bob and one from
        // the bot, which the chat badge shows.
        seed("subgroup-channel/g1/s1/c1", map("title", "general", "created-by", "bob", "timestamp", 1L));
        // bob's device and the bot post; the server keeps alice's recents
        seed("subgroup-messages/g1/s1/c1/m1", map("from", "bob", "text", "hello team", "timestamp", 3000L));
        seed("subgroup-direct-messages/g1/s1/alice-bob/m2", map("from", "bob", "text", "hi alice", "timestamp", 4000L, "type", "text"));
        seed("subgroup-direct-messages/g1/s1/alice-bob/m3", map("from", "bob", "text", "there?", "timestamp", 5000L, "type", "text"));
        seed("subgroup-direct-messages/g1/s1/alice-esoxbot/m4", map("from", "esoxbot", "text", "Need help?", "timestamp", 6000L, "type", "text"));
        HomeActivity home = logIn("alice@x.com", "secret1");
        // the team was open once, so its tabs' fragments are gone when the chat's panel is used
        openTeam(openGroup(home, "Garden"), "Seeds");
        home.onBackPressed();
        idle();
        View chatIcon = home.myMenu.findItem(R.id.chat).getActionView();
        waitFor(() -> "4".equals(((TextView) chatIcon.findViewById(R.id.badge_view_ChatItem)).getText().toString()));

        chatIcon.findViewById(R.id.notiIcon).performClick();
        idle();
        ListView rows = (ListView) home.findViewById(R.id.all_list);
        // One row per conversation: the channel, the direct chat with bob and the bot's chat.
        waitFor(() -> rows.getAdapter().getCount() == 3);
        Map<String, String> shown = new HashMap<>();
        for (int i = 0; i < 3; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            shown.put(((TextView) row.findViewById(R.id.memName)).getText().toString(),
                    ((TextView) row.findViewById(R.id.lastmessgae)).getText() + "/" + ((TextView) row.findViewById(R.id.numberOfNotification)).getText());
        }
        // The direct row's name is first and last name without a space, the bot row shows its id
        // and the channel row its title; each row shows the last message and its unread count.
        assertEquals("{BobJones=there?/2, esoxbot=Need help?/1, general=hello team/1}", new TreeMap<>(shown).toString());
        // a new direct message counts on its row and adds none
        seed("subgroup-direct-messages/g1/s1/alice-bob/m5", map("from", "bob", "text", "still?", "timestamp", 7000L, "type", "text"));
        // The new message raises the badge to 5 and the direct row's count to 3 without adding a
        // row.
        waitFor(() -> "5".equals(((TextView) chatIcon.findViewById(R.id.badge_view_ChatItem)).getText().toString()));
        assertEquals(3, rows.getAdapter().getCount());
        int dm = -1;
        // The direct row is found by user id, since row order is not fixed.
        for (int i = 0; i < 3; i++) if ("bob".equals(((ChatModel) rows.getItemAtPosition(i)).getUserID())) dm = i;
        View row = rows.getAdapter().getView(dm, null, rows);
        assertEquals("still?/3", ((TextView) row.findViewById(R.id.lastmessgae)).getText() + "/" + ((TextView) row.findViewById(R.id.numberOfNotification)).getText());
        rows.performItemClick(null, dm, dm);
        idle();
        ChatActivity withBob = started(home, ChatActivity.class);
        // Tapping the row opens a chat whose user-dm extra names bob.
        assertEquals("bob", ((UserListAdapter.User) withBob.getIntent().getSerializableExtra("user-dm")).getKey());
        // the chat's panel opens what is picked
        pick(panelList(withBob, ChatDirectMessagesTab.class), "Bob");
        // Picking a person in the chat's direct-message tab starts another chat activity.
        ChatActivity again = started(withBob, ChatActivity.class);
        pick(panelList(again, ChatChannelSelectListTab.class), "general");
        // Picking the channel finishes the chat activity it was picked from.
        assertTrue(again.isFinishing());

        home.findViewById(R.id.newMessage).performClick();
        idle();
        RecyclerView people = (RecyclerView) home.findViewById(R.id.new_message_list);
        // The picker lists two entries before filtering; "Jon" leaves only the one matching
        // "Jones".
        assertEquals(2, people.getAdapter().getItemCount());
        ((EditText) home.findViewById(R.id.new_message_search)).setText("Jon");
        idle();
        // A RecyclerView creates its child views only on layout, so it is measured and laid out
        // before its first child is tapped.
        people.measure(0, 0);
        people.layout(0, 0, 480, 800);
        assertEquals(1, people.getAdapter().getItemCount());
        people.getChildAt(0).performClick();
        Intent chat = shadowOf(home).getNextStartedActivity();
        UserListAdapter.User to = (UserListAdapter.User) chat.getSerializableExtra("user-dm");
        // The started chat gets a user-dm extra naming bob and the team they share.
        assertEquals("bob/s1", to.getKey() + "/" + to.getSubGroupID());
    }
}
