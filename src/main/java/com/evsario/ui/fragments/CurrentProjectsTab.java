/*
 * Inflates a tab layout that holds a ListView, attaches a ProjectListAdapter built over a new
 * empty string list, then adds one fixed project title nine times before returning the view.
 */
package com.evsario.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evsario.R;
import com.evsario.ui.ProjectListAdapter;

import java.util.ArrayList;

public class CurrentProjectsTab extends Fragment{

    private ListView projectList;

    public CurrentProjectsTab() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_current_projects_tab, container, false);
        // The ListView is looked up by the id mytasks_listview inside this fragment's own layout,
        // so setAdapter below depends on that id being present there.
        projectList = (ListView) rootView.findViewById(R.id.mytasks_listview);
        // The adapter gets the application context and an empty ArrayList, so any rows come only
        // from the add calls that follow.
        ProjectListAdapter projectListAdapter = new ProjectListAdapter(getActivity().getApplicationContext(), new ArrayList<String>());
        projectList.setAdapter(projectListAdapter);
        // These nine calls go through the ProjectListAdapter class itself rather than the
        // projectListAdapter local, each with the same title string.
        ProjectListAdapter.add("User Expereience Design");
        ProjectListAdapter.add("User Expereience Design");
        ProjectListAdapter.add("User Expereience Design");
        ProjectListAdapter.add("User Expereience Design");
        ProjectListAdapter.add("User Expereience Design");
        ProjectListAdapter.add("User Expereience Design");
        ProjectListAdapter.add("User Expereience Design");
        ProjectListAdapter.add("User Expereience Design");
        ProjectListAdapter.add("User Expereience Design");
        // The layout was inflated with attachToRoot false, so the fragment manager attaches the
        // returned view to the container.
        return rootView;
    }
}
