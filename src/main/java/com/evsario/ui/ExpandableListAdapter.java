/*
 * Feeds groups and their subgroups to an expandable list. The constructor copies the groups and
 * subgroups from DataService and registers with FirebaseObservers for group, subgroup and removal
 * events. Group rows are the indices of groupList. The children of a group are the list stored
 * under that group's id in subgroupMapList. update() applies adds, replacements and removals to
 * these two structures in place and calls notifyDataSetChanged so the list redraws.
 */
package com.evsario.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsario.R;
import com.evsario.firebase.FirebaseObservers;
import com.evsario.firebase.observers.GroupObservable;
import com.evsario.firebase.observers.RemoveGroupObservable;
import com.evsario.firebase.observers.RemoveSubgroupObservable;
import com.evsario.firebase.observers.SubgroupObservable;
import com.evsario.models.Group;
import com.evsario.models.SubGroup;
import com.evsario.services.DataService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ExpandableListAdapter extends BaseExpandableListAdapter implements Observer {
    private Activity context;
    /**
     * Order defines group positions; new groups from update() are appended at the end.
     */
    private ArrayList<Group> groupList;
    /**
     * Keyed by group id; each list holds that group's subgroups, and its order gives the child
     * positions.
     */
    private Map<String, ArrayList<SubGroup>> subgroupMapList;
    private int count;


    public ExpandableListAdapter(Activity context) {
        this.context = context;
        this.groupList = new ArrayList<>();
        this.subgroupMapList = new HashMap<>();


        // Registering here means events fired after construction reach update(), even before the
        // list is shown.
        FirebaseObservers.getInstance().addGroupObserver(this);

        FirebaseObservers.getInstance().addSubgroupObserver(this);
        FirebaseObservers.getInstance().addRemoveGroupObserver(this);
        FirebaseObservers.getInstance().addRemoveSubgroupObserver(this);

        groupList.addAll(DataService.getInstance().getGroupList());

        // Each DataService subgroup map is flattened into a list, so child order follows HashMap
        // iteration order rather than any sort.
        for (Map.Entry<String, HashMap<String, SubGroup>> entry : DataService.getInstance().getAllSubgroups().entrySet()) {

            ArrayList<SubGroup> grouparray = new ArrayList<SubGroup>();
            grouparray.addAll(entry.getValue().values());

            subgroupMapList.put(entry.getKey(), grouparray);
        }


    }

    @Override
    public Group getGroup(int groupPosition) {
        // Returns null only when there are no groups; on a non-empty list an out-of-range position
        // throws.
        return groupList.size() == 0 ? null : groupList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, which matches hasStableIds returning false: ids change when groups
        // are added or removed.
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public SubGroup getChild(int groupPosition, int childPosititon) {
        // Precondition: the group's id has a list in subgroupMapList and childPosititon is below
        // its size, as getChildrenCount reports.
        return subgroupMapList.get(groupList.get(groupPosition).getGroupId()).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group without an entry in subgroupMapList counts as having no children.
        ArrayList<SubGroup> children = subgroupMapList.get(groupList.get(groupPosition).getGroupId());
        return children == null || children.size() == 0 ? 0 : children.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        Group headerInfo = getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.group_item, parent, false);
        }


        ImageView group_View = (ImageView) convertView.findViewById(R.id.imageView1);
        // The collapsed icon and transparent background are set first, so a recycled view from an
        // expanded row loses that look when reused for a collapsed one.
        group_View.setBackgroundResource(R.drawable.collapsed_image);

        convertView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

        if (isExpanded) {
            group_View.setBackgroundResource(R.drawable.expanded_image);
            convertView.setBackgroundColor(Color.parseColor("#52E6F7"));
        }

        TextView text_group = (TextView) convertView.findViewById(R.id.laptop);
        text_group.setTypeface(null, Typeface.BOLD);
        text_group.setText(headerInfo.getTitle());


        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final SubGroup detailInfo = getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            convertView = inflater.inflate(R.layout.child_item, null);
        }

        TextView text_item = (TextView) convertView.findViewById(R.id.laptop);
        text_item.setText(detailInfo.getTitle());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void update(Observable o, Object arg) {
        // Groups are matched with Group.equals. A new group also gets an empty subgroup list, so
        // child lookups find an entry for it.
        if (arg != null && arg instanceof Group && o instanceof GroupObservable) {

            Group group = (Group) arg;
            int position = groupList.indexOf(group);

            if (position == -1) {
                groupList.add(group);

                subgroupMapList.put(group.getGroupId(), new ArrayList<SubGroup>());

            } else {
                // Replacing in place keeps the group's position, so its children stay under the
                // same row.
                groupList.set(position, group);
            }

            notifyDataSetChanged();
        }

        if (arg != null && arg instanceof SubGroup && o instanceof SubgroupObservable) {

            SubGroup subGroup = (SubGroup) arg;


            // Subgroups whose group id has no list are ignored and do not trigger a redraw.
            if (subgroupMapList.containsKey(subGroup.getGroupid())) {

                ArrayList<SubGroup> subGroupArrayList = subgroupMapList.get(subGroup.getGroupid());

                // Matching uses SubGroup.equals, so an equal subgroup is replaced in place instead
                // of being added twice.
                int position = subGroupArrayList.indexOf(subGroup);
                if (position == -1) {
                    subGroupArrayList.add(subGroup);
                } else {
                    subGroupArrayList.set(position, subGroup);
                }

                notifyDataSetChanged();
            }

        }
        if (arg != null && arg instanceof Group && o instanceof RemoveGroupObservable) {
            Group group = (Group) arg;
            int position = groupList.indexOf(group);

            // A group not found in the list leaves everything unchanged, with no redraw.
            if (position != -1) {
                groupList.remove(position);
                notifyDataSetChanged();
            }

        }

        if (arg != null && arg instanceof SubGroup && o instanceof RemoveSubgroupObservable) {

            SubGroup subGroup = (SubGroup) arg;
            if (subgroupMapList.containsKey(subGroup.getGroupid())) {
                int position = subgroupMapList.get(subGroup.getGroupid()).indexOf(subGroup);
                if (position != -1) {
                    subgroupMapList.get(subGroup.getGroupid()).remove(position);
                }
                // Redraws whenever the group id is known, even if the subgroup was not in its
                // list.
                notifyDataSetChanged();

            }

        }

    }
}
