/*
 * Lists the teams, which are subgroups, of the current group. newInstance stores two flags in the
 * arguments, and onCreate reads them back with true as the default. onCreateView builds the list
 * with a SubGroupAdapterNew, and a row tap opens TeamSettingActivity for that subgroup, while the
 * add button opens it without one. The static groupFilter rebuilds the adapter's contents from
 * DataService, filtered by title. onDestroyView clears the statics it still owns and notifies the
 * host activity.
 */
package com.evsario.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.models.Group;
import com.evsario.models.SubGroup;
import com.evsario.services.DataService;
import com.evsario.ui.activities.TeamSettingActivity;
import com.evsario.ui.group_home.SubGroupAdapterNew;
import com.evsario.ui.home.HomeFragment;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TabFragment_Teams extends Fragment {
    private OnFragmentInteractionListener mListener;
    FloatingActionButton imageButton;
    /**
     * Static so other classes can reach the newest empty view; onDestroyView clears it while it
     * still belongs to this fragment's list.
     */
    public static TextView mEmptyStateTextView;
    View rootView;
    ListView listView;
    public Group group;
    /**
     * Static so that the static groupFilter can reach it. groupFilter therefore works only while a
     * view exists, and it acts on the newest one.
     */
    public static SubGroupAdapterNew subGroupAdapter;
    private HomeFragment.OnHomeFragmentInteractionListener mListener2;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "TabFragment5";
    /**
     * Both flags default to true when the fragment has no arguments.
     */
    boolean shouldAddButtonVisible = true;
    boolean shouldMembersVisible = true;
    /**
     * Sent as the "check" extra when the add button is tapped.
     */
    boolean checkedTest = true;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment TabFragment_Teams.
     */
    public static TabFragment_Teams newInstance(boolean isButtonVisible, boolean isMembersVisible) {
        TabFragment_Teams fragment = new TabFragment_Teams();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, isButtonVisible);
        args.putBoolean(ARG_PARAM2, isMembersVisible);

        fragment.setArguments(args);
        return fragment;
    }

    public TabFragment_Teams() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once here, so the adapter works with the group that was current at creation.
        group = EvsaRioApplication.getCurrentGroup();
        if (getArguments() != null) {
            shouldAddButtonVisible = getArguments().getBoolean(ARG_PARAM1, true);
            shouldMembersVisible = getArguments().getBoolean(ARG_PARAM2, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.tab_fragment_5, container, false);
        mEmptyStateTextView = rootView.findViewById(R.id.teams_empty_view);
        // Asks the activity to rebuild its options menu for this tab.
        getActivity().invalidateOptionsMenu();
        imageButton = (FloatingActionButton) rootView.findViewById(R.id.actionbutton);
        if (!shouldAddButtonVisible) {
            imageButton.setVisibility(View.GONE);
        }

        listView = (ListView) rootView.findViewById(R.id.teamList);
        listView.setEmptyView(mEmptyStateTextView);
        // The adapter goes into the static field, which replaces whatever adapter a previous view
        // left there.
        subGroupAdapter = new SubGroupAdapterNew(getActivity(), group, shouldMembersVisible, 1);
        listView.setAdapter(subGroupAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SubGroup sub = (SubGroup) parent.getItemAtPosition(position);
                String subGroupId = sub.getSubGroupid();
                // Before launching, the subgroup is stored as the app-wide current subgroup. It is
                // also passed as the "data" extra along with its id and "type" true.
                EvsaRioApplication.setCurrentSubGroupData(sub);
                if (sub != null) {
                    Intent i = new Intent(getContext(), TeamSettingActivity.class);
                    i.putExtra("subGroupid", subGroupId);
                    i.putExtra("data", sub);
                    i.putExtra("type", true);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
                }
            }
        });
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(getContext(), TeamSettingActivity.class);
                i.putExtra("check", checkedTest);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

            }
        });

        return rootView;
    }


    /**
     * Does nothing while no view holds an adapter. Entries from DataService are first reduced to
     * one per title, keeping the first of each in order. Titles then stay only if they contain the
     * input, ignoring case. For example, titles "Alpha", "alpha team", "Alpha" with input "ALP"
     * leave two rows, and an empty input keeps every unique title.
     */
    public static void groupFilter(String input) {
        if (subGroupAdapter == null) {
            return;
        }

        // Reads the app's current group, not the group field captured in onCreate.
        List<SubGroup> tempList = DataService.getInstance().getSubGroupsByGroupId(EvsaRioApplication.getCurrentGroup().getGroupId());
        List<SubGroup> uniqueList = new ArrayList<>();
        Set<String> set = new LinkedHashSet<String>();
        for (SubGroup sub : tempList) {
            if (set.add(sub.getTitle()) == true)
                uniqueList.add(sub);
        }
        // The adapter's list is emptied and refilled in place, so this relies on
        // getSubGroupDataList returning the adapter's backing list.
        subGroupAdapter.getSubGroupDataList().clear();
        for (SubGroup sub : uniqueList) {
            if (sub.getTitle().toLowerCase().contains(input.toLowerCase())) {
                subGroupAdapter.getSubGroupDataList().add(sub);
            }
        }
        subGroupAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement the listener, the ClassCastException is swallowed
            // and mListener2 stays null, so onDestroyView sends no callback.
            mListener2 = (HomeFragment.OnHomeFragmentInteractionListener) activity;
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The statics are cleared only if they still belong to this fragment's list, so a newer
        // view's adapter and empty view are left alone.
        if (listView != null && listView.getAdapter() == subGroupAdapter) {
            subGroupAdapter = null;
        }
        if (listView != null && listView.getEmptyView() == mEmptyStateTextView) {
            mEmptyStateTextView = null;
        }
        if (mListener2 != null) {
            // Reports this view's teardown to the host with the code 9.
            mListener2.onHomeFragmentInteractionListener(9);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mListener2 != null) {
            // Drops the reference so the detached activity is not kept.
            mListener2 = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public interface OnFragmentInteractionListener {
        void changeFragment();

        void editSubGroups(SubGroup subGroup, boolean b);

    }
}
