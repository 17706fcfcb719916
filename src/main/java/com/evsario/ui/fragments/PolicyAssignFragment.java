/*
 * Lets the user pick which subgroups should receive the SubgroupPolicy given in its arguments.
 * Subgroups arrive one at a time from SubGroupService into DataList. Tapping a row toggles its
 * tick image, reads the subgroup's current policy title from Firebase, and then either adds the
 * row to checkedSubGoups, asks in a dialog, or moves it to uncheckSubGroups. The host activity's
 * Done button runs assignPolicy, which writes removals and then assignments to the database root,
 * then leaves the screen. While attached, the fragment takes over the host's app bar and hides
 * controls on the policies tab through static fields, restoring them on detach.
 */
package com.evsario.ui.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.models.navdrawer.Group;
import com.evsario.models.navdrawer.SubGroup;
import com.evsario.models.navdrawer.SubgroupPolicy;
import com.evsario.services.group.PolicyService;
import com.evsario.services.group.SubGroupService;
import com.evsario.services.listeners.ServiceError;
import com.evsario.services.listeners.ServiceListener;
import com.evsario.ui.PolicySubGroupAdapter;
import com.evsario.ui.activities.PolicySettingsActivity;
import com.evsario.utils.Util;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PolicyAssignFragment extends Fragment implements View.OnClickListener{
    private ListView assignPolicyListView;
    private SubgroupPolicy subgroupPolicy;
    View v;
    private CheckBox checkBox;
    private ProgressDialog mProgressDialog;
    private String TAG=PolicyAssignFragment.class.getSimpleName();
    /**
     * Rows behind the list adapter, appended in arrival order, so a tapped position indexes
     * straight into it.
     */
    ArrayList<SubGroup> DataList;
    /**
     * Subgroups the user unticked; assignPolicy removes the policy only from those that currently
     * have one.
     */
    ArrayList<SubGroup> uncheckSubGroups;
    /**
     * Subgroups that will receive the policy when Done is pressed; also handed to the parent
     * fragment on pause.
     */
    ArrayList<SubGroup> checkedSubGoups;

    //for appbar
    private String appBarrCheck;
    private ImageView mBackButton;
    /**
     * Set through setParentFragment; when null, onPause hands nothing over.
     */
    private AddPolicySettingFragment parentFragment;

    /**
     * Null means the title lookup for the latest tap is still pending; an empty string means no
     * title or a cancelled lookup.
     */
    private String assignedPolicyName;
    private List<Group> mGroupList = new ArrayList<>();
    private LinkedHashMap<String, List<SubGroup>> mGroupMap = new LinkedHashMap<>();


    /**
     * The policy is stored as a Serializable under "subgroupPolicy", which onCreate reads back.
     */
    public static PolicyAssignFragment newInstance(SubgroupPolicy subgroupPolicy) {
        PolicyAssignFragment fragment = new PolicyAssignFragment();
        Bundle args = new Bundle();
        args.putSerializable("subgroupPolicy", subgroupPolicy);
        args.putString("editTrue","ok");

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments subgroupPolicy stays null, and the later lookups and writes that use
        // it would fail.
        if (getArguments() != null) {
            subgroupPolicy = (SubgroupPolicy) getArguments().getSerializable("subgroupPolicy");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_policy_assign, container, false);

        // One progress dialog reused for the whole assign operation.
        mProgressDialog = new ProgressDialog(getActivity());

        // The three lists are recreated with each view, so a recreated view starts with no
        // selection.
        DataList = new ArrayList<SubGroup>();
        checkedSubGoups = new ArrayList<>();

        uncheckSubGroups = new ArrayList<>();


        setToolbarTitle("Assign Policy");
        // init creates the adapter over DataList and starts loading subgroups, so DataList must
        // exist before this call.
        init();
        assignButton();
        // These are static views of the host activity, so whichever fragment sets them last
        // receives Done and Cancel.
        PolicySettingsActivity.doneTextView.setOnClickListener(this);
        PolicySettingsActivity.cancelTextView.setOnClickListener(this);

        return v;
    }


    /**
     * Builds two multi-path update maps from the current selection and writes them in two steps,
     * with the second write only after the first succeeds.
     */
    private void assignPolicy() {

        mProgressDialog.setMessage("Assigning Policy. Please wait !");
        mProgressDialog.show();
        HashMap<String, Object> removePolicy = new HashMap<>();

        Map policyMultiPathMap = new HashMap<>();

        // Checked before any map is built; offline, the dialog closes and nothing is written.
        if(!EvsaRioApplication.checkConectivity(getActivity())) {
            mProgressDialog.dismiss();
            Util.failureToast("Network error");
            return;
        }

        // A subgroup gets a removal only if it has a policy now and the user unticked it;
        // PolicyService fills removePolicy with the paths.
        for (SubGroup subGroup : DataList)
            if(subGroup.hasPolicy() && uncheckSubGroups.contains(subGroup))
                PolicyService.RemovePolicy(removePolicy,subGroup.getKey(),subgroupPolicy,subGroup.getName(),subGroup);

        // Each ticked subgroup adds its assignment paths to the same map, so all assignments go
        // out in one update.
        for (SubGroup subGroup : checkedSubGoups){

            PolicyService.assignPolicy(policyMultiPathMap,subGroup,subgroupPolicy,subGroup.getKey());

        }


        // Removals are written first, then the new assignments
        FirebaseHandler.getInstance().getRootFirebaseRef()
                .updateChildren(removePolicy, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                        // If the removals fail, the assignment write is never started.
                        if (databaseError != null) {
                            mProgressDialog.dismiss();
                            Util.failureToast("Could not assign policy");
                            return;
                        }
                        FirebaseHandler.getInstance().getRootFirebaseRef()
                                .updateChildren(policyMultiPathMap, new DatabaseReference.CompletionListener() {

                                    @Override
                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                                        // Dismissed before the error check so the dialog closes on
                                        // success and failure alike.
                                        mProgressDialog.dismiss();
                                        if (databaseError != null) {
                                            Util.failureToast("Could not assign policy");
                                            return;
                                        }
                                        // The callback can run after the fragment is detached;
                                        // then there is no activity to navigate with.
                                        if (getActivity() == null)
                                            return;
                                        FragmentManager fm = getActivity().getSupportFragmentManager();
                                        // Returns to the previous screen when there is a back
                                        // stack entry, otherwise closes the activity.
                                        if(fm.getBackStackEntryCount() != 0)
                                            fm.popBackStack();
                                        else
                                            getActivity().finish();
                                    }
                                });

                    }
                });

    }

    private void init() {
        assignPolicyListView = (ListView) v.findViewById(R.id.policyMemberList);

        // The adapter wraps DataList itself, so rows added by the service show up after
        // notifyDataSetChanged.
        final PolicySubGroupAdapter adapter = new PolicySubGroupAdapter(getActivity(), R.layout.select_member_listitem, DataList);

        assignPolicyListView.setAdapter(adapter);
        assignPolicyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {

                // This local shadows the checkBox field; the image's visibility is the row's tick
                // state.
                ImageView checkBox =  (ImageView)view.findViewById(R.id.policy_check);

                // A new wait dialog for each tap, dismissed by whichever branch of the delayed
                // runnable runs.
                final ProgressDialog dialog = new ProgressDialog(getContext());
                dialog.setTitle("Checking");
                dialog.setMessage("Please Wait...");
                dialog.show();

                // The tick flips at once, before the lookup, and the runnable reads the flipped
                // state.
                if( checkBox.getVisibility() == View.GONE){
                    checkBox.setVisibility(View.VISIBLE);

                }else {
                    checkBox.setVisibility(View.GONE);

                }
                // Reset so the runnable waits for this tap's lookup and not a value left by an
                // earlier tap.
                assignedPolicyName = null;
                // Single read of subgroup policies / current group id / tapped subgroup key /
                // "policy-title".
                FirebaseHandler.getInstance().getSubgroupPoliciesRef()
                        .child(EvsaRioApplication.getCurrentGroup().getGroupId())
                        .child(DataList.get(position).getKey())
                        .child("policy-title")
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // The value that arrives overwrites assignedPolicyName. A null
                                // value stores an empty name.
                                if(dataSnapshot.getValue()!= null)
                                     assignedPolicyName = dataSnapshot.getValue().toString();
                                else
                                     assignedPolicyName = "";
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // A cancelled read stores an empty string so the polling below
                                // stops.
                                assignedPolicyName = "";
                            }
                        });
                // Gives the policy title lookup time to arrive before deciding
                new Handler().postDelayed(new Runnable() {

                    public void run() {
                        // Re-posts itself every 500 ms while the title is still pending, but only
                        // for a ticked subgroup that has a policy; other cases decide at once.
                        // Example: a title arriving after 1.2 s is seen on the run at 1.5 s.
                        if (assignedPolicyName == null && DataList.get(position).hasPolicy() && checkBox.getVisibility() == View.VISIBLE) {
                            new Handler().postDelayed(this, 500);
                            return;
                        }
                        // A newly ticked subgroup that already has a policy goes to the dialog,
                        // which decides whether it joins checkedSubGoups.
                        if (DataList.get(position).hasPolicy() && checkBox.getVisibility() == View.VISIBLE ) {

                            showDialog(checkBox, position);
                            dialog.dismiss();
                        } else if ( checkBox.getVisibility() == View.VISIBLE ) {
                            // A ticked subgroup without a policy joins the selection directly.
                            checkedSubGoups.add(DataList.get(position));
                            dialog.dismiss();
                        }else {
                            // An untick removes one matching entry from the selection and records
                            // the subgroup for policy removal.
                            checkedSubGoups.remove(DataList.get(position));
                            uncheckSubGroups.add(DataList.get(position));
                            dialog.dismiss();
                        }
                    }
                }, 500);
            }
        });
        // Each success delivers one subgroup for this policy; errors are ignored, so the list
        // simply stays shorter.
        SubGroupService.getSubgroupForPolicy(new ServiceListener<SubGroup>() {
            @Override
            public void success(SubGroup subGroup) {
                DataList.add(subGroup);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void error(@Nullable ServiceError serviceError) {

            }
        },subgroupPolicy);


    }


    /**
     * The two blocks test opposite conditions, so exactly one dialog is built. Both keep the tick
     * visible and add the subgroup on OK.
     */
    private void showDialog(final ImageView checkbox , final int i) {

        AlertDialog.Builder mAlert = new AlertDialog.Builder(getActivity());

        // Relies on the title lookup having delivered a value before the runnable calls this.
        if (assignedPolicyName.equals(subgroupPolicy.getPolicyTitle())) {
            // Same title as the policy being assigned: an informational dialog that can be
            // dismissed without pressing OK, which leaves the subgroup out of the selection.
            checkbox.setVisibility(View.VISIBLE);
            mAlert.setMessage("Policy " + assignedPolicyName + " is already assigned on this group.");
            mAlert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    checkedSubGoups.add(DataList.get(i));
                }
            });

            mAlert.create().show();
        }


        if (!assignedPolicyName.equals(subgroupPolicy.getPolicyTitle())) {
            // A different title: not cancelable, so the user must choose between replacing the old
            // policy (OK) and unticking the row (Cancel).
            checkbox.setVisibility(View.VISIBLE);
            mAlert.setMessage("Policy " + assignedPolicyName + " is already assigned on this team, do you want to remove it and apply " + subgroupPolicy.getPolicyTitle() + "?");
            mAlert.setCancelable(false);

            mAlert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    checkedSubGoups.add(DataList.get(i));
                }

            });
            mAlert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Cancel reverses the tick and records the subgroup in the unticked list.
                    checkbox.setVisibility(View.GONE);
                    checkedSubGoups.remove(DataList.get(i));
                    uncheckSubGroups.add(DataList.get(i));
                    dialogInterface.dismiss();
                }
            });
            mAlert.create().show();
        }
    }

    private void assignButton() {
        Map policyMultiPathMap = new HashMap<>();
        final Button policyAssignBtn = (Button) v.findViewById(R.id.assignedSubGroup);

        policyAssignBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(EvsaRioApplication.checkConectivity(getActivity())) {

                    // Disabled so further taps do not start more writes while this one is pending.
                    policyAssignBtn.setEnabled(false);

                    for (SubGroup subGroup : checkedSubGoups){
                    }
                    FirebaseHandler.getInstance().getRootFirebaseRef()
                            .updateChildren(policyMultiPathMap, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                getActivity().getSupportFragmentManager().popBackStack();

                                }
                         });
                }else{
                    Util.failureToast("Network error");
                }
            }
        });

    }

    private void setToolbarTitle(String title){
        // Writes to the host activity's static app bar title, which onDestroyView resets.
        PolicySettingsActivity.appbar_TextView.setText(title);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setToolbarTitle("Policy Setting");


    }

    @Override
    public void onPause() {
        super.onPause();
        if(parentFragment != null){
            // Hands over the live list object, so later changes here are visible to the parent.
            parentFragment.setCheckedSubGoups(checkedSubGoups);
        }


    }

    @Override
    public void onResume() {
        super.onResume();


    }

    public void setParentFragment(AddPolicySettingFragment fragment){
        this.parentFragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Routes the host app bar's taps by view id: Cancel leaves without writing, Done runs
        // assignPolicy.
        int i = view.getId();
        if (i == R.id.cancel_policy_setting_appbar_textView) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (i == R.id.done_policy_setting_appbar_textView) {
            assignPolicy();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Requires a PolicySettingsActivity host and a TabFragmentPolicies instance with a view;
        // onDetach undoes each of these changes in reverse.
        PolicySettingsActivity.doneTextView.setVisibility(View.VISIBLE);
        PolicySettingsActivity.cancelTextView.setVisibility(View.VISIBLE);
        ((PolicySettingsActivity )getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        PolicySettingsActivity.searchItem.setVisible(false);
        TabFragmentPolicies.cover.setVisibility(View.VISIBLE);
        TabFragmentPolicies.getInstance().getView().findViewById(R.id.create_policy_button).setVisibility(View.GONE);


    }

    @Override
    public void onDetach() {
        super.onDetach();


        // Restores the host app bar and the policies tab that onAttach changed.
        PolicySettingsActivity.doneTextView.setVisibility(View.GONE);
        PolicySettingsActivity.cancelTextView.setVisibility(View.GONE);
        ((PolicySettingsActivity )getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        PolicySettingsActivity.searchItem.setVisible(true);
        TabFragmentPolicies.cover.setVisibility(View.INVISIBLE);
        TabFragmentPolicies.getInstance().getView().findViewById(R.id.create_policy_button).setVisibility(View.VISIBLE);


    }

    /**
     * Confirmation dialog asking whether to apply a policy to a team that already has one; OK does
     * nothing and Cancel pops the activity's back stack.
     */
    public static class DialogFragment extends android.support.v4.app.DialogFragment {

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder mAlert = new AlertDialog.Builder(getActivity());

            mAlert.setMessage("Policy has already assigned on this team, do you want to apply this policy?");
            mAlert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        return mAlert.create();
        }
    }

}
