/*
 * Covers the admin's team list and team form. The list filters as the toolbar search changes; it
 * opens TeamSettingActivity in edit mode for a row and in create mode for the action button.
 * Creating saves title, description and a gallery logo under an id built from the title and makes
 * the creator a member. Editing adds members through a picker, and the form refuses short titles
 * and titles whose id is taken.
 */
package com.evsario.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.evsario.R;
import com.evsario.ui.activities.AddTeamSettingActivity;
import com.evsario.ui.activities.TeamSettingActivity;
import com.evsario.ui.fragments.AddTeamMemberFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class TeamSettingsTest extends TeamsTestBase {

    @Test
    public void teamsListFiltersAndOpensTeamSettings() {
        seedAcme();
        seedAcmeTeam("blue", "Blue Team");
        seedTeamMember("acme", "blue", "olga", 1);
        AddTeamSettingActivity teams = openTeamsList();
        ListView list = (ListView) teams.findViewById(R.id.teamList);
        // Both teams load asynchronously, so the row count is awaited.
        waitFor(() -> list.getAdapter().getCount() == 2);

        Toolbar toolbar = (Toolbar) teams.findViewById(R.id.teams_toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search_item).getActionView()).setQuery("blu", false);
        // The query blu narrows the list to the one team whose title contains it.
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(rowText(list, 0).contains("Blue Team"));

        clickRow(list, "Blue Team");
        // The row click starts TeamSettingActivity with the team id and type true, read from the
        // next started intent.
        Intent edit = shadowOf(teams).getNextStartedActivity();
        assertEquals(TeamSettingActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("blue", edit.getStringExtra("subGroupid"));
        assertTrue(edit.getBooleanExtra("type", false));

        teams.findViewById(R.id.actionbutton).performClick();
        idle();
        Intent create = shadowOf(teams).getNextStartedActivity();
        assertEquals(TeamSettingActivity.class.getName(), create.getComponent().getClassName());
        // The action button opens the same activity with check true, the create mode.
        assertTrue(create.getBooleanExtra("check", false));
    }

    private static void fill(View form, String title, String description) {
        ((EditText) form.findViewById(R.id.team_title)).setText(title);
        ((EditText) form.findViewById(R.id.team_description)).setText(description);
    }

    /** Answers the gallery pick the form started with a picture the device holds. */
    private static void pickLogo(Activity activity) {
        // The logo click started a gallery pick for a result; that pending request is answered
        // here.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        Uri picture = Uri.parse("content://gallery.test/images/9");
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffcc3333);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // A 32x32 PNG is registered for the content URI so the activity can open a stream to it.
        shadowOf(activity.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        // Returning RESULT_OK with the URI as data delivers the picked picture to the form.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        idle();
    }

    @Test
    public void createTeamWithLogoThenAssignMembers() {
        seedAcme();
        AddTeamSettingActivity teams = openTeamsList();
        teams.findViewById(R.id.actionbutton).performClick();
        idle();
        TeamSettingActivity create = started(teams, TeamSettingActivity.class);
        fill(create.findViewById(R.id.team_setting_container), "Green Team", "Gardeners");
        create.findViewById(R.id.team_logo).performClick();
        pickLogo(create);
        create.findViewById(R.id.team_save).performClick();
        // Saving finishes the activity only after the writes succeed, so finishing is awaited.
        waitFor(create::isFinishing);

        // The id greenteam is "Green Team" lowercased with the space dropped; the clash of "blue
        // team" with blueteam below follows the same rule.
        assertEquals("Green Team", valueAt("subgroups/acme/greenteam/title"));
        assertEquals("greenteam", valueAt("subgroups/acme/greenteam/logo-image/id"));
        // Only the URL's ending img/team/greenteam.png is fixed; its prefix is not checked.
        assertTrue(((String) valueAt("subgroups/acme/greenteam/logo-image/url")).endsWith("img/team/greenteam.png"));
        assertEquals("Green Team", valueAt("subgroups-names/acme/greenteam/title"));
        // The creator olga becomes a member with type 1.
        assertEquals(1L, valueAt("subgroup-members/acme/greenteam/olga/membership-type"));

        // Edit the new team from the list: make mia and ned members in one go.
        ListView list = (ListView) teams.findViewById(R.id.teamList);
        clickRow(list, "Green Team");
        TeamSettingActivity edit = started(teams, TeamSettingActivity.class);
        // The toolbar title is a static view on TeamSettingActivity, set to the edited team's
        // title.
        assertEquals("Green Team", TeamSettingActivity.titleToolBarText.getText().toString());
        edit.findViewById(R.id.team_members).performClick();
        idle();
        AddTeamMemberFragment picker = (AddTeamMemberFragment) edit.getSupportFragmentManager().findFragmentById(R.id.team_setting_container);
        ListView members = (ListView) picker.getView().findViewById(R.id.memberList);
        // itemDone is shown while the member picker is open.
        assertEquals(View.VISIBLE, edit.itemDone.getVisibility());
        // both rows are tapped before the database answers
        waitFor(() -> rowOf(members, "Ned") >= 0);
        for (String name : new String[]{"Mia", "Ned"}) {
            int row = rowOf(members, name);
            members.performItemClick(members.getAdapter().getView(row, null, members), row, row);
        }
        // Each row's checkbox is awaited separately, because each tap's check state follows its
        // own database reply.
        for (String name : new String[]{"Mia", "Ned"})
            waitFor(() -> ((CheckBox) members.getAdapter().getView(rowOf(members, name), null, members).findViewById(R.id.checkImage)).isChecked());
        // Done saves both picks, giving type 3 under the team and under each user.
        edit.itemDone.performClick();
        waitFor(() -> valueAt("subgroup-members/acme/greenteam/ned") != null && valueAt("subgroup-members/acme/greenteam/mia") != null);
        assertEquals(3L, valueAt("subgroup-members/acme/greenteam/mia/membership-type"));
        assertEquals(3L, valueAt("user-subgroup-memberships/mia/acme/greenteam/membership-type"));
        assertEquals(3L, valueAt("user-subgroup-memberships/ned/acme/greenteam/membership-type"));
        // Saving members keeps the team's title in the toolbar.
        assertEquals("Green Team", TeamSettingActivity.titleToolBarText.getText().toString());

        // a refused tap is not undone on Cancel, so a later save leaves the owner as owner
        for (int round = 0; round < 2; round++) {
            // Round 0 taps olga and cancels; round 1 taps her again and saves; olga must still
            // have type 1 afterwards.
            edit.findViewById(R.id.team_members).performClick();
            idle();
            clickRow((ListView) edit.findViewById(R.id.memberList), "Olga");
            (round == 0 ? edit.itemCancelUsers : edit.itemDone).performClick();
            idle();
        }
        assertEquals(1L, valueAt("subgroup-members/acme/greenteam/olga/membership-type"));
    }

    @Test
    public void teamFormRefusesShortNamesAndTakenIds() {
        seedAcme();
        seedAcmeTeam("blueteam", "Blue Team");
        AddTeamSettingActivity teams = openTeamsList();
        teams.findViewById(R.id.actionbutton).performClick();
        idle();
        TeamSettingActivity create = started(teams, TeamSettingActivity.class);
        View form = create.findViewById(R.id.team_setting_container);
        EditText title = (EditText) form.findViewById(R.id.team_title);

        // "Red" has 3 characters, below the minimum of 4, so the save is refused on the form
        // itself.
        fill(form, "Red", "");
        create.findViewById(R.id.team_save).performClick();
        idle();
        assertEquals("At least 4 letters, digits or spaces", title.getError().toString());

        fill(form, "blue team", "another");
        // The old error is cleared so the wait below sees only the new one.
        title.setError(null);
        // "blue team" yields the id blueteam, which is already seeded, so the save is refused
        // after a lookup and the existing team's description stays unchanged.
        create.findViewById(R.id.team_save).performClick();
        waitFor(() -> title.getError() != null);
        assertEquals("A team with this name already exists", title.getError().toString());
        assertEquals("Blue Team desc", valueAt("subgroups/acme/blueteam/desc"));
        assertTrue(!create.isFinishing());
    }
}
