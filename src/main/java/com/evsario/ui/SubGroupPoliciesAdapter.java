/*
 * Shows subgroup policies as rows with a title, an assign button and icons for report, beacon and
 * location policies, and narrows the rows by title text. The list passed in is the one the
 * ArrayAdapter displays, so filterPolicy edits it in place. Removed rows are restored from a copy
 * taken at construction, which also receives every item passed through add. Tapping a row's assign
 * button reveals a cover view inside rootView and hands that row's policy to the
 * TabFragmentPolicies instance. The static field exposes the most recently built adapter.
 */
package com.evsario.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evsario.R;
import com.evsario.models.navdrawer.SubgroupPolicy;
import com.evsario.ui.fragments.TabFragmentPolicies;

import java.util.ArrayList;

public class SubGroupPoliciesAdapter extends ArrayAdapter<SubgroupPolicy> {
    /**
     * Same list object given to the ArrayAdapter superclass, so clearing or adding here changes
     * the rows shown; the constructor replaces the initializer's empty list.
     */
    private ArrayList<SubgroupPolicy> PolicyList = new ArrayList<>();
    private Context context;
    private final LayoutInflater inflater;
    private View rootView;
    private View mView;
    /**
     * Full, unfiltered set of policies; filterPolicy copies it back into PolicyList whenever it
     * has to widen the result.
     */
    private ArrayList<SubgroupPolicy> mPolicyDataListBackup;
    public static SubGroupPoliciesAdapter subGroupPoliciesAdapter;
    /**
     * Length of the last applied filter; together with mCurrentFilterText it tells whether a new
     * query only extends the previous one.
     */
    private int mCurrentFilterLength;
    private String mCurrentFilterText = "";

    public SubGroupPoliciesAdapter(Context context, int resource, ArrayList<SubgroupPolicy> PolicyList, View mView, View rootView) {
        super(context, resource, PolicyList);
        this.PolicyList = PolicyList;
        this.mView = mView;
        this.context = context;
        this.rootView = rootView;

        // A separate copy, so removals that filterPolicy makes on PolicyList leave the backup
        // intact.
        mPolicyDataListBackup = new ArrayList<>(PolicyList);


        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Overwritten by every new adapter, so it points at the latest one built.
        subGroupPoliciesAdapter = this;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new holder is built on each call but is stored only when a row is inflated; recycled
        // rows use the holder already in their tag.
        final ViewHolder holder = new ViewHolder();


        if (convertView == null) {
            // Inflated with no parent view, so the layout attributes of the row's root get no
            // parent to apply to.
            convertView  = inflater.inflate(R.layout.team_list_item, null);

            holder.mPolicyImageProgress = (ProgressBar) convertView.findViewById(R.id.policy_image_progress);
            holder.policyNameTextview = (TextView) convertView.findViewById(R.id.policyName_textView);
            holder.beacon_minor = (TextView) convertView.findViewById(R.id.beacon_minor);
            holder.beacon_major = (TextView) convertView.findViewById(R.id.beacon_major);
            holder.assignButton = (Button) convertView.findViewById(R.id.policy_assignbutton);
            holder.policy_symbol = (ImageView) convertView.findViewById(R.id.policy_symbol);
            holder.mTimeSymbol = (ImageView) convertView.findViewById(R.id.time_symbol);
            holder.mReportSymbol = (ImageView) convertView.findViewById(R.id.report_symbol);
            holder.mLocationSymbol = (ImageView) convertView.findViewById(R.id.location_symbol);
            holder.mBeaconSymbol = (ImageView) convertView.findViewById(R.id.beacon_symbol);
            holder.assignButton = (Button) convertView.findViewById(R.id.policy_assignbutton);
            convertView.setTag(holder);
        }

        // getting view holder
        final ViewHolder view_holder = (ViewHolder) convertView.getTag();
        view_holder.policyNameTextview.setText(PolicyList.get(position).getPolicyTitle());


        // Set again on every bind, so the listener captures this call's position and not the
        // position the recycled row first showed.
        view_holder.assignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cover is made visible before the policy is handed on.
                // TabFragmentPolicies.getInstance() must return an instance at click time.
                rootView.findViewById(R.id.cover).setVisibility(View.VISIBLE);
                TabFragmentPolicies.getInstance().addsubgroupsInChannel(R.id.channel_select_subgroup,PolicyList.get(position));
            }
        });


        // Each flag sets its views in both branches because rows are recycled. Later branches
        // overwrite policy_symbol, so a location policy's image wins over beacon, and beacon wins
        // over report. The symbol and progress bar are reset first, so a policy with no flag shows neither.
        SubgroupPolicy policy = PolicyList.get(position);
        view_holder.policy_symbol.setImageDrawable(null);
        view_holder.mPolicyImageProgress.setVisibility(View.GONE);

        if (policy.hasProgressReport()) {
            view_holder.policy_symbol.setImageResource(R.drawable.report_base_icon);
            view_holder.mPolicyImageProgress.setVisibility(View.GONE);
            view_holder.mReportSymbol.setVisibility(View.VISIBLE);
        } else {
            view_holder.mReportSymbol.setVisibility(View.GONE);
        }

        if (policy.isBeaconBased()) {

            view_holder.policy_symbol.setImageResource(R.drawable.beaconimage);
            view_holder.mPolicyImageProgress.setVisibility(View.GONE);
            view_holder.mBeaconSymbol.setVisibility(View.VISIBLE);
            view_holder.beacon_minor.setVisibility(View.VISIBLE);
            view_holder.beacon_major.setVisibility(View.VISIBLE);
            // String.valueOf turns whatever getBeacon().get returns into text, so a null value
            // shows as Minor:null.
            view_holder.beacon_minor.setText("Minor:" + String.valueOf(policy.getBeacon().get("minor")));
            view_holder.beacon_major.setText("Major:" + String.valueOf(policy.getBeacon().get("major")));

        } else {
            view_holder.mBeaconSymbol.setVisibility(View.GONE);
            view_holder.beacon_major.setVisibility(View.GONE);
            view_holder.beacon_minor.setVisibility(View.GONE);
        }


        if (policy.isLocationBase()) {

            // With an image URL, Glide loads it into policy_symbol asynchronously and replaces the
            // report or beacon image set above once it arrives. Without a URL, the fence icon is
            // set at once.
            if (PolicyList.get(position).getPolicy_image_url() != null) {
                Glide.with(context)
                        .load(PolicyList.get(position).getPolicy_image_url())
                        .into(view_holder.policy_symbol);
            } else {
                view_holder.policy_symbol.setImageResource(R.drawable.fence_icon);
            }

            view_holder.mPolicyImageProgress.setVisibility(View.GONE);
            view_holder.mLocationSymbol.setVisibility(View.VISIBLE);
        } else {
            view_holder.mLocationSymbol.setVisibility(View.GONE);
        }

        return convertView;

    }

    @Override
    public void add(SubgroupPolicy object) {
        // super.add appends to PolicyList, the adapter's list. The backup gets the same item, so
        // the item survives the next filter reset.
        super.add(object);
        mPolicyDataListBackup.add(object);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    class ViewHolder {
        Button assignButton;
        ImageView policy_symbol;
        ImageView mTimeSymbol;
        ImageView mReportSymbol;
        ImageView mLocationSymbol;
        ImageView mBeaconSymbol;
        ProgressBar mPolicyImageProgress;
        TextView policyNameTextview;
        TextView beacon_minor;
        TextView beacon_major;
    }
    /**
     * Case-insensitive substring match on policy titles. A query that extends the previous text
     * narrows the current result: "ab" then "abc" filters the "ab" matches. Any other query
     * ("abc" to "ab", or "ab" to "xy") restores the backup first, and an empty one restores
     * everything.
     */
    public void filterPolicy(String filterText) {


        // Lower-casing both the query and each title below makes the match case-insensitive;
        // toLowerCase uses the default locale.
        filterText = filterText.toLowerCase();

        int textLength = filterText.length();

        // The list is reset for an empty query, a shorter one, or one that does not start with the
        // previous text. On first use mCurrentFilterText is empty, so any query starts with it and
        // narrows the list as it stands. An empty query returns right after the reset without
        // recording its text.
        if (textLength == 0 || (textLength < mCurrentFilterLength) || !filterText.startsWith(mCurrentFilterText)) {
            mCurrentFilterLength = textLength;
            PolicyList.clear();
            PolicyList.addAll(mPolicyDataListBackup);
            if (textLength == 0) {
                notifyDataSetChanged();
                return;
            }
        }
        // Removes non-matching items in place. i advances only when an item is kept, because
        // remove shifts the following items down one slot. Example: titles Alpha, Beta and Gamma
        // with query "a" keep all three; with "al" only Alpha stays.
        int i = 0;
        while (i < PolicyList.size()) {
            SubgroupPolicy policy = PolicyList.get(i);

            String policyName = policy.getPolicyTitle().toLowerCase();
            if (!policyName.contains(filterText)) {
                PolicyList.remove(i);
            } else {
                i++;
            }
        }
        // Recorded only after a non-empty query has been applied, so the next call compares
        // against it.
        mCurrentFilterLength = textLength;
        mCurrentFilterText = filterText;
        notifyDataSetChanged();
    }
}
