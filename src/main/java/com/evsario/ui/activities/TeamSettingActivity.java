package com.evsario.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.models.MemberData;
import com.evsario.models.SubGroup;
import com.evsario.ui.fragments.AddTeamSettingFragment;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Map;

/**
 * Settings of one team (subgroup) of the current group. Started from the teams list with the extras
 * "subGroupid", "data" (the SubGroup) and "type" true to edit a team, or with "check" alone to
 * create one. Hosts AddTeamSettingFragment, whose admin and member pickers share memberList: the
 * group's members with their roles in this team.
 */
public class TeamSettingActivity extends AppCompatActivity {
    /** Set by the admin and member pickers when they open. */
    public static boolean adminMemberCheck;
    public static TextView titleToolBarText;
    public TextView itemDone;
    public TextView itemCancelUsers;

    public boolean isUpdate;
    public String subGroupId;
    public SubGroup subGroup;
    /** The pickers change the flags of these entries in place. */
    public ArrayList<MemberData> memberList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.team_setting_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleToolBarText = (TextView) findViewById(R.id.title_team_setting);
        itemDone = (TextView) findViewById(R.id.team_setting_done);
        itemCancelUsers = (TextView) findViewById(R.id.team_setting_cancel);

        isUpdate = getIntent().getBooleanExtra("type", false);
        if (isUpdate) {
            subGroupId = getIntent().getStringExtra("subGroupid");
            subGroup = (SubGroup) getIntent().getSerializableExtra("data");
            subGroup.setSubGroupid(subGroupId);
        } else {
            subGroup = new SubGroup(null, "", "", "", 0, 0);
        }
        loadMembers();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.team_setting_container, new AddTeamSettingFragment()).commit();
        }
    }

    /**
     * Reads the group's members (blocked ones excluded), their roles in this team and their
     * profiles into memberList. A team owner counts as admin.
     */
    private void loadMembers() {
        final String groupId = EvsaRioApplication.getCurrentGroup().getGroupId();
        FirebaseHandler.getInstance().getGroupMemberRef().child(groupId).orderByChild("membership-type").startAt(0)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(final DataSnapshot groupMembers) {
                        if (!isUpdate) {
                            addMembers(groupMembers, null);
                            return;
                        }
                        FirebaseHandler.getInstance().getSubGroupMemberRef().child(groupId).child(subGroupId)
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot teamMembers) {
                                        addMembers(groupMembers, teamMembers);
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        Toast.makeText(TeamSettingActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Toast.makeText(TeamSettingActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void addMembers(DataSnapshot groupMembers, DataSnapshot teamMembers) {
        for (DataSnapshot member : groupMembers.getChildren()) {
            final String userId = member.getKey();
            final int groupType = Integer.parseInt(String.valueOf(member.child("membership-type").getValue()));
            Object team = teamMembers == null ? null : teamMembers.child(userId).child("membership-type").getValue();
            final int teamType = team == null ? 0 : Integer.parseInt(String.valueOf(team));
            FirebaseHandler.getInstance().getUsersRef().child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Map user = (Map) dataSnapshot.getValue();
                    if (user == null) return;
                    memberList.add(new MemberData(userId, String.valueOf(user.get("firstName")), String.valueOf(user.get("email")),
                            user.get("contactNumber") != null ? String.valueOf(user.get("contactNumber")) : "",
                            (String) user.get("profile-image"), groupType, teamType == 1 || teamType == 2, teamType == 3));
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
    }

    public void hideUpButton() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    public void showUpButton() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
