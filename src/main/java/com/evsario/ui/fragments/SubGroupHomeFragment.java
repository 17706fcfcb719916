package com.evsario.ui.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Older team home screen, superseded by TeamHomeFragment. Only its host interface is used.
 */
public class SubGroupHomeFragment extends Fragment {

    private OnSubGroupHomeFragmentInteractionListener mListener;

    public SubGroupHomeFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSubGroupHomeFragmentInteractionListener) {
            mListener = (OnSubGroupHomeFragmentInteractionListener) context;
            mListener.onSubGroupHomeFragmentInteraction();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnSubGroupHomeFragmentInteractionListener {
        void onSubGroupHomeFragmentInteraction();
    }
}
