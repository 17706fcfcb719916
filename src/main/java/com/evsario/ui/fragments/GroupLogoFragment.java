/*
 * Inflates the group logo layout and returns it as the fragment's view, with no further setup.
 */
package com.evsario.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsario.R;

public class GroupLogoFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot false leaves attaching the view to the container to the fragment manager.
        return inflater.inflate(R.layout.fragment_group_logo, container, false);
    }
}
