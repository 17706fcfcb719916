/*
 * Drives olga's direct-message screen from end to end on top of the seeded team. A 22-message
 * thread with ned is opened from the Chat tab, loaded in two steps and answered, and then the chat
 * panel is used to move to another person and then to a channel. Each move finishes the current
 * ChatActivity and starts a new one, so every later check reads the activity that started returns.
 */
package com.evsario.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.evsario.R;
import com.evsario.ui.activities.ChatActivity;
import com.evsario.ui.activities.HomeActivity;
import com.evsario.ui.fragments.ChatChannelSelectListTab;
import com.evsario.ui.fragments.ChatDirectMessagesTab;
import com.evsario.ui.fragments.UserChatSelectionFragment;

import org.junit.Test;

import java.util.Map;

public class DirectMessagesTest extends ChatTestBase {

    /**
     * The number of children under path, read as a map; used to wait for the server copy of a
     * thread to grow.
     */
    private static int count(String path) {
        return ((Map<?, ?>) valueAt(path)).size();
    }

    @Test
    public void directMessagesReadSendLoadOlderAndSwitchFromThePanel() {
        seedWorld();
        // Adds d02 to d22 at minutes 32 to 52, so with d1 at minute 30 the thread holds 22
        // messages and "hi olga" is the oldest.
        for (int i = 2; i <= 22; i++)
            seed("subgroup-direct-messages/acme/red/ned-olga/d" + (i < 10 ? "0" : "") + i,
                    map("from", "ned", "text", "dm " + i, "type", "text", "timestamp", T0 + (30 + i) * MINUTE));
        HomeActivity home = openTeamTab(1);
        clickRow((ListView) page(home, UserChatSelectionFragment.class).findViewById(R.id.listView), "Ned");
        ChatActivity chat = started(home, ChatActivity.class);
        assertEquals("Ned Newman", ((TextView) chat.findViewById(R.id.to_display_name)).getText().toString());
        // Only 20 of the 22 come in at first, newest last, so position 19 holds "dm 22".
        waitFor(() -> chatAdapter(chat).getCount() == 20);
        assertTrue(texts(chatAdapter(chat).getView(19, null, messages(chat))).contains("dm 22"));

        // The load header brings in the two older messages, 20 + 2 = 22, and puts "hi olga" at the
        // top.
        chat.findViewById(R.id.chat_load_header_text).performClick();
        waitFor(() -> chatAdapter(chat).getCount() == 22);
        assertTrue(texts(chatAdapter(chat).getView(0, null, messages(chat))).contains("hi olga"));

        send(chat, "see you");
        waitFor(() -> count("subgroup-direct-messages/acme/red/ned-olga") == 23);
        waitFor(() -> chatAdapter(chat).getCount() == 23);
        // Ned's recent-chat entry takes the last text sent in the thread.
        assertEquals("see you", valueAt("users-recents-messages/ned/acme-red-ned-olga/lastMessage"));

        // a person picked in the panel opens the thread with them
        pick(panelList(chat, ChatDirectMessagesTab.class), "Mia");
        assertTrue(chat.isFinishing());
        ChatActivity withMia = started(chat, ChatActivity.class);
        assertEquals("Mia", ((TextView) withMia.findViewById(R.id.to_display_name)).getText().toString());
        send(withMia, "hello mia");
        // The mia-olga thread exists on the server only once this first message is written.
        waitFor(() -> valueAt("subgroup-direct-messages/acme/red/mia-olga") != null);
        waitFor(() -> chatAdapter(withMia).getCount() == 1);
        // The count in mia's recent-chat entry is 1 after the single message.
        assertEquals(1L, valueAt("users-recents-messages/mia/acme-red-mia-olga/count"));

        // and a channel picked there opens that channel
        pick(panelList(withMia, ChatChannelSelectListTab.class), "General");
        assertTrue(withMia.isFinishing());
        ChatActivity general = started(withMia, ChatActivity.class);
        waitFor(() -> chatAdapter(general).getCount() == 20);
        assertTrue(texts(chatAdapter(general).getView(19, null, messages(general))).contains("note 25"));
    }
}
