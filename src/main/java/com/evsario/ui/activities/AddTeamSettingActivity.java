/*
 * Hosts the team settings screen: onCreate colours the status bar for the API level, sets up the
 * toolbar and places the teams list fragment, then attachingWidgets sets the title and marks the
 * list as showing. The menu built in onCreateOptionsMenu forwards every search keystroke to
 * TabFragment_Teams.groupFilter. onPrepareOptionsMenu shows the search item only while
 * teamsFragmentType is "teams_list". The team requests item swaps in SubgroupRequestFragment on
 * the back stack, so back returns to the list. The two static fields are the state these steps
 * share.
 */
package com.evsario.ui.activities;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evsario.R;
import com.evsario.ui.fragments.SubgroupRequestFragment;
import com.evsario.ui.fragments.TabFragment_Teams;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class AddTeamSettingActivity extends AppCompatActivity {

    private TextView mSearchText;
    /**
     * Static so it can be reached without an instance; it points at the view of whichever instance
     * last ran attachingWidgets.
     */
    public static TextView titleToolBarText;
    /**
     * Read by onPrepareOptionsMenu to decide whether search shows; it stays empty until
     * attachingWidgets sets it.
     */
    public static String teamsFragmentType="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_team_setting);


        Window window = getWindow();
        // Translucent status must be off for setStatusBarColor below to take effect on Lollipop
        // and later; the KitKat branch turns it back on for itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // This FLAG defines the background drawable for the Statusbar, It wont draw statusbar
        // background if it is not set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // KitKat has no setStatusBarColor, so the status bar is made translucent and
        // SystemBarTintManager draws a coloured view behind it instead.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // enable status bar tint
            tintManager.setStatusBarTintEnabled(true);
            View decor = this.getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            tintManager.setStatusBarTintColor(getResources().getColor(R.color.for_login_statusbar));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decor = this.getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(getResources().getColor(R.color.for_login_statusbar));
        }
        Toolbar toolbar=(Toolbar) findViewById(R.id.teams_toolbar);
        toolbar.showOverflowMenu();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On re-creation the fragment manager restores the existing fragment, so adding again here
        // would stack a second list in the container.
        if (savedInstanceState == null) {
        getSupportFragmentManager()
                .beginTransaction().add(R.id.team_fragment_container,new TabFragment_Teams())
                .commit();
        }
        attachingWidgets();
    }

    public void attachingWidgets(){
        titleToolBarText=(TextView)findViewById(R.id.title_teams);
        titleToolBarText.setText("Teams");
        teamsFragmentType="teams_list";
        //For,Setting Typeface In TextView
        Typeface custom_font = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.ttf");
        titleToolBarText.setTypeface(custom_font);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // inflating menu
        getMenuInflater().inflate(R.menu.teams_menu, menu);
        //adding search listener
        SearchView search = (SearchView) menu.findItem(R.id.search_item).getActionView();
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets the SearchView run its default submit handling.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering runs on every change, including the empty string when the box is
                // cleared.
                TabFragment_Teams.groupFilter(newText);
                return false;
            }
        });
        return true;
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Nothing here hides the item, so in any other state its visibility is whatever the menu
        // resource gives it.
        if(teamsFragmentType.equals("teams_list")){

            menu.findItem(R.id.search_item).setVisible(true);

        }
        return true;
    }
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId()==(android.R.id.home)) {
            // Goes to the parent declared for this activity rather than just finishing; the slide
            // animation must be set straight after the navigation call to apply.
            NavUtils.navigateUpFromSameTask(this);
            this.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
            return true;
        }
        if (item.getItemId() == R.id.team_requests) {
            // Team join requests replace the list until back is pressed.
            titleToolBarText.setText("Team Requests");
            getSupportFragmentManager().beginTransaction().replace(R.id.team_fragment_container, new SubgroupRequestFragment())
                    .addToBackStack(null).commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called right after the back handling finishes the screen, so the slide animation
        // replaces the default one.
        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
    }
}
