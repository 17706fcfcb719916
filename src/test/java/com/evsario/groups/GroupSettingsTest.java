/*
 * Tests the group settings screens the owner reaches from a group's home: editing general
 * information, changing the logo with the camera and deleting it, and the form's field checks with
 * cancel. Each test seeds one group owned by the logged-in user, opens it and its settings, then
 * taps a settings row and takes the GroupInfoActivity that row started. The same activity serves
 * both rows; its title shows which one was opened. Results are checked in the database paths a
 * save writes, in toasts, and in the state of the form's fields.
 */
package com.evsario.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.evsario.R;
import com.evsario.ui.activities.GroupInfoActivity;
import com.evsario.ui.activities.GroupSettingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class GroupSettingsTest extends GroupsTestBase {

    /** Logs the owner in, opens the group home and its settings screen. */
    private GroupSettingActivity openSettings() {
        signUpUser("alice", "alice@example.com", "secret1", "Alice", "Smith");
        // seedGroup writes privacy 2 and an empty logo URL, which are the starting values the
        // tests change.
        seedGroup("harbour", "Harbour Club", "alice", "Pier", "Sailing");
        return openGroupSettings(openGroup(logIn("alice@example.com", "secret1"), "Harbour Club"));
    }

    /**
     * Every form field checked here is an EditText looked up on the info activity.
     */
    private static EditText field(GroupInfoActivity info, int id) {
        return (EditText) info.findViewById(id);
    }

    @Test
    public void editGeneralInformationAfterEdit() {
        GroupSettingActivity settings = openSettings();
        settings.findViewById(R.id.general_Info).performClick();
        // started() gives the activity the row's tap launched, so the test acts on that instance
        // rather than on the settings screen.
        GroupInfoActivity info = started(settings, GroupInfoActivity.class);
        assertEquals("General Information", info.titleTextView.getText().toString());
        assertEquals("Harbour Club", field(info, R.id.name).getText().toString());
        // The form opens read-only; the edit control is what enables its fields.
        assertFalse(field(info, R.id.name).isEnabled());

        info.editTextView.performClick();
        assertTrue(field(info, R.id.name).isEnabled());
        field(info, R.id.name).setText("Harbour Sailing");
        field(info, R.id.description).setText("Boats every Sunday");
        // Toggling invitation-only changes privacy from the seeded 2 to the 1 asserted below.
        info.findViewById(R.id.invitationOnly).performClick();
        info.saveTextView.performClick();
        // A successful save finishes the activity, so waiting on isFinishing marks the point at
        // which the writes can be read back.
        waitFor(() -> info.isFinishing());
        assertEquals("Harbour Sailing", valueAt("groups/harbour/title"));
        assertEquals("Boats every Sunday", valueAt("groups/harbour/desc"));
        // The new title is also written to groups-names, and the owner id is kept.
        assertEquals("Harbour Sailing", valueAt("groups-names/harbour/title"));
        assertEquals("alice", valueAt("groups/harbour/group-owner-id"));
        assertEquals(1L, valueAt("groups/harbour/privacy"));
        assertEquals("Group Saved Successfully", latestToast());
    }

    @Test
    public void changeLogoWithTheCameraThenDeleteIt() throws Exception {
        GroupSettingActivity settings = openSettings();
        settings.findViewById(R.id.group_logo).performClick();
        GroupInfoActivity info = started(settings, GroupInfoActivity.class);
        assertEquals("Group Logo", info.titleTextView.getText().toString());
        // The logo fab reveals the option panel; Take Photo then starts a camera capture, which
        // takePicture answers by writing a photo file, returning RESULT_OK and answering the crop.
        click(info.getWindow().getDecorView(), R.id.selectlogo_fab);
        assertEquals(View.VISIBLE, info.findViewById(R.id.policy_option_panel).getVisibility());
        click(info.getWindow().getDecorView(), R.id.TakePhoto);
        takePicture(info);
        info.saveTextView.performClick();
        waitFor(() -> info.isFinishing());
        String logo = (String) valueAt("groups/harbour/logo-image/url");
        // The stored URL ends with a path built from the group id, harbour.png, and points at a
        // local file that exists.
        assertTrue(logo, logo.endsWith("img/group/harbour.png"));
        assertTrue(new File(Uri.parse(logo).getPath()).isFile());

        settings.findViewById(R.id.group_logo).performClick();
        // Tapping the row again starts a fresh GroupInfoActivity; the first one has already
        // finished.
        GroupInfoActivity again = started(settings, GroupInfoActivity.class);
        click(again.getWindow().getDecorView(), R.id.selectlogo_fab);
        click(again.getWindow().getDecorView(), R.id.DeletePhoto);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> again.isFinishing());
        assertEquals("https://storage.example/defaults/group.png", valueAt("groups/harbour/logo-image/url"));
        assertEquals("https://storage.example/defaults/group.png", valueAt("groups-names/harbour/groupImgUrl"));
        // After deletion, both the group and its groups-names entry point at the same default
        // image URL, and the earlier photo file is removed from disk.
        assertFalse(new File(Uri.parse(logo).getPath()).exists());
    }

    @Test
    public void infoChecksRefuseBadFieldsAndCancelRestores() {
        GroupSettingActivity settings = openSettings();
        settings.findViewById(R.id.general_Info).performClick();
        GroupInfoActivity info = started(settings, GroupInfoActivity.class);
        info.editTextView.performClick();
        // Each value breaks one rule: "Abc" has 3 characters against the minimum of 4,
        // "1234567890" has 10 digits against 11, the address holds characters the a-z or 0-9 rule
        // refuses, and the time zone is empty.
        field(info, R.id.name).setText("Abc");
        field(info, R.id.phone).setText("1234567890");
        field(info, R.id.address).setText("12 Main St.");
        field(info, R.id.timezone).setText("");
        info.saveTextView.performClick();
        // All four errors are set by a single save attempt, so each field is checked rather than
        // stopping at the first failure.
        idle();
        assertEquals("At least 4 character required", field(info, R.id.name).getError().toString());
        assertEquals("At least 11 digits required", field(info, R.id.phone).getError().toString());
        assertEquals("a-z or 0-9", field(info, R.id.address).getError().toString());
        assertEquals("must be filled", field(info, R.id.timezone).getError().toString());
        assertFalse(info.isFinishing());
        // A refused save keeps the activity open and writes nothing; the stored title is still the
        // seeded one.
        assertEquals("Harbour Club", valueAt("groups/harbour/title"));

        // Cancel puts back the loaded value over the edited "Abc", locks the fields again and
        // brings back the edit control.
        info.cancelTextView.performClick();
        assertEquals("Harbour Club", field(info, R.id.name).getText().toString());
        assertFalse(field(info, R.id.name).isEnabled());
        assertEquals(View.VISIBLE, info.editTextView.getVisibility());
    }
}
