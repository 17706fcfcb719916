package com.evsario.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evsario.R;
import com.evsario.ui.SubGroupMemberAdapter;
import com.evsario.ui.activities.AddTeamSettingActivity;

import java.util.ArrayList;

/**
 * Team join requests of the current group, for its admins, opened from the teams list's menu. The
 * adapter fills itself through GroupService, which shows the no-requests text on
 * mEmptyStateTextView; that view must exist before the adapter is made.
 */
public class SubgroupRequestFragment extends Fragment {
    public static TextView mEmptyStateTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subgroup_request, container, false);
        mEmptyStateTextView = (TextView) view.findViewById(R.id.subgroup_requests_empty_view);
        ListView listView = (ListView) view.findViewById(R.id.subgroup_request_list);
        listView.setEmptyView(mEmptyStateTextView);
        listView.setAdapter(new SubGroupMemberAdapter(getActivity(), new ArrayList<User>()));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (AddTeamSettingActivity.titleToolBarText != null) AddTeamSettingActivity.titleToolBarText.setText("Teams");
    }

    /** A user who asked to join a team, with the team's id. */
    public static class User {
        private String teamID, userID, firstName, lastName, email, datecreated, profileImageUrl;

        public String getTeamID() { return teamID; }
        public void setTeamID(String teamID) { this.teamID = teamID; }
        public String getUserID() { return userID; }
        public void setUserID(String userID) { this.userID = userID; }
        public String getFirstName() { return firstName; }
        public void setFirstName(String firstName) { this.firstName = firstName; }
        public String getLastName() { return lastName; }
        public void setLastName(String lastName) { this.lastName = lastName; }
        public String getEmail() { return email; }
        public void setEmail(String email) { this.email = email; }
        public void setDatecreated(String datecreated) { this.datecreated = datecreated; }
        public String getProfileImageUrl() { return profileImageUrl; }
        public void setProfileImageUrl(String profileImageUrl) { this.profileImageUrl = profileImageUrl; }
    }
}
