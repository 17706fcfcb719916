package com.evsario.chat;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evsario.AppTestBase;
import com.evsario.R;
import com.evsario.services.DataService;
import com.evsario.ui.activities.ChatActivity;
import com.evsario.ui.activities.HomeActivity;
import com.evsario.ui.fragments.ChatAdapter;

/**
 * Group "acme" with team "red" (olga the owner, mia and ned), its channel "general" holding 25 messages from
 * mia and a direct message from ned to olga, as the server holds them; and the steps from the app's start to
 * the team's Chat and Reports tabs.
 */
abstract class ChatTestBase extends AppTestBase {

    static final long MINUTE = 60000L;
    static final long T0 = System.currentTimeMillis() - 3 * 24 * 60 * MINUTE;

    static void seedWorld() {
        seedAcme();
        seedTeamMember("acme", "red", "mia", 3);
        seedTeamMember("acme", "red", "ned", 3);
        seed("subgroup-channel/acme/red/general", map("title", "General", "created-by", "olga", "timestamp", T0));
        for (int i = 1; i <= 25; i++)
            seed("subgroup-messages/acme/red/general/m" + (i < 10 ? "0" : "") + i, map("from", "mia", "text", "note " + i, "timestamp", T0 + i * MINUTE));
        seed("subgroup-direct-messages/acme/red/ned-olga/d1", map("from", "ned", "text", "hi olga", "type", "text", "timestamp", T0 + 30 * MINUTE));
    }

    /** Logs in as olga, opens the group from the home grid and the team from the group home, then the given tab. */
    HomeActivity openTeamTab(int tab) {
        HomeActivity home = openGroup(logIn("olga@x.com", "secret1"), "Acme Works");
        // the team's members and olga's recent chats are in once the group home lists the team
        waitFor(() -> DataService.getInstance().getUsersBySubgroup("red").size() == 3
                && DataService.getInstance().getUserRecentMessages().size() == 2);
        openTeam(home, "Red Team");
        ViewGroup strip = (ViewGroup) ((ViewGroup) top(home).getView().findViewById(R.id.team_tabs)).getChildAt(0);
        strip.getChildAt(tab).performClick();
        idle();
        assertEquals(tab, pager(home).getCurrentItem());
        return home;
    }

    /** The view of the team home's page at position. */
    static View page(HomeActivity home, Class<? extends Fragment> type) {
        for (Fragment f : top(home).getChildFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        throw new AssertionError("no " + type.getSimpleName());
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
}
