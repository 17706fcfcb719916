package com.evsario.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.models.SubGroup;
import com.evsario.services.group.GroupService;
import com.evsario.services.listeners.ServiceError;
import com.evsario.services.listeners.ServiceListener;
import com.evsario.ui.activities.TeamSettingActivity;
import com.evsario.utils.Util;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;

/**
 * The team form inside TeamSettingActivity: logo, title, pronunciation and description, the admin
 * and member pickers (for an existing team) and Save. A new team's id is its title in lower case
 * without spaces; the id must be free in the group.
 */
public class AddTeamSettingFragment extends Fragment {
    private static final int PICK_LOGO = 1;
    /** The team name shown in the toolbar; the pickers restore it when they close. */
    public static String subgrbname;

    private TeamSettingActivity activity;
    private EditText title, pronunciation, description;
    private ImageView logo;
    private Bitmap logoBitmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_team_setting, container, false);
        activity = (TeamSettingActivity) getActivity();
        final SubGroup subGroup = activity.subGroup;
        title = (EditText) view.findViewById(R.id.team_title);
        pronunciation = (EditText) view.findViewById(R.id.team_pronunciation);
        description = (EditText) view.findViewById(R.id.team_description);
        logo = (ImageView) view.findViewById(R.id.team_logo);

        subgrbname = activity.isUpdate ? subGroup.getTitle() : "New Team";
        TeamSettingActivity.titleToolBarText.setText(subgrbname);
        if (activity.isUpdate) {
            title.setText(subGroup.getTitle());
            pronunciation.setText(subGroup.getSubGroupPronunciation());
            description.setText(subGroup.getDesc());
        } else {
            view.findViewById(R.id.team_admins).setVisibility(View.GONE);
            view.findViewById(R.id.team_members).setVisibility(View.GONE);
        }
        if (logoBitmap != null) logo.setImageBitmap(logoBitmap);
        else if (activity.isUpdate)
            Glide.with(this).load(subGroup.getLogoImage().getUrl()).error(R.drawable.default_subgroup).into(logo);

        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_LOGO);
            }
        });
        view.findViewById(R.id.team_admins).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPicker(AddTeamAdminFragment.newInstance(activity.memberList));
            }
        });
        view.findViewById(R.id.team_members).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPicker(AddTeamMemberFragment.newInstance(activity.memberList));
            }
        });
        view.findViewById(R.id.team_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return view;
    }

    private void openPicker(Fragment picker) {
        getFragmentManager().beginTransaction().replace(R.id.team_setting_container, picker).addToBackStack(null).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_LOGO && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            try {
                logoBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());
                logo.setImageBitmap(logoBitmap);
            } catch (IOException e) {
                Util.failureToast("Cannot read the image");
            }
        }
    }

    private void save() {
        final String teamTitle = title.getText().toString().trim();
        if (teamTitle.length() < 4 || !teamTitle.matches("[a-zA-Z 0-9]+")) {
            title.setError("At least 4 letters, digits or spaces");
            return;
        }
        if (activity.isUpdate) {
            write(activity.subGroupId, teamTitle);
            return;
        }
        final String teamId = teamTitle.toLowerCase().replace(" ", "");
        FirebaseHandler.getInstance().getSubGroupsNamesRef().child(EvsaRioApplication.getCurrentGroup().getGroupId()).child(teamId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) title.setError("A team with this name already exists");
                        else write(teamId, teamTitle);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Util.failureToast(databaseError.getMessage());
                    }
                });
    }

    /** Uploads a newly picked logo to img/team/{id}.png first, then saves the team. */
    private void write(final String teamId, String teamTitle) {
        final SubGroup subGroup = activity.subGroup;
        subGroup.setTitle(teamTitle);
        subGroup.setSubGroupPronunciation(pronunciation.getText().toString().trim());
        subGroup.setDesc(description.getText().toString().trim());
        subGroup.setSubGroupid(teamId);
        subGroup.setGroupid(EvsaRioApplication.getCurrentGroup().getGroupId());
        subGroup.getLogoImage().setId(teamId);
        if (logoBitmap == null) {
            createSubGroup(teamId);
            return;
        }
        ProfileSettingsFragment.uploadFileToFileStorage(getView(), logo, FirebaseHandler.getInstance().getSubgroupLogoImageRef(), teamId, logoBitmap,
                new ServiceListener<String>() {
                    @Override
                    public void success(String url) {
                        subGroup.getLogoImage().setUrl(url);
                        createSubGroup(teamId);
                    }

                    @Override
                    public void error(ServiceError error) {
                    }
                });
    }

    private void createSubGroup(String teamId) {
        GroupService.createSubGroup(activity.isUpdate, activity.memberList, teamId, activity.subGroup, EvsaRioApplication.getUser_2(),
                EvsaRioApplication.getCurrentGroup().getGroupId(), new ServiceListener() {
                    @Override
                    public void success(Object o) {
                        Util.successToast("Team saved");
                        if (getActivity() != null) getActivity().finish();
                    }

                    @Override
                    public void error(ServiceError error) {
                        Util.failureToast(error.getMessage());
                    }
                });
    }
}
