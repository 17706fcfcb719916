package com.evsario.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evsario.R;
import com.evsario.ui.fragments.AddPolicySettingFragment;

/**
 * Creates a policy, or edits the one sent in the extras "policy", "map" and "beacon" (read by
 * AddPolicySettingFragment from this activity's intent). The toolbar's Done saves, Cancel and
 * Map-done serve PolicyMapFragment, which opens over the form in main_map_container.
 */
public class PolicyActivity extends AppCompatActivity {

    /** Static so the hosted fragments can reach the toolbar views; bound in onCreate. */
    public static TextView cancelTextView;
    public static TextView doneTextView;
    public static TextView mapDoneTextview;
    public static Button addbeaconsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        Toolbar toolbar = (Toolbar) findViewById(R.id.policy_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        cancelTextView = (TextView) findViewById(R.id.policy_cancel_textView);
        doneTextView = (TextView) findViewById(R.id.policy_done_textView);
        mapDoneTextview = (TextView) findViewById(R.id.policy_map_done_textView);
        addbeaconsButton = (Button) findViewById(R.id.policy_add_beacons_button);
        ((TextView) findViewById(R.id.policy_title_textView))
                .setText(getIntent().getExtras() != null ? "Edit Policy" : "New Policy");
        cancelTextView.setVisibility(View.GONE);
        mapDoneTextview.setVisibility(View.GONE);
        addbeaconsButton.setVisibility(View.GONE);
        // A new policy starts in "none" mode, where the form shows Done once there is something
        // to save; an edited policy can be saved at once.
        doneTextView.setVisibility(getIntent().getExtras() != null ? View.VISIBLE : View.GONE);
        showUpButton();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.edit_policy_fragment_container, new AddPolicySettingFragment()).commit();
        }
    }

    public void showUpButton() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void hideUpButton() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
