/*
 * Checks olga's team Chat tab: its rows and their order, opening a channel, and the create-channel
 * dialog with the inputs it refuses. The dialog is reached through the tab's floating button and
 * filled by create. Each case is read back both from toasts and from the channel nodes on the
 * server.
 */
package com.evsario.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.ui.activities.ChatActivity;
import com.evsario.ui.activities.HomeActivity;
import com.evsario.ui.fragments.UserChatSelectionFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TeamChatListTest extends ChatTestBase {

    /**
     * Taps the tab's floating button and returns the dialog shown last, which is the
     * create-channel dialog.
     */
    private static Dialog createChannelDialog(View tab) {
        tab.findViewById(R.id.fab1).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fills the channel name and id and taps create; a refused try leaves the dialog open, so one
     * dialog serves several tries in a row.
     */
    private static void create(Dialog dialog, String name, String id) {
        ((EditText) dialog.findViewById(R.id.channel_editText)).setText(name);
        ((EditText) dialog.findViewById(R.id.channel_ID_editText)).setText(id);
        dialog.findViewById(R.id.create_channel).performClick();
        idle();
    }

    @Test
    public void chatTabListsChatsNewestFirstOpensOneAndCreatesChannel() {
        seedWorld();
        HomeActivity home = openTeamTab(1);
        View tab = page(home, UserChatSelectionFragment.class);
        ListView list = (ListView) tab.findViewById(R.id.listView);
        // Two chats plus one teammate with none. Ned's message at minute 30 comes before the
        // channel's last note at minute 25.
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("Ned"));     // newest: ned's message
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("hi olga"));
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("general"));
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("note 25"));
        assertTrue(texts(list.getAdapter().getView(2, null, list)).contains("Mia"));     // a teammate without chats

        clickRow(list, "general");
        // The tapped channel becomes the app's current channel before the chat screen starts.
        assertEquals("general", EvsaRioApplication.getCurrentChannel().getID());
        ChatActivity chat = started(home, ChatActivity.class);
        // The channel's 25 notes come in 20 at first.
        waitFor(() -> chatAdapter(chat).getCount() == 20);

        Dialog dialog = createChannelDialog(tab);
        create(dialog, "Design team", "design");
        waitFor(() -> valueAt("subgroup-channel/acme/red/design") != null);
        assertEquals("Design team", valueAt("subgroup-channel/acme/red/design/title"));
        assertEquals("olga", valueAt("subgroup-channel/acme/red/design/created-by"));
        // A channel that is created closes the dialog.
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void createChannelRefusesEmptyShortLongAndTakenIds() {
        seedWorld();
        HomeActivity home = openTeamTab(1);
        Dialog dialog = createChannelDialog(page(home, UserChatSelectionFragment.class));
        // An empty id gets the fill-all message even though the name is valid.
        create(dialog, "Design", "");
        assertEquals("Insert all fields", ShadowToast.getTextOfLatestToast());
        // A three-letter name fails the length rule, and so does a 25-character name with a
        // four-letter id on the next try.
        create(dialog, "abc", "abc");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Channel name should be atleast 4"));
        create(dialog, "A name longer than twenty", "long");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Channel name should be atleast 4"));
        create(dialog, "Another general", "general");
        // The taken id is known only once the server answers, hence the wait; the title of the
        // existing channel stays as it was.
        waitFor(() -> "This Id is already taken".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("General", valueAt("subgroup-channel/acme/red/general/title"));
        assertNull(valueAt("subgroup-channel/acme/red/abc"));
        assertNull(valueAt("subgroup-channel/acme/red/long"));
        // None of the refusals closes the dialog.
        assertTrue(dialog.isShowing());
    }
}
