/*
 * Checks the team Reports tab, which sums each member's check-in and check-out records over a
 * picked date range. Records are seeded under subgroup-check-in-records, the range is set through
 * the tab's date pickers and applied with the done button, and each member's row text is read
 * back. A tap on a row opens that member's ReportActivity with their records. The second test
 * covers a reversed range, the today view with its presence percentage, and a summary that fails
 * to load.
 */
package com.evsario.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evsario.R;
import com.evsario.ui.activities.HomeActivity;
import com.evsario.ui.activities.ReportActivity;
import com.evsario.ui.fragments.UserReportSelectionFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class TeamReportTest extends ChatTestBase {

    /** Yesterday at the given hour and minute. */
    private static long yesterday(int hour, int minute) {
        // Local time; only the seconds are zeroed, so the milliseconds carry over from the current
        // time.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis();
    }

    private static void record(String uid, String key, long type, long timestamp) {
        // Type 1 is written as a check-in and any other type as a check-out, all at the location
        // "office".
        seed("subgroup-check-in-records/acme/red/" + uid + "/" + key, map("type", type, "timestamp", timestamp,
                "message", type == 1 ? "Checked-in" : "Checked-out", "identified-location-id", "office"));
    }

    /** Picks the date in the picker that a tap on the date text opens. */
    private static void pickDate(View tab, int id, long day) {
        tab.findViewById(id).performClick();
        idle();
        // After the tap the picker is read from the fragment's fromDatePickerDialog field, for the
        // start text and the end text alike.
        DatePickerDialog picker = UserReportSelectionFragment.getInstance().fromDatePickerDialog;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day);
        // Calendar months are zero-based, as updateDate expects, so the values pass through
        // unchanged.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String row(ListView list, String name) {
        int i = rowOf(list, name);
        // Gives an empty string for a missing row, so a contains check inside a wait just keeps
        // waiting.
        return i < 0 ? "" : texts(list.getAdapter().getView(i, null, list));
    }

    @Test
    public void summaryOfPickedRangeShowsEachMemberAndOpensTheirReport() {
        seedWorld();
        // Mia is in from 10:00 to 11:30, 1:30 in all, and ned from 9:00 to 9:45, 0:45.
        record("mia", "r1", 1, yesterday(10, 0));
        record("mia", "r2", 2, yesterday(11, 30));
        record("ned", "r3", 1, yesterday(9, 0));
        record("ned", "r4", 2, yesterday(9, 45));
        HomeActivity home = openTeamTab(2);
        View tab = page(home, UserReportSelectionFragment.class);
        ListView list = (ListView) tab.findViewById(R.id.userListView);
        assertEquals(3, list.getAdapter().getCount());

        // Start and end are both yesterday, so the range holds exactly the four seeded records.
        pickDate(tab, R.id.start_Datee, yesterday(12, 0));
        pickDate(tab, R.id.end_Datee, yesterday(12, 0));
        tab.findViewById(R.id.done_report).performClick();
        waitFor(() -> row(list, "Mia Member").contains("1:30 for 1/1") && row(list, "Ned Newman").contains("0:45 for 1/1"));
        // Olga has no records, so her row carries only her name.
        assertTrue(row(list, "Olga Owner").trim().equals("Olga Owner"));

        int mia = rowOf(list, "Mia Member");
        list.performItemClick(list.getAdapter().getView(mia, null, list), mia, mia);
        idle();
        ReportActivity report = started(home, ReportActivity.class);
        assertEquals("Mia Member", ((TextView) report.findViewById(R.id.report_user_name)).getText().toString());
        ListView records = (ListView) report.findViewById(R.id.report_records);
        // Mia's two records are listed in time order, check-in first and then check-out.
        waitFor(() -> records.getAdapter().getCount() == 2);
        assertTrue(texts(records.getAdapter().getView(0, null, records)).startsWith("Check-in"));
        assertTrue(texts(records.getAdapter().getView(0, null, records)).contains("10:00 AM"));
        assertTrue(texts(records.getAdapter().getView(1, null, records)).startsWith("Check-out"));
        assertTrue(texts(records.getAdapter().getView(1, null, records)).contains("11:30 AM"));
    }

    @Test
    public void startAfterEndIsRefusedAndTodayShowsWhoIsPresent() {
        seedWorld();
        // Keeps the check-in on today. Just after midnight, now minus one second would fall on
        // yesterday, so yesterday 23:59:00 plus 61 s, a second past midnight, is taken instead.
        record("ned", "r1", 1, Math.max(System.currentTimeMillis() - 1000, yesterday(23, 59) + 61000));
        HomeActivity home = openTeamTab(2);
        View tab = page(home, UserReportSelectionFragment.class);
        ListView list = (ListView) tab.findViewById(R.id.userListView);

        // A start of today after an end of yesterday must be refused with a toast.
        pickDate(tab, R.id.start_Datee, System.currentTimeMillis());
        pickDate(tab, R.id.end_Datee, yesterday(12, 0));
        tab.findViewById(R.id.done_report).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("End date must be greater then Start date."));

        tab.findViewById(R.id.today_report).performClick();
        tab.findViewById(R.id.done_report).performClick();
        TextView percent = (TextView) tab.findViewById(R.id.today_report_percent);
        // Ned's check-in today is one of three members, 1/3 shown as 33%.
        waitFor(() -> "33% Present 1/3".equals(percent.getText().toString()));
        assertTrue(row(list, "Ned Newman").contains("for 1/1"));
        assertEquals(View.VISIBLE, percent.getVisibility());

        // a summary the server fails to give shows no totals from before
        seed("subgroup-check-in-records/acme/red/ned/r2", map("type", 2L, "timestamp", "soon"));
        // A string where the timestamp number belongs makes this summary fail.
        tab.findViewById(R.id.done_report).performClick();
        waitFor(() -> "Summary not loaded".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Ned Newman", row(list, "Ned Newman").trim());
        assertEquals(View.GONE, percent.getVisibility());
    }
}
