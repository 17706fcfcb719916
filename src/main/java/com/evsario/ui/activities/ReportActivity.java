/*
 * Shows one member's attendance records for a date range. onCreate fills the header from the
 * intent and binds an empty SimpleAdapter to the list. It then runs one Firebase query on the
 * member's records under the current group and team, filtered by timestamp. The query callback
 * turns each record into a two-line row and refreshes the adapter. Until then, and when no record
 * matches, the list's empty view is shown.
 */
package com.evsario.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.firebase.FirebaseHandler;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * One member's report: the member's check-in and check-out records of the current team between the
 * "stDate" and "eDate" extras, oldest first. The member comes from the "userID" extra (the user key),
 * with "name" and "imageUrl" for the header.
 */
public class ReportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        Intent intent = getIntent();
        // Missing extras default to a range from the epoch to now, so an intent with only userID
        // lists all of that member's records.
        long stDate = intent.getLongExtra("stDate", 0);
        long eDate = intent.getLongExtra("eDate", System.currentTimeMillis());
        setTitle(intent.getStringExtra("name"));

        ((TextView) findViewById(R.id.report_user_name)).setText(intent.getStringExtra("name"));
        Glide.with(this).load(intent.getStringExtra("imageUrl")).error(R.drawable.user)
                .into((CircleImageView) findViewById(R.id.report_user_image));
        // Day-only format for the header; the rows use timeFormat with the time of day.
        SimpleDateFormat dayFormat = new SimpleDateFormat("MMM dd,yyyy", Locale.ENGLISH);
        ((TextView) findViewById(R.id.report_range)).setText(dayFormat.format(new Date(stDate)) + " - " + dayFormat.format(new Date(eDate)));

        // The adapter holds this list; rows added to it later appear only after
        // notifyDataSetChanged.
        final ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        final SimpleAdapter adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"type", "time"}, new int[]{android.R.id.text1, android.R.id.text2});
        ListView listView = (ListView) findViewById(R.id.report_records);
        listView.setEmptyView(findViewById(R.id.report_empty));
        listView.setAdapter(adapter);

        final SimpleDateFormat timeFormat = new SimpleDateFormat("MMM dd,yyyy hh:mm aa", Locale.ENGLISH);
        // Records are kept under the team's logo-image id, as the summary reads them.
        FirebaseHandler.getInstance().getSubgroupCheckInRecordsRef()
                .child(EvsaRioApplication.getCurrentGroup().getGroupId())
                .child(EvsaRioApplication.getCurrectSubGroupData().getLogoImage().getId())
                .child(intent.getStringExtra("userID"))
                .orderByChild("timestamp").startAt(stDate).endAt(eDate)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // startAt and endAt on the ordered child are inclusive, so records stamped
                        // exactly at stDate or eDate are listed, and children arrive in timestamp
                        // order.
                        for (DataSnapshot record : dataSnapshot.getChildren()) {
                            Object timestamp = record.child("timestamp").getValue();
                            // Records without a timestamp are skipped; a present timestamp is
                            // taken as a number by the cast below.
                            if (timestamp == null) continue;
                            HashMap<String, String> row = new HashMap<>();
                            // type 1 is a check-in, 2 a check-out; it is stored as a number or as text.
                            row.put("type", "1".equals(String.valueOf(record.child("type").getValue())) ? "Check-in" : "Check-out");
                            // The location id is appended in parentheses after the time only when
                            // the record has one.
                            Object place = record.child("identified-location-id").getValue();
                            row.put("time", timeFormat.format(new Date(((Number) timestamp).longValue()))
                                    + (place != null ? "  (" + place + ")" : ""));
                            rows.add(row);
                        }
                        // One refresh after the loop, not one per row.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // The empty view is hidden on failure so an empty list is not read as
                        // having no records; the toast gives the reason.
                        findViewById(R.id.report_empty).setVisibility(View.GONE);
                        Toast.makeText(ReportActivity.this, "Could not load the records: " + databaseError.getMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                });
    }
}
