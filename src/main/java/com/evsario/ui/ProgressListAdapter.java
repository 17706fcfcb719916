package com.evsario.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evsario.R;
import com.evsario.models.ProgressReport;
import com.evsario.models.UserReport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Progress-report rows: the member and the policy title on the first line, then the report date
 * and its answers. It is backed by the caller's list. The newest instance is kept in
 * progressListAdapter; setBAckUp snapshots the rows shown at that moment. countView, when given,
 * shows the number of rows after each change.
 */
public class ProgressListAdapter extends ArrayAdapter<UserReport> {

    public static ProgressListAdapter progressListAdapter;

    private final int resource;
    private final ArrayList<UserReport> reports;
    private final TextView countView;
    private ArrayList<UserReport> backup = new ArrayList<>();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.ENGLISH);

    public ProgressListAdapter(Context context, int resource, ArrayList<UserReport> reports, TextView countView) {
        super(context, resource, reports);
        this.resource = resource;
        this.reports = reports;
        this.countView = countView;
        progressListAdapter = this;
    }

    public void setBAckUp() {
        backup = new ArrayList<>(reports);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (countView != null) countView.setText(String.valueOf(getCount()));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        UserReport report = getItem(position);
        ((TextView) convertView.findViewById(R.id.projectTitle))
                .setText(report.getUser().getName() + " - " + report.getPolicy().getTitle());
        ProgressReport progress = report.getProgressReport();
        StringBuilder detail = new StringBuilder(dateFormat.format(new Date(progress.date)));
        // answers is a list of strings, or "" when the report holds none.
        if (progress.answers instanceof List) {
            for (Object answer : (List) progress.answers) {
                detail.append('\n').append(answer);
            }
        }
        ((TextView) convertView.findViewById(R.id.projectDetail)).setText(detail);
        return convertView;
    }
}
