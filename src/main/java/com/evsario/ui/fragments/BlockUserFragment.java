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

import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.ui.GroupMemberAdapter;

import java.util.ArrayList;

/**
 * Tab listing group members, with a search box that narrows the list as the user types.
 */
public class BlockUserFragment extends Fragment {

    EditText block_search;
    Spinner userSettingTab3Spinner;
    ListView listView;
    ArrayAdapter<CharSequence> SpinnerAdapter;
    /**
     * Static so searchFilter can reach the adapter without a fragment instance. It is null until
     * onCreateView runs and again once that view is destroyed, and each later onCreateView
     * replaces it, so filtering acts on the most recently built list.
     */
    static GroupMemberAdapter groupMemberAdapter;

    public BlockUserFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.tab_child_fragment_3, container, false);
        block_search = root.findViewById(R.id.blocksearch);
        userSettingTab3Spinner = root.findViewById(R.id.userSettingTab3Spinner);
        listView = root.findViewById(R.id.layout_listview_3);
        SpinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.screen_Name, android.R.layout.simple_spinner_item);
        SpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        userSettingTab3Spinner.setAdapter(SpinnerAdapter);
        // The member list starts empty; the adapter is given the current group at creation time.
        groupMemberAdapter = new GroupMemberAdapter(getActivity(), R.layout.single_item_list_view1, EvsaRioApplication.getCurrentGroup(), 1, new ArrayList<GroupMemberAdapter.GroupMemberData>());
        listView.setAdapter(groupMemberAdapter);

        block_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int i1, int count) {
                // filter your list from your input
                groupMemberAdapter.filterMembers(charSequence.toString().toLowerCase());
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listView != null && listView.getAdapter() == groupMemberAdapter) {
            groupMemberAdapter = null;
        }
    }

    /**
     * Entry point for filtering from outside the fragment. It does nothing while no view has been
     * created.
     */
    public static void searchFilter(String keyword){
        if (groupMemberAdapter == null) return;
         groupMemberAdapter.filterMembers(keyword);

    }
}
