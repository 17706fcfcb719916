package com.evsario.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsario.R;

/**
 * Members of a project card, added over the card screen by HomeActivity.ProjectMember(). Projects
 * are not stored anywhere yet, so it shows no members; Back closes it.
 */
public class ProjectMemberFragment extends Fragment {

    public ProjectMemberFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_project_member, container, false);
    }
}
