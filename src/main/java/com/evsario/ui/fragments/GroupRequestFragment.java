/*
 * Shows the group invitation requests tab: a search box, a spinner filled from a fixed string
 * array, and a list bound to a GroupMemberAdapter for the current group. The adapter is built with
 * mode 2, the "invitation" tag and an empty list, and the list shows the empty-state view whenever
 * the adapter has no rows. Each edit to the search box lowercases the text and filters the
 * adapter. The adapter and the empty view are kept in static fields so that searchFilter can
 * filter from outside while a view exists; onDestroyView clears them.
 */
package com.evsario.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.ui.GroupMemberAdapter;

import java.util.ArrayList;

public class GroupRequestFragment extends Fragment {
    /**
     * Static, so it holds the empty view of the most recently created instance, not necessarily
     * this one.
     */
    public static TextView mEmptyStateTextView;
    ListView listView;

    Spinner userSettingTab2Spinner;
    ArrayAdapter<CharSequence> SpinnerAdapter;
    EditText invitation_search;
    /**
     * Static for the same reason as the empty view; searchFilter reaches the live adapter through
     * it.
     */
    static GroupMemberAdapter groupMemberAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.tab_child_fragment_2, container, false);

        invitation_search = (EditText) rootView.findViewById(R.id.requestsearch);
        userSettingTab2Spinner = (Spinner)rootView.findViewById(R.id.userSettingTab2Spinner);
        mEmptyStateTextView = (TextView) rootView.findViewById(R.id.group_requests_empty_view);
        listView = (ListView) rootView.findViewById(R.id.layout_listview_2);

        SpinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.screen_Name, android.R.layout.simple_spinner_item);
        SpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        userSettingTab2Spinner.setAdapter(SpinnerAdapter);

        // Built fresh for every view creation; any earlier instance's adapter is replaced in the
        // static field.
        groupMemberAdapter = new GroupMemberAdapter(getActivity(), R.layout.single_item_list_view1, EvsaRioApplication.getCurrentGroup(),2, new ArrayList<GroupMemberAdapter.GroupMemberData>(),"invitation");

        listView.setEmptyView(mEmptyStateTextView);

        listView.setAdapter(groupMemberAdapter);
        invitation_search.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { }
            public void beforeTextChanged(CharSequence s ,int start, int count, int after){ }
            public void onTextChanged(CharSequence s, int start, int before, int count){
                // Typed text is lowercased before filtering, while searchFilter passes its key
                // through unchanged.
                String handle = s.toString().toLowerCase();
                groupMemberAdapter.filterMembers(handle);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Identity checks clear the statics only when they still belong to this view's list, so a
        // newer instance's adapter or empty view survives an older view being destroyed.
        if (listView != null && listView.getAdapter() == groupMemberAdapter) {
            groupMemberAdapter = null;
        }
        if (listView != null && listView.getEmptyView() == mEmptyStateTextView) {
            mEmptyStateTextView = null;
        }
    }

    public static void searchFilter(String key){
        // With no live view the call is silently ignored.
        if(groupMemberAdapter == null) {
            return;
        }
        groupMemberAdapter.filterMembers(key);
    }
}
