/*
 * Lists pending team join requests for the current group and lets an admin accept or decline each
 * one. The constructor hands the adapter to GroupService, whose listener fills it. getView binds a
 * row and wires its two buttons to GroupService calls. Their callbacks take the user out of the
 * adapter. The group id is read from EvsaRioApplication at bind time and passed to both calls.
 */
package com.evsario.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.models.SubGroup;
import com.evsario.services.DataService;
import com.evsario.services.group.GroupService;
import com.evsario.services.listeners.ServiceError;
import com.evsario.services.listeners.ServiceListener;
import com.evsario.ui.fragments.SubgroupRequestFragment;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;

/**
 * Team join requests of the current group, for its admins. Creating the adapter starts
 * GroupService's listener, which refills it. Each row shows the requester's picture, name,
 * email and team, with accept (makes them a team member and deletes the request) and decline
 * (deletes the request). A handled row is removed at once.
 */
public class SubGroupMemberAdapter extends ArrayAdapter<SubgroupRequestFragment.User> {

    private final Activity activity;

    public SubGroupMemberAdapter(Activity activity, ArrayList<SubgroupRequestFragment.User> list) {
        super(activity, R.layout.subgroup_request_item, list);
        this.activity = activity;
        // Each new adapter registers its own listener with GroupService.
        GroupService.requestForSubgroupInivitationRequest(this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.subgroup_request_item, parent, false);
        }
        final SubgroupRequestFragment.User user = getItem(position);
        // Read when the row is bound, so the buttons act on the group that was current when the
        // row was drawn, not when clicked.
        final String groupId = EvsaRioApplication.getCurrentGroup().getGroupId();
        ImageView picture = (ImageView) convertView.findViewById(R.id.requestUserImage);
        ((TextView) convertView.findViewById(R.id.requestUserName)).setText(user.getFirstName() + " " + user.getLastName());
        ((TextView) convertView.findViewById(R.id.requestUserEmail)).setText(user.getEmail());
        // The team may be missing from DataService; the team name is then left blank.
        SubGroup team = DataService.getInstance().getSubGroup(groupId, user.getTeamID());
        ((TextView) convertView.findViewById(R.id.requestTeamName)).setText(team != null ? team.getTitle() : "");
        // Glide shows the bundled user drawable when the picture cannot be loaded.
        Glide.with(activity).load(user.getProfileImageUrl()).error(R.drawable.user).into(picture);

        // Listeners are set on every bind, replacing those left from the user this recycled view
        // showed before, so each click acts on the user captured above.
        convertView.findViewById(R.id.requestAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupService.assignSubGroupMember(user, user.getTeamID(), groupId, new ServiceListener<Object>() {
                    @Override
                    public void success(Object object) {
                        // ArrayAdapter.remove drops the first equal item from the backing list and
                        // refreshes the list view.
                        remove(user);
                    }

                    @Override
                    public void error(ServiceError e) {
                        // On failure the row stays, so the admin can press accept again.
                        Toast.makeText(activity, "Could not accept the request. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        convertView.findViewById(R.id.requestDecline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupService.cancleSubGroupReqByAdmin(groupId, user.getTeamID(), user, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        // Removed only when the delete succeeded; an error leaves the row in place
                        // with no message.
                        if (databaseError == null) remove(user);
                    }
                });
            }
        });
        return convertView;
    }
}
