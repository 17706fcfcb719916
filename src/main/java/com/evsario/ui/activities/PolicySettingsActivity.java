package com.evsario.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.evsario.R;
import com.evsario.ui.SubGroupPoliciesAdapter;
import com.evsario.ui.fragments.TabFragmentPolicies;

/**
 * Policy settings of the current group: hosts TabFragmentPolicies under a toolbar with a title,
 * Cancel and Done (shown by PolicyAssignFragment while it is open) and a search item that filters
 * the policy list.
 */
public class PolicySettingsActivity extends AppCompatActivity {

    /**
     * Static so the hosted fragments can reach the toolbar views; bound in onCreate, before any
     * fragment view is created.
     */
    public static TextView appbar_TextView;
    public static TextView doneTextView;
    public static TextView cancelTextView;
    /** Set in onCreateOptionsMenu; PolicyAssignFragment hides it while it is attached. */
    public static MenuItem searchItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.policy_setting_toolbar);
        setSupportActionBar(toolbar);
        // The title is drawn by appbar_TextView, so the action bar's own title is hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        appbar_TextView = (TextView) findViewById(R.id.policy_setting_appbar_textView);
        doneTextView = (TextView) findViewById(R.id.done_policy_setting_appbar_textView);
        cancelTextView = (TextView) findViewById(R.id.cancel_policy_setting_appbar_textView);
        doneTextView.setVisibility(View.GONE);
        cancelTextView.setVisibility(View.GONE);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.policy_setting_container, new TabFragmentPolicies()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.teams_menu, menu);
        searchItem = menu.findItem(R.id.search_item);
        SearchView search = (SearchView) searchItem.getActionView();
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (SubGroupPoliciesAdapter.subGroupPoliciesAdapter != null) {
                    SubGroupPoliciesAdapter.subGroupPoliciesAdapter.filterPolicy(newText);
                }
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
    }
}
