/*
 * Lists one row per user, each row expandable into the subgroups DataService holds for that user.
 * The row shows the user's name, avatar, presence and current check-in. The users list holds the
 * rows shown. It starts as DataService.getAllUsers and is rebuilt by filterbyUser (by name) or by
 * filterbyGroup, which draws on the per-group backup filled through addToBackup. Children and
 * check-in state are read from DataService on every call, not cached. The last instance built with
 * the two-argument constructor is published through getInstance. Its FirebaseObservers
 * registrations drive update(), which merges User notifications and redraws on every event.
 */
package com.evsario.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.firebase.FirebaseObservers;
import com.evsario.models.CheckinCurrentByuserModel;
import com.evsario.models.Group;
import com.evsario.models.ModelforPuller;
import com.evsario.models.SubGroup;
import com.evsario.models.User;
import com.evsario.services.DataService;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.ocpsoft.prettytime.PrettyTime;

public class ExpandableListViewAdapterforPuller extends BaseExpandableListAdapter implements Observer {

    private static String TAG = "ExpandableAdapter";
    /**
     * Set by the two-argument constructor, so getInstance returns null until one is built and
     * afterwards returns the latest one.
     */
    private static ExpandableListViewAdapterforPuller instance;
    /**
     * Same list object the caller passed in; restoreBackup clears and refills it, so the caller
     * sees the filtered contents.
     */
    public ArrayList<ModelforPuller> usersDataWithSubGroups;
    /**
     * Maps a group key to the entries added under it; filled only through addToBackup.
     */
    private HashMap<String, ArrayList<ModelforPuller>> mUsersBackupListMap = new HashMap<>();
    private Context context;
    /**
     * An empty string means no group filter.
     */
    private String filterByGroup = "";
    /**
     * Rows of the list; a row's position is the user's index here.
     */
    private ArrayList<User> users;

    /**
     * Leaves context and users unset and registers no observers; the row methods need the
     * two-argument constructor.
     */
    public ExpandableListViewAdapterforPuller() {

    }

    public ExpandableListViewAdapterforPuller(Context applicationContext, ArrayList<ModelforPuller> usersDataWithSubGroups) {
        this.context = applicationContext;
        this.usersDataWithSubGroups = usersDataWithSubGroups;
        instance = this;
        users = new ArrayList<>();
        users.addAll(DataService.getInstance().getAllUsers());

        FirebaseObservers.getInstance().addUserObserver(this);
        FirebaseObservers.getInstance().addUserPresenceObserver(this);
        FirebaseObservers.getInstance().addUserCheckInObserver(this);
        FirebaseObservers.getInstance().addSubgroupObserver(this);
        FirebaseObservers.getInstance().addGroupObserver(this);
        FirebaseObservers.getInstance().addRemoveGroupObserver(this);
        FirebaseObservers.getInstance().addRemoveSubgroupObserver(this);
    }


    public static ExpandableListViewAdapterforPuller getInstance() {
        return instance;
    }

    @Override
    public int getGroupCount() {
        return users.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // While the user's current check-in matches one of their subgroups, one child is left out,
        // so the last list position is never shown. Example: 4 subgroups plus a check-in gives 3 children.
        int count = DataService.getInstance().getSubGroupsByUserId(users.get(groupPosition).getUserID()).size();
        if (count == 0)
            return count;
        CheckinCurrentByuserModel checkinCurrentByuserModel = DataService.getInstance().getCheckinCurrentByUserModel(users.get(groupPosition).getUserID());
        if (checkinCurrentByuserModel == null) {
            return count;
        } else {
            for (SubGroup subGroup : DataService.getInstance().getSubGroupsByUserId(users.get(groupPosition).getUserID())) {
                // Check-in and subgroup are compared as "groupId-subgroupId" strings; a check-in
                // to group g1, subgroup s2 matches a subgroup whose key is also "g1-s2".
                if ((checkinCurrentByuserModel.getGroupID() + "-" + checkinCurrentByuserModel.getSubgroupID()).equals(subGroup.getGroupid() + "-" + subGroup.getSubGroupid())) {
                    count--;
                    break;
                }
            }
        }

        return count;
    }

    @Override
    public User getGroup(int groupPosition) {
        return users.get(groupPosition);
    }

    /**
     * When the user is checked in to one of their subgroups, that entry is swapped with each later
     * index through the list DataService returns, and the scan continues past the match. If the
     * call returns the same list each time, [A,B,C,D] with a check-in at B ends as [A,D,C,B]: the
     * checked-in entry is last, where getChildrenCount's count leaves it out. The swaps change the
     * order DataService holds for that user.
     */
    @Override
    public SubGroup getChild(int groupPosition, int childPosition) {
        ArrayList<SubGroup> subGroups = DataService.getInstance().getSubGroupsByUserId(users.get(groupPosition).getUserID());
        CheckinCurrentByuserModel checkinCurrentByuserModel = DataService.getInstance().getCheckinCurrentByUserModel(users.get(groupPosition).getUserID());
        if (checkinCurrentByuserModel != null) {

            for (int i = 0; i < subGroups.size(); i++) {
                SubGroup subGroup = subGroups.get(i);
                if ((checkinCurrentByuserModel.getGroupID() + "-" + checkinCurrentByuserModel.getSubgroupID()).equals(subGroup.getGroupid() + "-" + subGroup.getSubGroupid())) {
                    for (int j = i + 1; j < subGroups.size(); j++) {

                        SubGroup s1 = subGroups.get(j);
                        SubGroup s2 = subGroups.get(i);

                        DataService.getInstance().getSubGroupsByUserId(users.get(groupPosition).getUserID()).set(i, s1);
                        DataService.getInstance().getSubGroupsByUserId(users.get(groupPosition).getUserID()).set(j, s2);

                    }
                }
            }

        }


        return DataService.getInstance().getSubGroupsByUserId(users.get(groupPosition).getUserID()).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Reads the DataService list directly at childPosition, so it reflects whatever order
        // getChild last left there.
        return DataService.getInstance().getSubGroupsByUserId(users.get(groupPosition).getUserID()).get(childPosition).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Uses a ViewHolder stored as the view's tag. On reuse, text, border and presence are reset
     * first, so fields the new user lacks do not show the previous user's data.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        User user = getGroup(groupPosition);
        ViewHolder holder;
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.parent_layout, parent, false);
            holder = new ViewHolder();

            holder.userNameView = (TextView) convertView.findViewById(R.id.user_name);
            holder.circleImageView = (CircleImageView) convertView.findViewById(R.id.user_circular_image);
            holder.userPresenceIndicator = convertView.findViewById(R.id.user_presence_indicator);
            holder.checkinSubGrop_View = (TextView) convertView.findViewById(R.id.checkinSubGrop_View);
            holder.expandArrowView = (ImageView) convertView.findViewById(R.id.expArrow_view);
            holder.lastDate_View = (TextView) convertView.findViewById(R.id.lastDate_View);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.userPresenceIndicator.setBackgroundResource(R.drawable.presence_false);
            holder.userNameView.setText("");
            holder.lastDate_View.setText("");
            holder.circleImageView.setBackground(null);
            holder.circleImageView.setBorderColor(Color.parseColor("#EC1C24"));
            holder.checkinSubGrop_View.setText("");
        }

        holder.expandArrowView.setImageResource(R.drawable.collapsed_image);
        if (isExpanded) {
            holder.expandArrowView.setImageResource(R.drawable.expanded_image);
        }

        holder.userNameView.setText(user.getFirstName() + " " + user.getLastName());

        if (user.getProfileImg() != null) {
            // Glide loads the profile image asynchronously into the avatar; users without one get
            // the bundled default image.
            Glide.with(context).load(user.getProfileImg())
                    .into(holder.circleImageView);
        } else {
            holder.circleImageView.setImageResource(R.drawable.user);

        }
        CheckinCurrentByuserModel checkinCurrentByuserModel = DataService.getInstance().getCheckinCurrentByUserModel(user.getUserID());
        Group group = null;
        SubGroup subGroup = null;
        String lastCheckinTime = "";

        // Formats the check-in time as a relative phrase in the device's default locale.
        PrettyTime pt = new PrettyTime(Locale.getDefault());

        if (checkinCurrentByuserModel != null) {
            group = DataService.getInstance().getGroup(checkinCurrentByuserModel.getGroupID());
            subGroup = DataService.getInstance().getSubGroup(checkinCurrentByuserModel.getGroupID(), checkinCurrentByuserModel.getSubgroupID());
            lastCheckinTime = pt.format(new Date(checkinCurrentByuserModel.getTimestamp()));
        }


        // Check-in type 1 gets its own border color, and its subgroup text and time appear only
        // when both group and subgroup still resolve. Otherwise the reset values from the reuse
        // branch remain.
        if (checkinCurrentByuserModel != null && checkinCurrentByuserModel.getType() == 1) {
            if (group != null && subGroup != null) {
                holder.circleImageView.setBorderColor(Color.parseColor("#8BC53F"));
                holder.checkinSubGrop_View.setText(group.getTitle() + " - " + subGroup.getTitle());
                holder.lastDate_View.setText(lastCheckinTime);
            }
        } else if (checkinCurrentByuserModel != null) {
            holder.circleImageView.setBorderColor(Color.parseColor("#EC1C24"));
            if (group != null && subGroup != null) {
                holder.checkinSubGrop_View.setText(group.getTitle() + " - " + subGroup.getTitle());
                holder.lastDate_View.setText(lastCheckinTime);
            } else {
                holder.checkinSubGrop_View.setText("");
                holder.lastDate_View.setText("Never CheckIn");
            }

        } else {
            holder.circleImageView.setBorderColor(Color.parseColor("#EC1C24"));
            holder.checkinSubGrop_View.setText("");
            holder.lastDate_View.setText("Never CheckIn");
        }

        // Presence is read from DataService at draw time, so a presence event only needs the
        // redraw from update().
        holder.userPresenceIndicator.setBackgroundResource(DataService.getInstance().getPresence(user.getUserID()) ? R.drawable.presence_true : R.drawable.presence_false);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final SubGroup subGroup = getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.child_layout, parent, false);
        }
        TextView childView = (TextView) convertView.findViewById(R.id.childTextView);
        // The child label is prefixed with the parent group's title, looked up by the subgroup's
        // group id.
        Group g = DataService.getInstance().getGroup(subGroup.getGroupid());
        childView.setText(g.getTitle() + " - " + subGroup.getTitle());


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * A null argument is treated like the empty string, meaning all groups. If the key has no
     * backup entry, restoreBackup leaves the list empty and shows a toast, so no rows remain.
     */
    public void filterbyGroup(String grp) {

        if (grp != null) {

            this.filterByGroup = grp;
            restoreBackup();
        } else {
            this.filterByGroup = "";
            restoreBackup();
        }
        // The rows are drawn from users, so they are rebuilt from the restored entries.
        users.clear();
        for (ModelforPuller model : usersDataWithSubGroups) {
            User user = DataService.getInstance().getUser(model.getUserId());
            // Entries whose user DataService cannot find are skipped, and contains keeps one row
            // per user even when several entries share it.
            if (user != null && !users.contains(user)) users.add(user);
        }

        notifyDataSetChanged();
    }

    /**
     * With no filter, every backup list is concatenated in HashMap order, so a user added under
     * several keys appears once per key before filterbyGroup removes duplicates.
     */
    protected void restoreBackup() {
        usersDataWithSubGroups.clear();
        if (filterByGroup == null || filterByGroup.length() == 0) {
            for (Map.Entry<String, ArrayList<ModelforPuller>> listEntry : mUsersBackupListMap.entrySet()) {

                ArrayList<ModelforPuller> eachusersDataWithSubGroups = listEntry.getValue();
                usersDataWithSubGroups.addAll(eachusersDataWithSubGroups);
            }


        } else if (mUsersBackupListMap.get(filterByGroup) != null) {
            ArrayList<ModelforPuller> value = mUsersBackupListMap.get(filterByGroup);
            usersDataWithSubGroups.addAll(value);
        } else {
            Toast.makeText(EvsaRioApplication.getContext(),"No User found in "+filterByGroup,Toast.LENGTH_SHORT).show();
        }

    }


    /* mUsersBackupListMap maps a group key to its list of ModelforPuller entries;
    * it is used to filter users group-wise.
    * */
    public void addToBackup(ModelforPuller eachUserDataWithSubGroups, String lookupGroup) {
        // The list for a key is created on first use; the same entry can be added more than once.
        ArrayList<ModelforPuller> group = mUsersBackupListMap.get(lookupGroup);
        if (group == null) {
            group = new ArrayList<ModelforPuller>();
            mUsersBackupListMap.put(lookupGroup, group);
        }
        group.add(eachUserDataWithSubGroups);
    }

    /**
     * Users are matched with User.equals and replaced in place, keeping their row. Any other
     * notification only redraws, since check-ins, subgroups and presence are re-read from
     * DataService when rows are drawn.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (arg != null && arg instanceof User) {
            if (!users.contains(arg)) {
                users.add((User) arg);
            } else {
                int position = users.indexOf(arg);
                users.set(position, (User) arg);
            }
        }
        notifyDataSetChanged();

    }

    public void filterbyUser(String name) {
        // Rebuilds users from DataService. An empty name restores everyone. Otherwise the name is
        // matched, lowercased, as a substring of the lowercased full name.
        ArrayList<User> totalUsers = DataService.getInstance().getAllUsers();
        users.clear();
        if (!name.equals(null) && !name.equals("")) {
            for (User user : totalUsers) {
                String fullName = (user.getFirstName() + " " + user.getLastName()).toLowerCase();
                if (fullName.contains(name.toLowerCase())) {
                    users.add(user);
                }
            }
        } else {
            users.addAll(totalUsers);
        }

        notifyDataSetChanged();

    }

    /**
     * Holds the views of one user row so getGroupView finds them without searching again on reuse.
     */
    class ViewHolder {

        TextView userNameView;
        CircleImageView circleImageView;
        View userPresenceIndicator;
        TextView checkinSubGrop_View;
        ImageView expandArrowView;
        TextView lastDate_View;
    }
}
