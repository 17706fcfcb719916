/*
 * Backs the home screen's card list of groups, each card showing the group's image, owner avatar,
 * title, optional physical location and check-in percentage. The constructor registers for group
 * change and removal events and adopts whatever list DataService's getGroupList returns as
 * mGroups. mGroups changes by two routes: update() from FirebaseObservers, which re-sorts by
 * lowercase title afterwards, and add() and remove(), which keep mGroupMap keyed by group id. The
 * static context field holds the most recently constructed adapter for getInstance.
 */
package com.evsario.ui.home;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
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
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evsario.R;
import com.evsario.firebase.FirebaseObservers;
import com.evsario.firebase.observers.GroupObservable;
import com.evsario.firebase.observers.RemoveGroupObservable;
import com.evsario.models.Group;
import com.evsario.services.DataService;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class HomeFragmentCardAdapter extends BaseAdapter implements Observer {


    private static HomeFragmentCardAdapter context;
    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<Group> mGroups;
    /**
     * Maps a group id to the Group object passed to add(), so add() and remove(key) can take that
     * exact object out of mGroups.
     */
    private HashMap<String, Group> mGroupMap;
    /**
     * setOwnerImage rewrites ImageURL and getView rewrites groupImageUrl before each read, so
     * neither carries a value between rows.
     */
    private String ImageURL;
    private String groupImageUrl;
    private String groupOwnerImageUrl;


    public HomeFragmentCardAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mGroups = new ArrayList<>();
        mGroupMap = new HashMap<>();
        context=this;
        FirebaseObservers.getInstance().addGroupObserver(this);
        FirebaseObservers.getInstance().addRemoveGroupObserver(this);
        // This replaces the empty list created above with DataService's list. mGroupMap stays
        // empty; add() still finds a group already listed, by id.
        mGroups = DataService.getInstance().getGroupList();
    }

    public static HomeFragmentCardAdapter getInstance() {
        return context;
    }

    @Override
    public int getCount() {
        return mGroups.size();
    }

    @Override
    public Group getItem(int position) {
        return mGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    private class ViewHolder {
        ImageView groupImage;
        ImageView locationImage;
        TextView title;
        TextView physicalLocation;
        CircleImageView groupOwnerImage;
        ProgressBar progressBar;
        TextView progressTextView;
    }

    /**
     * A non-empty owner URL loads with centerCrop; otherwise the default remote avatar loads as a
     * bitmap, with the user drawable shown on failure either way.
     */
    public void setOwnerImage(Group group, CircleImageView groupOwnerImage) {
        ImageURL = group.getGroupOwnerImageUrl();
        if (ImageURL != null && !ImageURL.matches("")) {
            Glide.with(mContext)
                    .load(ImageURL)
                    .error(R.drawable.user)
                    .centerCrop()
                    .into(groupOwnerImage);


        } else
            Glide.with(mContext)
                    .load("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/defaults%2Fuser.png?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                    .asBitmap()
                    .error(R.drawable.user)
                    .into(groupOwnerImage);


    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {
            // Inflating without a parent means single_card's root layout_ attributes are not
            // applied.
            convertView = inflater.inflate(R.layout.single_card, null, false);

            holder = new ViewHolder();

            // The tag is the same holder object the lookups below fill, so setting it first still
            // gives later getTag calls the filled fields.
            convertView.setTag(holder);
            holder.locationImage = (ImageView) convertView.findViewById(R.id.locationImage);
            holder.title = (TextView) convertView.findViewById(R.id.groupTitleTextView);
            holder.physicalLocation = (TextView) convertView.findViewById(R.id.groupPhysicalLocation);
            holder.groupImage = (ImageView) convertView.findViewById(R.id.imgAvatar);
            holder.groupOwnerImage = (CircleImageView) convertView.findViewById(R.id.circleView);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar2);
            holder.progressTextView = (TextView) convertView.findViewById(R.id.progressTextView);
        } else {

            holder = (ViewHolder) convertView.getTag();

            // A recycled card is blanked and given the default group image so the previous group's
            // picture and values don't show while the new ones load.
            holder.progressTextView.setText("0%");
            holder.locationImage.setVisibility(View.GONE);

            holder.progressBar.setProgress(0);

            holder.physicalLocation.setText("");
            holder.title.setText("");


            Glide.with(mContext).load("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/defaults%2Fgroup.png?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                    .asBitmap()
                    .error(R.drawable.default_group)
                    .override(70, 70) // width and height in pixels
                    .into(holder.groupImage);
            holder.groupOwnerImage.setBackground(null);
        }


        // Transition names carry the position so a shared-element transition can match this card's
        // image, title and avatar; the API exists only from Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.groupImage.setTransitionName("sharedGroupImage" + position);
            holder.title.setTransitionName("sharedTitle" + position);
            holder.groupOwnerImage.setTransitionName("sharedGroupOwnerImage" + position);
        }

        final Group group = getItem(position);

        if (group.getLogoImage() != null)
            groupImageUrl = group.getLogoImage().getUrl();
        else
            groupImageUrl = null;
        if (group.getGroupOwnerImageUrl() != null) {
            groupOwnerImageUrl = group.getGroupOwnerImageUrl();
        }
        // Cancels any load still pending for this ImageView, so a late result for the card's
        // previous group cannot replace the new image.
        Glide.clear(holder.groupImage);
        // && binds tighter than ||, so the group's own URL is loaded when it is non-empty or
        // whenever the physical location is null, in which case the URL may be null or empty. An
        // empty URL with a non-null location takes the else branch, which loads the default image
        // into a 150 by 150 SimpleTarget that sets the bitmap itself.
        if (groupImageUrl != null && !groupImageUrl.matches("") || group.getPhysicalLocation() == null) {
            Glide.with(mContext).load(groupImageUrl)
                    .asBitmap()
                    .override(70, 70) // width and height in pixels
                    .error(R.drawable.default_group)
                    .centerCrop()
                    .into(holder.groupImage);
        } else
            Glide.with(mContext).load("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/defaults%2Fsubgroup2018.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                    .asBitmap()
                    .error(R.drawable.default_group)
                    .override(70, 70)// width and height in pixels
                    .into(new SimpleTarget<Bitmap>(150, 150) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                            holder.groupImage.setImageBitmap(resource);
                        }
                    });

        setOwnerImage(group, holder.groupOwnerImage);


        holder.title.setText(group.getTitle());

        // The location text and its icon show only for a non-empty location.
        if (group.getPhysicalLocation() != null && !group.getPhysicalLocation().matches("")) {
            holder.locationImage.setVisibility(View.VISIBLE);
            holder.physicalLocation.setVisibility(View.VISIBLE);
            holder.physicalLocation.setText(group.getPhysicalLocation());
        } else {
            holder.locationImage.setVisibility(View.GONE);
            holder.physicalLocation.setVisibility(View.GONE);
        }
        // checkedIn stays 0 when the group has no check-in record.
        int checkedIn = 0;
        try {


            if (group.getMembersCheckedIn() != null) {
                checkedIn = group.getMembersCheckedIn().getCount();

            }
            int totalMembers = group.getMembersCount();
            // Float division does not throw: with 0 members and 0 checked in, 0/0f is NaN, no tint
            // band matches, and Math.round(NaN) is 0, so the card shows 0%. With 5 of 20 checked
            // in the value is 25.0, which takes the first band.
            float percentage = checkedIn / (float) totalMembers * 100;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                if (percentage <= 25)
                    holder.progressBar.setProgressTintList(ColorStateList.valueOf(Color.RED));
                else if (percentage > 24 && percentage <= 50)
                    holder.progressBar.setProgressTintList(ColorStateList.valueOf(Color.rgb(255, 127, 80)));
                else if (percentage > 50 && percentage <= 75)
                    holder.progressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#8BC53F")));
                else if (percentage > 75 && percentage <= 100)
                    holder.progressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#F403AEF7")));

            }


            holder.progressBar.setProgress(Math.round(percentage));
            holder.progressTextView.setText(Math.round(percentage) + "%");

        } catch (Exception e) {

        }


        return convertView;
    }

    /**
     * Removes any earlier copy of the group, then inserts it before the first title whose
     * lowercase form sorts after its own, so equal titles keep insertion order. With alpha and
     * gamma listed, adding Beta stops at gamma, where compareTo is positive, and goes in at index
     * 1. A null title throws.
     */
    public void add(Group group) {
        String key = group.getGroupId();
        if (mGroupMap.containsKey(key)) {
            Group existingGroup = mGroupMap.get(key);
            mGroups.remove(existingGroup);
        } else {
            // A group from DataService's list or update() is not in the map; Group.equals finds
            // it in the list by id.
            mGroups.remove(group);
        }
        mGroupMap.put(key, group);
        // The lock is the list object itself and guards only this scan and insert against other
        // code that synchronizes on the same list.
        synchronized (mGroups) {
            String stringToCompare = group.getTitle().toLowerCase();
            int i = 0;
            for (; i < mGroups.size(); i++) {
                if (mGroups.get(i).getTitle().toLowerCase().compareTo(stringToCompare) >= 1)
                    break;
            }
            // Reaching the end means no title sorts after this one, so the group is appended.
            if (i < mGroups.size()) {
                mGroups.add(i, group);
            } else
                mGroups.add(group);
        }
        notifyDataSetChanged();
    }

    /**
     * Only groups that went through add() are in the map, so no other group is removed; no redraw
     * is requested here.
     */
    public void remove(String key) {
        if (mGroupMap.containsKey(key)) {
            Group group = mGroupMap.remove(key);
            mGroups.remove(group);
        }
    }

    /**
     * mGroups now points at a new empty list; the adopted list and mGroupMap are left unchanged.
     */
    public void clear() {

        mGroups = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * A group update replaces the entry equal to it or appends. A removal drops the equal entry.
     * Every call then re-sorts the whole list by lowercase title, matching add()'s
     * order: here "beta" sorts before "Zeta". A null title throws during the sort.
     */
    @Override
    public void update(Observable observable, Object object) {

        if ((object != null && object instanceof Group) && (observable instanceof GroupObservable)) {
            Group group = (Group) object;
            int pos = mGroups.indexOf(group);
            if (pos == -1)
                mGroups.add(group);
            else
                mGroups.set(pos, group);
            notifyDataSetChanged();
        }

        // Removal finds the entry by Group.equals and asks for a redraw even when nothing matched.
        if ((object != null) && (observable instanceof RemoveGroupObservable)) {
            Group group = (Group) object;
            int pos = mGroups.indexOf(group);
            if (pos != -1)
                mGroups.remove(pos);
            notifyDataSetChanged();
        }

        // The sort runs on every update call, including events that matched neither branch above.
        Collections.sort(
                mGroups,
                new Comparator<Group>() {
                    @Override
                    public int compare(Group group1, Group group2) {
                        return group1.getTitle().toLowerCase().compareTo(group2.getTitle().toLowerCase());
                    }
                });

        notifyDataSetChanged();
    }

}
