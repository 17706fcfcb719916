/*
 * Lets the user edit one beacon and hand it back to the caller. onCreate binds the four fields
 * and, when a current choice is passed in, prefills them, showing a missing major or minor as 0.
 * saveBeacon reads and trims the fields and checks them in the order name, UUID, major, minor. It
 * stops at the first failure and sets an error on that field, so only one error shows at a time.
 * Only when all four pass does it set the result and finish; the Up button finishes without
 * calling setResult.
 */
package com.evsario.beacon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evsario.R;
import com.evsario.utils.Util;

/**
 * Chooses the beacon of a policy by its iBeacon identifiers and a name. Started for a result by
 * AddPolicySettingFragment with the current choice in the optional Bundle extra "selectedBeacon";
 * Save returns result code 2 with the Bundle extra "result", both holding beaconUUID, beaconName,
 * beaconMajor and beaconMinor.
 */
public class BeaconActivity extends AppCompatActivity {

    /**
     * Differs from RESULT_OK (-1) and RESULT_CANCELED (0), so a caller has to compare against 2
     * itself.
     */
    private static final int RESULT_BEACON_SELECTED = 2;

    private EditText mNameField, mUUIDField, mMajorField, mMinorField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beacon);
        getSupportActionBar().setTitle("Beacon");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mNameField = (EditText) findViewById(R.id.beacon_name_field);
        mUUIDField = (EditText) findViewById(R.id.beacon_uuid_field);
        mMajorField = (EditText) findViewById(R.id.beacon_major_field);
        mMinorField = (EditText) findViewById(R.id.beacon_minor_field);

        Bundle current = getIntent().getBundleExtra("selectedBeacon");
        if (current != null) {
            mNameField.setText(current.getString("beaconName", ""));
            mUUIDField.setText(current.getString("beaconUUID", ""));
            // getInt falls back to 0 when the key is absent, so a bundle without a major shows "0"
            // rather than an empty field.
            mMajorField.setText(String.valueOf(current.getInt("beaconMajor", 0)));
            mMinorField.setText(String.valueOf(current.getInt("beaconMinor", 0)));
        }

        ((Button) findViewById(R.id.beacon_save_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBeacon();
            }
        });
    }

    private void saveBeacon() {
        String name = mNameField.getText().toString().trim();
        String uuid = mUUIDField.getText().toString().trim();
        // Both are parsed before any check, but their -1 marker is looked at only after the name
        // and UUID pass.
        int major = parseIdentifier(mMajorField);
        int minor = parseIdentifier(mMinorField);
        if (name.length() == 0) {
            mNameField.setError("Enter a name for the beacon");
            return;
        }
        // Util.isValidUUID decides whether the UUID is well formed; the message only shows an
        // example of the expected shape.
        if (!Util.isValidUUID(uuid)) {
            mUUIDField.setError("UUID should look like 01234567-89ab-cdef-0123-456789abcdef");
            return;
        }
        if (major < 0) {
            mMajorField.setError("Major should be 0-65535");
            return;
        }
        if (minor < 0) {
            mMinorField.setError("Minor should be 0-65535");
            return;
        }
        Bundle result = new Bundle();
        result.putString("beaconUUID", uuid);
        result.putString("beaconName", name);
        result.putInt("beaconMajor", major);
        result.putInt("beaconMinor", minor);
        // The bundle is nested under "result" and uses the same keys that onCreate reads from
        // "selectedBeacon", so the returned bundle can be passed back in as the current choice.
        setResult(RESULT_BEACON_SELECTED, new Intent().putExtra("result", result));
        finish();
    }

    /** An iBeacon major or minor (0-65535), or -1 when the field holds something else. */
    private static int parseIdentifier(EditText field) {
        try {
            int value = Integer.parseInt(field.getText().toString().trim());
            // For example, "70000" parses but is out of range and gives -1, as does "-5", and an
            // empty field throws NumberFormatException and also gives -1. -1 cannot clash with a
            // valid value, since valid ones are 0 to 65535.
            return value >= 0 && value <= 65535 ? value : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate closes the screen with no result set.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
