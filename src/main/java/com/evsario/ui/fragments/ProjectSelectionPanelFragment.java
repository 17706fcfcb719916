package com.evsario.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsario.R;

/**
 * Slide-up panel of ChatProjectFragment, the project-side counterpart of
 * ChatChannelSelectionPanelFragment. Projects are not stored anywhere yet, so it shows no entries.
 */
public class ProjectSelectionPanelFragment extends Fragment {

    public ProjectSelectionPanelFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_project_selection_panel, container, false);
    }
}
