package com.evsario.ui.fragments;

import android.support.v4.app.Fragment;

/**
 * Older team home screen, superseded by TeamHomeFragment and opened nowhere. Only its host
 * interface is used.
 */
public class SubGroupHomeFragment extends Fragment {

    public interface OnSubGroupHomeFragmentInteractionListener {
        void onSubGroupHomeFragmentInteraction();
    }
}
