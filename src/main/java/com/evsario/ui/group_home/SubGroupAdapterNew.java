/*
 * Feeds a ListView with the subgroups of one group, one row each with logo, owner avatar, title,
 * description, a check-in progress bar and policy symbols. Building an adapter unregisters the
 * previously built one from FirebaseObservers, registers this one for subgroup and policy add and
 * remove events, and loads the group's subgroups from DataService sorted by title. The static
 * ourInstance therefore points at the most recently constructed adapter, which getInstance hands
 * to other code. Because getView reads policies from DataService on each draw, the observer
 * callback only edits mSubGroupList or calls notifyDataSetChanged to keep rows current.
 */
package com.evsario.ui.group_home;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evsario.R;
import com.evsario.firebase.FirebaseObservers;
import com.evsario.firebase.observers.PolicyObservable;
import com.evsario.firebase.observers.RemovePolicyObservable;
import com.evsario.firebase.observers.RemoveSubgroupObservable;
import com.evsario.firebase.observers.SubgroupObservable;
import com.evsario.models.Group;
import com.evsario.models.Policy;
import com.evsario.models.SubGroup;
import com.evsario.services.DataService;
import com.evsario.ui.fragments.TabFragment_Teams;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class SubGroupAdapterNew extends BaseAdapter implements Observer {

    /**
     * Set in constructor() and read both by getInstance and by the next constructor() call, which
     * uses it to detach this adapter.
     */
    private static SubGroupAdapterNew ourInstance;
    /**
     * Rows in display order; getCount, getItem, getView and update all index into this list, which
     * constructor() replaces with DataService's result.
     */
    ArrayList<SubGroup> mSubGroupList = new ArrayList<>();
    public static List<SubGroup> backupSubGroupData = new ArrayList<>();
    Context mContext;
    Group mGroup;
    boolean shouldMembersVisible;

    public SubGroupAdapterNew(Context context, Group group, boolean shouldMembersVisible) {
        constructor(context, group, shouldMembersVisible);
    }

    /**
     * Same setup as the three-argument constructor; if the group has no subgroups it also shows
     * the no-subgroups message on a static empty-state view, GroupHomeFragment's for type 0 and
     * TabFragment_Teams's for any other value. A non-empty list leaves that view as it was.
     */
    public SubGroupAdapterNew(Context context, Group group, boolean shouldMembersVisible, int type) {
        constructor(context, group, shouldMembersVisible);
        if (mSubGroupList.size() == 0) {
            if (type == 0) {
                GroupHomeFragment.mEmptyStateTextView.setText(R.string.no_sub_groups);
                GroupHomeFragment.mEmptyStateTextView.setVisibility(View.VISIBLE);
            } else {
                TabFragment_Teams.mEmptyStateTextView.setText(R.string.no_sub_groups);
                TabFragment_Teams.mEmptyStateTextView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * The unregister step has to run before ourInstance is overwritten, since after that the old
     * adapter can no longer be reached to detach it.
     */
    private void constructor(Context context, Group group, boolean shouldMembersVisible) {
        // The adapter this one replaces stops hearing changes.
        if (ourInstance != null) {
            FirebaseObservers.getInstance().removeObserver(ourInstance);
        }
        ourInstance = this;
        mContext = context;
        mGroup = group;
        this.shouldMembersVisible = shouldMembersVisible;
        // One adapter listens to four observables; update() tells them apart by the observable's
        // type.
        FirebaseObservers.getInstance().addSubgroupObserver(this);
        FirebaseObservers.getInstance().addRemoveSubgroupObserver(this);
        FirebaseObservers.getInstance().addPolicyObserver(this);
        FirebaseObservers.getInstance().addRemovePolicyObserver(this);
        mSubGroupList = DataService.getInstance().getSubGroupsByGroupId(group.getGroupId());
        System.out.println("-------------------------1: " + group.getGroupId());
        System.out.println("-------------------------2: " + mSubGroupList.size());

        // String.compareTo is case-sensitive, so "Zeta" sorts before "beta" because uppercase
        // letters have lower char values. A null title throws NullPointerException here.
        Collections.sort(
                mSubGroupList,
                new Comparator<SubGroup>() {
                    @Override
                    public int compare(SubGroup subgroup1, SubGroup subgroup2) {
                        return subgroup1.getTitle().compareTo(subgroup2.getTitle());
                    }
                });


    }

    public static SubGroupAdapterNew getInstance() {
        return ourInstance;
    }

    public List<SubGroup> getSubGroupDataList() {
        return mSubGroupList;
    }

    @Override
    public int getCount() {
        return mSubGroupList.size();
    }

    @Override
    public SubGroup getItem(int i) {

        return mSubGroupList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids shift whenever update() inserts or removes a row.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SubViewHolder subViewHolder;

        Policy policy;

        // A fresh row inflates list_item and caches its views in a SubViewHolder tag; a recycled
        // row reuses that tag and blanks what the previous subgroup drew, so values set only
        // conditionally below, such as the progress bar, start empty.
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            convertView = mInflater.inflate(R.layout.list_item, parent, false);
            subViewHolder = new SubViewHolder(convertView);
            convertView.setTag(subViewHolder);
        } else {
            subViewHolder = (SubViewHolder) convertView.getTag();

            subViewHolder.imageView.setBackgroundResource(R.drawable.default_subgroup);
            subViewHolder.textView.setBackground(null);
            subViewHolder.progressbar.setProgress(0);
            subViewHolder.progressBar2TextView.setText("");
            subViewHolder.subGroupTitle.setText("");
            subViewHolder.numberOfNotification.setText("");
        }

        SubGroup subGroup = mSubGroupList.get(position);


        // Rows alternate shading: odd positions are white, even ones, starting with row 0, get the
        // fixed ARGB color.
        if (position % 2 == 1) {
            convertView.setBackgroundColor(Color.WHITE);
        } else {
            convertView.setBackgroundColor(0xffededed);
        }


        // matches("") is a regex match true only for the empty string, so a non-empty logo URL is
        // loaded and anything else gets the default remote image; both fall back to the
        // default_subgroup drawable if loading fails.
        if (subGroup.getLogoImage() != null && !subGroup.getLogoImage().getUrl().matches(""))
            Glide.with(mContext)
                    .load(subGroup.getLogoImage().getUrl())
                    .error(R.drawable.default_subgroup)
                    .crossFade()
                    .into(subViewHolder.imageView);
        else {
            Glide.with(mContext)
                    .load("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/defaults%2Fsubgroup2018.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN")

                    .error(R.drawable.default_subgroup)
                    .crossFade()
                    .into(subViewHolder.imageView);
        }

        // Same choice for the owner avatar, cropped to a circle with the user drawable as error
        // image; dontAnimate sets it without a fade.
        if (subGroup.getOwnerImageURL() != null && !subGroup.getOwnerImageURL().matches(""))
            Glide.with(mContext)
                    .load(subGroup.getOwnerImageURL())
                    .bitmapTransform(new CropCircleTransformation(mContext))
                    .error(R.drawable.user)
                    .dontAnimate()
                    .into(subViewHolder.subgroup_admin);
        else {
            Glide.with(mContext)
                    .load("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/defaults%2Fuser.png?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                    .bitmapTransform(new CropCircleTransformation(mContext))
                    .error(R.drawable.user)
                    .dontAnimate()
                    .into(subViewHolder.subgroup_admin);
        }

        // All three symbols are hidden before the policy check, so a recycled row keeps none when
        // the subgroup has no policy.
        subViewHolder.fence_symbol.setVisibility(View.GONE);
        subViewHolder.beacon_symbol.setVisibility(View.GONE);
        subViewHolder.report_symbol1.setVisibility(View.GONE);


        // A null or empty title or description falls back to fixed English text.
        if (subGroup.getTitle() != null && !subGroup.getTitle().matches(""))
            subViewHolder.subGroupTitle.setText(subGroup.getTitle());
        else
            subViewHolder.subGroupTitle.setText("No Title Defined");

        if (subGroup.getDesc() != null && !subGroup.getDesc().matches(""))
            subViewHolder.textView.setText(subGroup.getDesc());
        else
            subViewHolder.textView.setText("No Description available");

        updateProgressView(subViewHolder, subGroup);

        // Each policy flag drives one symbol: beacon to beacon_symbol, progress report to
        // report_symbol1, location to fence_symbol.
        policy = DataService.getInstance().getSubgrouPolicy(mGroup.getGroupId(), subGroup.getSubGroupid());

        if (policy != null) {
            if (policy.isBeaconBased())
                subViewHolder.beacon_symbol.setVisibility(View.VISIBLE);
            else
                subViewHolder.beacon_symbol.setVisibility(View.GONE);

            if (policy.isProgressReport())
                subViewHolder.report_symbol1.setVisibility(View.VISIBLE);
            else
                subViewHolder.report_symbol1.setVisibility(View.GONE);


            if (policy.isLocationBased())
                subViewHolder.fence_symbol.setVisibility(View.VISIBLE);
            else
                subViewHolder.fence_symbol.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs only when a row is inflated; the holder
     * lives in the row's tag.
     */
    class SubViewHolder {
        ImageView imageView;
        CircleImageView subgroup_admin;
        TextView textView;
        TextView subGroupTitle;
        TextView numberOfNotification;

        ImageView notification_symbol;
        ImageView fence_symbol;
        ImageView beacon_symbol;
        ImageView report_symbol1;

        TextView progressBar2TextView;
        ProgressBar progressbar;

        public SubViewHolder(View convertView) {
            imageView = (ImageView) convertView.findViewById(R.id.subgroup_imageView);
            subgroup_admin = (CircleImageView) convertView.findViewById(R.id.subgroup_admin);
            textView = (TextView) convertView.findViewById(R.id.policyName_textView);
            subGroupTitle = (TextView) convertView.findViewById(R.id.subGroupTitle);
            numberOfNotification = (TextView) convertView.findViewById(R.id.numberOfNotification);

            notification_symbol = (ImageView) convertView.findViewById(R.id.notification_symbol);
            fence_symbol = (ImageView) convertView.findViewById(R.id.fence_symbol);
            beacon_symbol = (ImageView) convertView.findViewById(R.id.beacon_symbol);
            progressBar2TextView = (TextView) convertView.findViewById(R.id.progressBar2TextView);
            progressbar = (ProgressBar) convertView.findViewById(R.id.progressbar);
            report_symbol1 = (ImageView) convertView.findViewById(R.id.report_symbol1);

        }
    }

    /**
     * The percentage is checked-in members over total times 100: 3 of 8 gives 37.5, which falls in
     * the second tint band and rounds to 38, shown as 38%. A total of zero or less returns before
     * touching the views, so the row keeps the blanks getView set, or the layout defaults on a
     * fresh row.
     */
    private void updateProgressView(SubViewHolder subViewHolder, SubGroup subGroup) {
        int checkedIn = subGroup.getMembersCheckedIn().getCount();
        int totalMembers = subGroup.getMembersCount();
        float percentage = 0;
        if (totalMembers > 0)
            percentage = checkedIn / (float) totalMembers * 100;
        else
            return;
        // setProgressTintList exists only from Lollipop (API 21), so older devices keep the
        // layout's tint. A value above 100 matches no band and leaves the row's earlier tint.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (percentage <= 25)
                subViewHolder.progressbar.setProgressTintList(ColorStateList.valueOf(Color.RED));
            else if (percentage > 24 && percentage <= 50)
                subViewHolder.progressbar.setProgressTintList(ColorStateList.valueOf(Color.rgb(255, 127, 80)));
            else if (percentage > 50 && percentage <= 75)
                subViewHolder.progressbar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#8BC53F")));
            else if (percentage > 75 && percentage <= 100)
                subViewHolder.progressbar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#F403AEF7")));
        }

        // Math.round on a float gives the int that setProgress needs; 37.5 rounds up to 38.
        subViewHolder.progressbar.setProgress(Math.round(percentage));
        subViewHolder.progressBar2TextView.setText(Math.round(percentage) + "%");
    }

    /**
     * Dispatches on the observable type. A subgroup update of this adapter's group replaces the
     * entry equal to it under SubGroup.equals, or appends it at the end. A removal drops the
     * equal entry and redraws only if one was found. A policy add or remove needs only a redraw,
     * because getView re-reads policies.
     */
    @Override
    public void update(Observable observable, Object object) {

        // Adds or replaces only when the subgroup belongs to this adapter's group; subgroups of
        // other groups are ignored.
        if ((object != null && object instanceof SubGroup) && observable instanceof SubgroupObservable
                && mGroup.getGroupId().equals(((SubGroup) object).getGroupid())) {
            SubGroup subGroup = (SubGroup) object;
            int pos = mSubGroupList.indexOf(subGroup);
            // New subgroups are appended rather than placed by title, so title order holds only
            // until the first append.
            if (pos == -1)
                mSubGroupList.add(subGroup);
            else
                mSubGroupList.set(pos, subGroup);
            notifyDataSetChanged();
        } else if ((object != null && object instanceof SubGroup) && observable instanceof RemoveSubgroupObservable) {
            SubGroup subGroup = (SubGroup) object;
            if (mSubGroupList.contains(subGroup)) {
                int pos = mSubGroupList.indexOf(subGroup);
                if (pos != -1)
                    mSubGroupList.remove(pos);
                notifyDataSetChanged();
            }
        } else if ((object != null) && observable instanceof PolicyObservable)
            notifyDataSetChanged();
        else if ((object != null) && observable instanceof RemovePolicyObservable)
            notifyDataSetChanged();
    }
}
