/*
 * Serves as the group settings menu: onCreate colours the status bar and installs the toolbar,
 * then attachingWidgets looks up the row layouts and implementingListeners gives each a click
 * handler. Every row opens another screen with a slide animation, passing an extra that picks what
 * the target shows: "members" with "value1" or "value2" for UsersSettingsActivity, and "click"
 * with 0, 1 or 3 for GroupInfoActivity. The team settings row opens AddTeamSettingActivity with no
 * extras, and policySettingsItem opens PolicySettingsActivity. Back and the up arrow both finish
 * the screen.
 */
package com.evsario.ui.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.evsario.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class GroupSettingActivity extends AppCompatActivity {

    Toolbar toolbar;
    private LinearLayout openTeamSettings;
    LinearLayout for_allmembers;
    LinearLayout for_requestedmembers;
    LinearLayout infoItem;
    LinearLayout urlItem;
    LinearLayout logoItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_setting);
        Window window = getWindow();
        // On KitKat the status bar is made translucent and SystemBarTintManager paints the colour
        // behind it, since setStatusBarColor exists only from Lollipop on.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            View decor = this.getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // enable status bar tint
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(getResources().getColor(R.color.for_login_statusbar));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decor = this.getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(getResources().getColor(R.color.for_login_statusbar));
        }
        toolbar = (Toolbar) findViewById(R.id.tool_bar_oiu);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // attachingWidgets must run first, because implementingListeners sets listeners on the
        // fields it fills; in the other order those fields would still be null.
        attachingWidgets();
        implementingListeners();
        // getSupportActionBar returns the toolbar only after setSupportActionBar above has run.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }


   /**
    * Has the public void shape with a single View parameter that a layout's android:onClick
    * attribute requires; nothing in this class calls it.
    */
   public void policySettingsItem(View view){
        startActivity(new Intent(GroupSettingActivity.this,PolicySettingsActivity.class));
        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
    }

    public void attachingWidgets() {

        openTeamSettings = (LinearLayout) findViewById(R.id.open_team_setting_fragment);
        for_allmembers = (LinearLayout) findViewById(R.id.all_members);
        for_requestedmembers = (LinearLayout) findViewById(R.id.member_request);
        infoItem = (LinearLayout) findViewById(R.id.general_Info);
        urlItem = (LinearLayout) findViewById(R.id.group_url);
        logoItem = (LinearLayout) findViewById(R.id.group_logo);
    }

    public void implementingListeners() {
        // No extras are sent, so AddTeamSettingActivity always opens on its teams list.
        openTeamSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupSettingActivity.this, AddTeamSettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
            }
        });
        for_allmembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupSettingActivity.this, UsersSettingsActivity.class);
                // The row clicked sets the value under the key "members": "value1" from the
                // all-members row, "value2" from the member-request row.
                intent.putExtra("members", "value1");
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
            }
        });
        for_requestedmembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupSettingActivity.this, UsersSettingsActivity.class);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
                intent.putExtra("members", "value2");
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
            }
        });
        infoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupSettingActivity.this, GroupInfoActivity.class);
                // GroupInfoActivity reads this as "click" and hands it to TabFragment1 as
                // "sendKey": 0 from the general info row, 1 from the URL row, 3 from the logo row.
                intent.putExtra("click", 0);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
            }
        });
        urlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupSettingActivity.this, GroupInfoActivity.class);
                intent.putExtra("click", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
            }
        });
        logoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupSettingActivity.this, GroupInfoActivity.class);
                // Mode 3 in GroupInfoActivity also shows the edit label and up arrow and sets the
                // title "Group Logo".
                intent.putExtra("click", 3);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id==(android.R.id.home)) {
            // finish returns to the previous screen in the task rather than a declared parent, and
            // the animation call directly after it replaces the default exit transition.
            finish();
            this.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
