/*
 * Inflates the fragment_closed_tasks layout and returns it as the fragment's view, without binding
 * data or setting listeners.
 */
package com.evsario.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsario.R;

public class ClosedTasks extends Fragment {



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_closed_tasks, container, false);

        return view;

    }
}
