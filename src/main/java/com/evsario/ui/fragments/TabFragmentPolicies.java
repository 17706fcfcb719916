/*
 * Shows the current group's policies in a list and lets the user create, edit or assign one.
 * onCreateView binds the views, then wires the listeners, then starts two service requests: one
 * fills a list of subgroups with each key held once, and the other fills the list adapter with the
 * group's policies. Tapping a row stores the chosen policy and slides up an option panel with a
 * cover view behind it. The panel's actions, or a tap on that cover, slide the panel down again.
 * The static fields hold the most recently created view and instance for other classes, and
 * onDestroy clears them only while this instance still owns them.
 */
package com.evsario.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.models.Group;
import com.evsario.models.navdrawer.SubGroup;
import com.evsario.models.navdrawer.SubgroupPolicy;
import com.evsario.services.group.PolicyService;
import com.evsario.services.group.SubGroupService;
import com.evsario.services.listeners.Callback;
import com.evsario.services.listeners.ServiceError;
import com.evsario.services.listeners.ServiceListener;
import com.evsario.ui.SubGroupPoliciesAdapter;
import com.evsario.ui.activities.GroupInfoActivity;
import com.evsario.ui.activities.PolicyActivity;
import com.evsario.ui.activities.PolicySettingsActivity;

import java.util.ArrayList;

public class TabFragmentPolicies extends Fragment implements View.OnClickListener {

    /**
     * Static, so other classes can reach it without an instance; it holds the cover view of the
     * newest created view.
     */
    public static View cover;
    /**
     * Set in onCreateView and returned by getInstance, so a later instance replaces an earlier
     * one.
     */
    public static TabFragmentPolicies outInstance;
    private ListView mPolicyListView;
    public static TextView mEmptyStateTextView;
    private View mView;
    private TextView mPolicySettings;
    private FloatingActionButton mCreatePolicyButton;
    private SubGroupPoliciesAdapter subGroupPoliciesAdapter;
    private View policyCoverView;
    private View policy_option_panel;
    private static final String TAG = "TabFragmentPolicies";
    private TextView assignPolictToTeam;
    private TextView deletePolicy;
    private TextView editPolicy;
    private Animation animSlideUp;
    private Animation animSlideDown;
    /**
     * Null until a row is tapped; the assign and edit actions read it.
     */
    private SubgroupPolicy selectedPolicy;
    private View rootView;
    /**
     * Filled by getSubGroupsForPolicies, and it never holds two entries with the same key.
     */
    private ArrayList<SubGroup> subGroupListForPolicy = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initializingView must run before setUplisteners, which dereferences the views it binds.
        // The adapter it creates must also exist before getGroupPolicyInformation hands it to the
        // service.
        rootView = inflater.inflate(R.layout.tab_fragment_policies, container, false);
        GroupInfoActivity.hideKeyboard(getActivity());
        PolicySettingsActivity.appbar_TextView.setText("Policy Setting");
        outInstance = this;
        initializingView(rootView);
        setUplisteners(rootView);
        getSubGroupsForPolicies();
        getGroupPolicyInformation(EvsaRioApplication.getCurrentGroup(),subGroupPoliciesAdapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        GroupInfoActivity.hideKeyboard(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A newer instance may already have replaced the statics; clearing them only while they
        // still point here leaves that instance's references intact.
        if (outInstance == this) {
            outInstance = null;
            cover = null;
            mEmptyStateTextView = null;
        }
    }

    private void setUplisteners(View rootView) {
        // A cover tap hides the cover and pops the most recent back-stack entry, such as a
        // PolicyAssignFragment added by this class.
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cover.setVisibility(View.INVISIBLE);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        mCreatePolicyButton.setOnClickListener(this);
        mPolicyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The button is hidden while the panel is open. policyCoverView catches taps
                // outside the panel, which reach onClick under the policy_cover case.
                mCreatePolicyButton.setVisibility(View.GONE);
                animSlideUp = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                        R.anim.slide_up_policy);
                policy_option_panel.setVisibility(View.VISIBLE);
                policy_option_panel.setAnimation(animSlideUp);
                policyCoverView.setVisibility(View.VISIBLE);
                // The adapter's items must be SubgroupPolicy, or this cast throws
                // ClassCastException.
                selectedPolicy = (SubgroupPolicy) mPolicyListView.getItemAtPosition(position);
            }
        });
        assignPolictToTeam.setOnClickListener(this);
        editPolicy.setOnClickListener(this);
        policyCoverView.setOnClickListener(this);
    }

    private void getGroupPolicyInformation(Group currentGroup, SubGroupPoliciesAdapter subGroupPoliciesAdapter) {
        // The adapter is handed to the service, so results go into it directly and never pass back
        // through this fragment.
        PolicyService.getPolicies(currentGroup, subGroupPoliciesAdapter);
    }

    private void getSubGroupsForPolicies() {
        // Each success delivers one subgroup, which a linear scan compares by key against those
        // already kept. For example, keys A, B, A arriving in turn leave the list holding A and B.
        // Errors are ignored.
        SubGroupService.getSubgroupForPolicy(new ServiceListener<SubGroup>() {
            @Override
            public void success(SubGroup object) {
                boolean known = false;
                for (SubGroup subGroup :
                        subGroupListForPolicy) {
                    if (subGroup.getKey().equals(object.getKey())) {
                        known = true;
                        break;
                    }
                }
                if (!known) {
                    subGroupListForPolicy.add(object);
                }
            }

            @Override
            public void error(ServiceError error) {

            }
        }, null);
    }

    private void getPolicyInformation(final SubGroup whichSubGroup) {
        // With no current group, nothing is requested and the listener never runs.
        if (EvsaRioApplication.getCurrentGroup() == null) {
            return;
        }
        SubGroupService.getPolicyInformation(EvsaRioApplication.getCurrentGroup().getGroupId(), whichSubGroup.getKey(), whichSubGroup, new Callback() {
            @Override
            public void callback() {
            }
        }, new ServiceListener<SubGroup>() {
            @Override
            public void success(SubGroup object) {
                // The result is only reflected by redrawing the list from the adapter.
                subGroupPoliciesAdapter.notifyDataSetChanged();
            }

            @Override
            public void error(ServiceError error) {

            }
        });
    }

    public void initializingView(View rootView) {
        mView = rootView.findViewById(R.id.channel_select_subgroup);
        mPolicySettings = rootView.findViewById(R.id.policies_setting);
        mEmptyStateTextView = rootView.findViewById(R.id.policy_empty_view);
        mPolicyListView = rootView.findViewById(R.id.policies_listview);
        cover = rootView.findViewById(R.id.cover);
        policyCoverView = rootView.findViewById(R.id.policy_cover);
        mCreatePolicyButton = (FloatingActionButton) rootView.findViewById(R.id.create_policy_button);
        // The adapter starts with an empty list, and PolicyService fills it later; until then
        // setEmptyView shows mEmptyStateTextView in place of the list.
        subGroupPoliciesAdapter = new SubGroupPoliciesAdapter(getActivity(), R.layout.team_list_item, new ArrayList<>(), mView, rootView);
        mPolicyListView.setEmptyView(mEmptyStateTextView);
        mPolicyListView.setAdapter(subGroupPoliciesAdapter);
        policy_option_panel = rootView.findViewById(R.id.policy_option_panel);
        assignPolictToTeam = (TextView) rootView.findViewById(R.id.assign_policy_to_team);

        editPolicy = (TextView) rootView.findViewById(R.id.edit_policy);

    }

    /**
     * Returns the last instance whose view was created, or null once that instance has passed
     * onDestroy.
     */
    public static TabFragmentPolicies getInstance() {
        return outInstance;
    }

    public void addsubgroupsInChannel(int mainContainer, SubgroupPolicy subGroup) {
        // add puts the assign fragment on top of the container's current content instead of
        // replacing it. addToBackStack lets Back or a cover tap remove it again.
        getActivity().getSupportFragmentManager().beginTransaction().
                setCustomAnimations(
                        R.anim.in_from_right,
                        R.anim.in_from_right,
                        R.anim.out_from_left,
                        R.anim.out_from_left)
                .add(mainContainer, PolicyAssignFragment
                        .newInstance(subGroup))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onClick(View v) {
        // Loaded on every click, although only the cases that close the panel use it.
        animSlideDown = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.slide_down_policy);
        switch (v.getId()) {
            case R.id.assign_policy_to_team:
                // The slide-down starts before the visibility change, so the panel animates out as
                // it is hidden. The cover and panel become GONE here but INVISIBLE in the other
                // closing cases.
                policy_option_panel.startAnimation(animSlideDown);
                policy_option_panel.setVisibility(View.GONE);
                policyCoverView.setVisibility(View.GONE);
                mCreatePolicyButton.setVisibility(View.VISIBLE);

                // Same transaction as addsubgroupsInChannel, but with a fixed container and the
                // selected policy.
                getActivity().getSupportFragmentManager().beginTransaction().
                        setCustomAnimations(
                                R.anim.in_from_right,
                                R.anim.in_from_right,
                                R.anim.out_from_left,
                                R.anim.out_from_left)
                        .add(R.id.assignPolicytoTeamContainer, PolicyAssignFragment
                                .newInstance(selectedPolicy))
                        .addToBackStack(null)
                        .commit();
                break;
            case R.id.create_policy_button:
                // No extras are added, unlike the edit case, which passes the selected policy.
                Intent intent = new Intent(getActivity(), PolicyActivity.class);
                startActivity(intent);
                break;
            case R.id.edit_policy:
                mCreatePolicyButton.setVisibility(View.VISIBLE);
                policy_option_panel.startAnimation(animSlideDown);
                policy_option_panel.setVisibility(View.INVISIBLE);
                policyCoverView.setVisibility(View.INVISIBLE);
                Intent policyEditIntent = new Intent(getActivity(), PolicyActivity.class);
                // The Parcelable cast selects that putExtra overload, so SubgroupPolicy must
                // implement Parcelable. The schedule and beacon also go along as separate extras
                // under "map" and "beacon".
                policyEditIntent.putExtra("policy", (Parcelable) selectedPolicy);
                policyEditIntent.putExtra("map", selectedPolicy.getSchedule());
                policyEditIntent.putExtra("beacon", selectedPolicy.getBeacon());
                startActivity(policyEditIntent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
                break;
            case R.id.policy_cover:
                // Closes the panel without acting on the selected policy.
                policy_option_panel.startAnimation(animSlideDown);
                policy_option_panel.setVisibility(View.INVISIBLE);
                policyCoverView.setVisibility(View.INVISIBLE);
                mCreatePolicyButton.setVisibility(View.VISIBLE);
                break;
        }
    }
}
