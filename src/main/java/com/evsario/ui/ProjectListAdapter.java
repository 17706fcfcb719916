/*
 * Shows a list of strings as rows of project_list_item, each string in the row's projectTitle
 * view, backed by the list handed to the constructor. Each new adapter becomes the target of the
 * static add, so add changes both that list and the rows of whichever adapter was built last,
 * while earlier adapters stay as they are.
 */
package com.evsario.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsario.R;

import java.util.ArrayList;

/**
 * Lists project titles, one project_list_item row each. add is static: it appends to the most
 * recently created adapter, which callers reach without keeping a reference.
 */
public class ProjectListAdapter extends BaseAdapter {

    /**
     * Replaced on every construction; earlier adapters are no longer reachable through add.
     */
    private static ProjectListAdapter current;

    private final Context context;
    private final ArrayList<String> projects;

    public ProjectListAdapter(Context context, ArrayList<String> projects) {
        this.context = context;
        this.projects = projects;
        current = this;
    }

    public static void add(String project) {
        // A call before any adapter exists is dropped without effect.
        if (current == null) return;
        current.projects.add(project);
        current.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return projects.size();
    }

    @Override
    public String getItem(int position) {
        return projects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row's position, not anything stored with the project.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row keeps its inflated layout; only the title text is replaced below.
            convertView = LayoutInflater.from(context).inflate(R.layout.project_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.projectTitle)).setText(getItem(position));
        return convertView;
    }
}
