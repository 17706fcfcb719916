/*
 * Tests the team channel chat from the owner olga's side, as she opens "general" from the team's
 * chat tab. The covered ground is paging in older messages, sending text, attaching a picture or a
 * document, downloading them, and a failed upload. Each test calls seedWorld and then openGeneral,
 * and checks what the app wrote through valueAt on the database paths. What the screen shows is
 * checked by rendering rows of the chat adapter. The seeded channel holds 25 messages, "note 1" to
 * "note 25", the newest from Mia Member, and olga has 25 unread.
 */
package com.evsario.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.evsario.R;
import com.evsario.ui.activities.ChatActivity;
import com.evsario.ui.activities.HomeActivity;
import com.evsario.ui.fragments.UserChatSelectionFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

public class ChannelChatTest extends ChatTestBase {

    /**
     * Index 1 of the team pager is the chat tab. Waiting for exactly 20 rows means the first page
     * has loaded: the newest 20 of the 25 seeded messages, notes 6 to 25.
     */
    private ChatActivity openGeneral() {
        HomeActivity home = openTeamTab(1);
        clickRow((ListView) page(home, UserChatSelectionFragment.class).findViewById(R.id.listView), "general");
        ChatActivity chat = started(home, ChatActivity.class);
        waitFor(() -> chatAdapter(chat).getCount() == 20);
        return chat;
    }

    /** The newest message of the channel. */
    private static Map<?, ?> last(String channel) {
        // Picks the message with the largest timestamp rather than relying on key or map order. On
        // equal timestamps, the one met later in the map's iteration wins because of the >= test.
        Map<?, ?> all = (Map<?, ?>) valueAt("subgroup-messages/acme/red/" + channel);
        Map<?, ?> last = null;
        for (Object m : all.values())
            if (last == null || (Long) ((Map<?, ?>) m).get("timestamp") >= (Long) last.get("timestamp")) last = (Map<?, ?>) m;
        return last;
    }

    @Test
    public void channelChatShowsLastMessagesLoadsOlderSendsAndResetsUnreadOnLeave() {
        seedWorld();
        // The recents key joins group, team and channel with dashes, and its count is olga's
        // unread total before she opens the channel.
        assertEquals(25L, valueAt("users-recents-messages/olga/acme-red-general/count"));
        ChatActivity chat = openGeneral();
        // Row 19 is the last of the 20 shown, so the newest message sits at the bottom.
        assertTrue(texts(chatAdapter(chat).getView(19, null, messages(chat))).contains("note 25"));
        assertTrue(texts(chatAdapter(chat).getView(19, null, messages(chat))).contains("Mia Member"));

        // The load header fetches the 5 older messages, bringing the count to 25. The header is
        // then removed because nothing older is left.
        chat.findViewById(R.id.chat_load_header_text).performClick();
        waitFor(() -> chatAdapter(chat).getCount() == 25);
        assertEquals("Chat Loaded", ShadowToast.getTextOfLatestToast());
        // texts() adds a space after each text, so "note 1 " matches note 1 only and not notes 10
        // to 19.
        assertTrue(texts(chatAdapter(chat).getView(0, null, messages(chat))).contains("note 1 "));
        assertTrue(chat.findViewById(R.id.chat_load_header_text) == null);

        // A text of only spaces must not be stored: the channel still holds 25 messages.
        send(chat, "   ");
        assertEquals(25, ((Map<?, ?>) valueAt("subgroup-messages/acme/red/general")).size());
        // Surrounding spaces are trimmed before storing, the input is cleared, and Mia's recents
        // entry takes the new text as lastMessage.
        send(chat, "  hello team ");
        waitFor(() -> chatAdapter(chat).getCount() == 26);
        assertEquals("hello team", last("general").get("text"));
        assertEquals("olga", last("general").get("from"));
        assertEquals("", ((android.widget.TextView) chat.findViewById(R.id.message)).getText().toString());
        assertEquals("hello team", valueAt("users-recents-messages/mia/acme-red-general/lastMessage"));

        // Leaving through the back button finishes the screen and sets olga's unread count for the
        // channel back to 0.
        chat.findViewById(R.id.back_b).performClick();
        idle();
        assertTrue(chat.isFinishing());
        assertEquals(0L, valueAt("users-recents-messages/olga/acme-red-general/count"));
    }

    @Test
    public void imageAndFileAreUploadedSentViewedAndDownloaded() throws Exception {
        seedWorld();
        ChatActivity chat = openGeneral();
        ShadowActivity screen = shadowOf(chat);

        // a picture from the gallery
        File picture = new File(chat.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 8 by 8 PNG is written, so the uploaded copy can be compared by length.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        chat.findViewById(R.id.attachImage).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery_icon).performClick();
        // The gallery icon starts an ACTION_PICK. It is answered with a content URI whose cursor
        // gives the file's path, as a device gallery would.
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://gallery.test/images/7");
        shadowOf(chat.getContentResolver()).setCursor(picked, new GalleryCursor(picture.getPath()));
        screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> chatAdapter(chat).getCount() == 21);
        Map<?, ?> image = last("general");
        assertEquals("photo.png", image.get("file-name"));
        assertEquals("png", image.get("extension"));
        String url = (String) image.get("text");
        assertTrue(url, url.contains("/chat/photo") && url.endsWith(".png"));
        // The message text is the upload's URL; the file at its path has the source's byte length,
        // so the bytes were stored whole.
        assertTrue(new File(Uri.parse(url).getPath()).length() == picture.length());

        // viewing it, then downloading into Pictures/Employee
        chatAdapter(chat).getView(20, null, messages(chat)).findViewById(R.id.textImage).performClick();
        idle();
        // Tapping the image row opens a preview titled IMAGE; its positive button saves one file
        // into Pictures/Employee.
        AlertDialog preview = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("IMAGE", shadowOf(preview).getTitle().toString());
        preview.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Employee");
        waitFor(() -> pictures.list() != null && pictures.list().length == 1);

        // a document, downloaded at once into Downloads
        File doc = new File(chat.getCacheDir(), "notes.pdf");
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write("%PDF-1.4 plan".getBytes());
        }
        chat.findViewById(R.id.attachImage).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.document_icon).performClick();
        pick = screen.getNextStartedActivityForResult();
        // The document icon uses ACTION_GET_CONTENT and is answered with a plain file URI, so no
        // cursor is registered here.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> chatAdapter(chat).getCount() == 22);
        assertEquals("notes.pdf", last("general").get("file-name"));
        assertEquals("pdf", last("general").get("extension"));
        // Row 21 is the document. For a non-image attachment a tap downloads straight into
        // Downloads, with no preview.
        chatAdapter(chat).getView(21, null, messages(chat)).findViewById(R.id.textImage).performClick();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        waitFor(() -> downloads.list() != null && downloads.list().length == 1);
        // For an attachment, Mia's lastMessage holds the file name, not the URL.
        assertEquals("notes.pdf", valueAt("users-recents-messages/mia/acme-red-general/lastMessage"));
    }

    @Test
    public void failedUploadClosesItsProgressDialog() {
        seedWorld();
        ChatActivity chat = openGeneral();
        ShadowActivity screen = shadowOf(chat);
        chat.findViewById(R.id.attachImage).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.document_icon).performClick();
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        // The URI names a file that was never created, so reading it for upload fails.
        screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(chat.getCacheDir(), "gone.pdf"))));
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test waits for the app's failure toast, whose text is matched exactly as the app
        // spells it.
        waitFor(() -> "UPLOAD FAILD".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog shown for the upload must be dismissed, and no message is added to
        // the channel's 25.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(25, ((Map<?, ?>) valueAt("subgroup-messages/acme/red/general")).size());
    }
}
