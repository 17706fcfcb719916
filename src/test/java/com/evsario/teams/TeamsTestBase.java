package com.evsario.teams;

import com.evsario.AppTestBase;
import com.evsario.R;
import com.evsario.ui.activities.AddTeamSettingActivity;
import com.evsario.ui.activities.GroupSettingActivity;

/** The teams tests' world is AppTestBase's acme; the step from the app's start to the group's teams list. */
abstract class TeamsTestBase extends AppTestBase {

    /** olga: group home, settings button, "Teams" row of the group settings. */
    AddTeamSettingActivity openTeamsList() {
        GroupSettingActivity settings = openGroupSettings(openGroup(logIn("olga@x.com", "secret1"), "Acme Works"));
        settings.findViewById(R.id.open_team_setting_fragment).performClick();
        idle();
        return started(settings, AddTeamSettingActivity.class);
    }
}
