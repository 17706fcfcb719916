/*
 * Shows the current group's members in a searchable list, with a spinner of screen names taken
 * from a string-array resource. Typing in the search box lowercases the text and filters the
 * adapter. Other code can filter the same list through searchFilter, which goes through a static
 * reference to the adapter of the most recently built view.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.ui.GroupMemberAdapter;

import java.util.ArrayList;

public class AllMemberFragment extends Fragment {
    Spinner spinner;
    Spinner userSettingTab1Spinner;
    ArrayAdapter<CharSequence> SpinnerAdapter,popUpAdapter;
    EditText allmemberssearch;
    Button popUpButton;
    /**
     * Static so searchFilter can reach it without an instance. It holds the adapter of the most
     * recently created view, until that view is destroyed.
     */
    static GroupMemberAdapter groupMemberAdapter;
    public AllMemberFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /**
         * Inflate the layout for this fragment
         */
        View convertView = inflater.inflate(R.layout.tab_child_fragment_1, container, false);
        allmemberssearch = (EditText) convertView.findViewById(R.id.alluser_search);
        userSettingTab1Spinner = (Spinner) convertView.findViewById(R.id.userSettingTab1Spinner);
        ListView listView=(ListView)convertView.findViewById(R.id.listAllMembers);

        SpinnerAdapter= ArrayAdapter.createFromResource(getActivity(),R.array.screen_Name, android.R.layout.simple_spinner_item);
        SpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        userSettingTab1Spinner.setAdapter(SpinnerAdapter);

        // The adapter starts with an empty list and is given the current group; the static field
        // now points at this view's adapter and replaces any earlier one.
        groupMemberAdapter = new GroupMemberAdapter(getActivity(), R.layout.single_item_list_view1, EvsaRioApplication.getCurrentGroup(), 3,new ArrayList<GroupMemberAdapter.GroupMemberData>());
        listView.setAdapter(groupMemberAdapter);

        allmemberssearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is lowercased before filtering, whereas searchFilter passes its string
                // unchanged.
                groupMemberAdapter.filterMembers(s.toString().toLowerCase());
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return convertView;
    }

    @Override
    public void onDestroyView() {
        // getView() still returns the view here, before super.onDestroyView().
        View view = getView();
        // The field is cleared only while it is still this view's adapter, so destroying an older
        // instance's view does not drop a newer one's.
        if (view != null && ((ListView) view.findViewById(R.id.listAllMembers)).getAdapter() == groupMemberAdapter) {
            groupMemberAdapter = null;
        }
        super.onDestroyView();
    }

    public static void searchFilter(String s) {
        // With no live view, the call does nothing.
        if (groupMemberAdapter == null) {
            return;
        }
        groupMemberAdapter.filterMembers(s);
    }
}
