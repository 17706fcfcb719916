/*
 * Checks the create-group form opened from the home menu in three cases. The first is a full
 * creation with a spoken and played-back pronunciation and a cropped logo. The second runs the
 * form's refusals of a short name, a bad id and a taken id, then creates a group with the default
 * logo. The third is a logo upload that fails. Each case reads its outcome from the server nodes
 * the form writes, from toasts and field errors, and from whether CreateGroupFragment is still on
 * top.
 */
package com.evsario.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.evsario.R;
import com.evsario.ui.activities.GroupInfoActivity;
import com.evsario.ui.activities.GroupSettingActivity;
import com.evsario.ui.activities.HomeActivity;
import com.evsario.ui.fragments.CreateGroupFragment;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class CreateGroupTest extends GroupsTestBase {

    /**
     * Signs alice up, logs her in and opens the form through the floating button and its first
     * menu item, each looked up from that button's root view.
     */
    private HomeActivity openCreateForm() {
        signUpUser("alice", "alice@example.com", "secret1", "Alice", "Smith");
        HomeActivity home = logIn("alice@example.com", "secret1");
        click(home.findViewById(R.id.btnFab).getRootView(), R.id.btnFab);
        click(home.findViewById(R.id.item1).getRootView(), R.id.item1);
        assertTrue(top(home) instanceof CreateGroupFragment);
        return home;
    }

    private static void fill(View form, String name, String pronunciation, String id) {
        ((EditText) form.findViewById(R.id.name)).setText(name);
        ((EditText) form.findViewById(R.id.pronounciation_editText)).setText(pronunciation);
        ((EditText) form.findViewById(R.id.groupURL)).setText(id);
    }

    @Test
    public void createGroupWithLogoAndSpokenPronunciation() throws Exception {
        // The mic path needs the audio permission granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        HomeActivity home = openCreateForm();
        View form = top(home).getView();
        // The pronunciation field starts empty, and the speech result fills it.
        fill(form, "Chess Club", "", "ChessClub");
        ((EditText) form.findViewById(R.id.address_title)).setText("Downtown");

        // Pronunciation by speech, then played back.
        click(form, R.id.pronounciation_mic);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("chess club")));
        // Delivers a recognized phrase to the recognizer that the mic tap started.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        idle();
        assertEquals("chess club", ((EditText) form.findViewById(R.id.pronounciation_editText)).getText().toString());
        click(form, R.id.pronounciation_play);
        // Playback goes through the TextToSpeech instance made last.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("chess club", shadowOf(tts).getLastSpokenText());

        // Logo from the gallery, cropped square.
        click(form, R.id.groupLogo);
        pickAndCropPicture(home);

        click(home.findViewById(R.id.toolbar), R.id.save_btn);
        // The form leaving the top marks the save as done.
        waitFor(() -> !(top(home) instanceof CreateGroupFragment));

        // The id "ChessClub" is stored lower-cased as "chessclub".
        Map<?, ?> group = (Map<?, ?>) valueAt("groups/chessclub");
        assertEquals("Chess Club", group.get("title"));
        assertEquals("alice", group.get("group-owner-id"));
        // The address title is also stored lower-cased, in groups-names.
        assertEquals("downtown", ((Map<?, ?>) valueAt("groups-names/chessclub")).get("address-title"));
        // The creator joins with type 1 on both the group's side and the user's side.
        assertEquals(1L, valueAt("group-members/chessclub/alice/membership-type"));
        assertEquals(1L, valueAt("user-group-memberships/alice/chessclub/membership-type"));
        String logo = (String) valueAt("groups/chessclub/logo-image/url");
        assertTrue(logo, logo.endsWith("img/group/chessclub.png"));
        // The logo URL points to a local file that exists.
        assertTrue(new File(Uri.parse(logo).getPath()).isFile());

        GridView grid = (GridView) home.findViewById(R.id.gridview);
        waitFor(() -> positionOf(grid, "Chess Club") >= 0);
    }

    @Test
    public void formChecksRefuseBadInputAndTakenIdsThenCreateWithTheDefaultLogo() {
        // A group chessclub already exists, owned by bob.
        seedGroup("chessclub", "Chess Club", "bob", "", "");
        HomeActivity home = openCreateForm();
        View form = top(home).getView();
        View save = home.findViewById(R.id.save_btn);

        // A three-letter name fails both the form-wide check and the four-character rule on the
        // name field.
        fill(form, "Abc", "Abcd", "abcd1");
        save.performClick();
        idle();
        assertEquals("All Fields are required", latestToast());
        assertEquals("At Least 4 digits Required", ((EditText) form.findViewById(R.id.name)).getError().toString());

        // A hyphen in the id falls outside the allowed a-z and 0-9.
        fill(form, "Good Name", "Good Name", "ab-c");
        save.performClick();
        idle();
        assertEquals("a-z or 0-9", ((EditText) form.findViewById(R.id.groupURL)).getError().toString());

        // "ChessClub" lower-cases to the taken id. The refusal comes only after the server
        // answers, hence the wait, and bob's group and the open form are left as they were.
        fill(form, "Good Name", "Good Name", "ChessClub");
        save.performClick();
        waitFor(() -> "Group chessclub Already Exist ".equals(latestToast()));
        assertEquals("bob", valueAt("groups/chessclub/group-owner-id"));
        assertNull(valueAt("groups/abcd1"));
        assertTrue(top(home) instanceof CreateGroupFragment);

        // Without a chosen logo, the group's default one leaves settings nothing to delete.
        fill(form, "Good Name", "Good Name", "GoodName");
        // "GoodName" is free, so this save goes through without a chosen logo.
        save.performClick();
        waitFor(() -> !(top(home) instanceof CreateGroupFragment));
        GroupSettingActivity settings = openGroupSettings(openGroup(home, "Good Name"));
        settings.findViewById(R.id.group_logo).performClick();
        GroupInfoActivity info = started(settings, GroupInfoActivity.class);
        click(info.getWindow().getDecorView(), R.id.selectlogo_fab);
        click(info.getWindow().getDecorView(), R.id.DeletePhoto);
        // With the default logo there is nothing for Delete Photo to remove.
        assertTrue(texts(info.getWindow().getDecorView()).contains("There is no image to Delete"));
    }

    @Test
    public void failedLogoUploadClosesTheProgressDialog() throws Exception {
        HomeActivity home = openCreateForm();
        View form = top(home).getView();
        fill(form, "Chess Club", "Chess Club", "chessclub");
        click(form, R.id.groupLogo);
        pickAndCropPicture(home);
        // Another object already sits where the logo folder must go, so the upload fails.
        FirebaseStorage.getInstance().getReference().child("img/group").putBytes(new byte[]{1});
        // Lets the storage write finish before the save starts.
        idle();

        click(home.findViewById(R.id.toolbar), R.id.save_btn);
        waitFor(() -> "Logo upload failed, Please try again...".equals(latestToast()));
        // The progress dialog shown for the upload is closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // No group node is written, and the form stays open.
        assertNull(valueAt("groups/chessclub"));
        assertTrue(top(home) instanceof CreateGroupFragment);
    }
}
