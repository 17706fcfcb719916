package com.evsario.ui.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.evsario.R;
import com.evsario.ui.UserSettingPageAdapter;
import com.evsario.ui.fragments.AllMemberFragment;
import com.evsario.ui.fragments.BlockUserFragment;
import com.evsario.ui.fragments.GroupRequestFragment;

/**
 * Members administration of the current group: a pager over all members, join requests and
 * blocked members. GroupSettingActivity sends "members" = "value1" (all members) or "value2"
 * (join requests), which picks the tab shown first. The toolbar search filters the shown tab.
 */
public class UsersSettingsActivity extends AppCompatActivity {

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.users_setting_toolbar);
        toolbar.setTitle("Members");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.users_setting_tabs);
        tabLayout.addTab(tabLayout.newTab().setText("All Members"));
        tabLayout.addTab(tabLayout.newTab().setText("Requests"));
        tabLayout.addTab(tabLayout.newTab().setText("Blocked"));

        viewPager = (ViewPager) findViewById(R.id.users_setting_pager);
        // All three lists stay alive, so an action in one tab shows at once in the others.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new UserSettingPageAdapter(getSupportFragmentManager(), tabLayout.getTabCount()));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.setCurrentItem("value2".equals(getIntent().getStringExtra("members")) ? 1 : 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.teams_menu, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.search_item).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filter(newText);
                return true;
            }
        });
        return true;
    }

    private void filter(String text) {
        switch (viewPager.getCurrentItem()) {
            case 0:
                AllMemberFragment.searchFilter(text);
                break;
            case 1:
                GroupRequestFragment.searchFilter(text);
                break;
            default:
                BlockUserFragment.searchFilter(text);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
