/*
 * Fragment with no state or logic that only inflates the group signup mode layout without
 * attaching it to the container, leaving all behaviour to that layout's own views.
 */
package com.evsario.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsario.R;

public class GroupSignupModeFragment extends Fragment {

    public GroupSignupModeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_group_signup_mode, container, false);
    }

}
