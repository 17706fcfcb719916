package com.evsario.ui.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Assistant (bot) tab. While it is attached the host is told "tabBot" through OnBotTabInteration;
 * on detach the host clears the stored tab names through removeString.
 */
public class TabBot extends Fragment {

    private OnFragmentInteractionListener mListener;

    public TabBot() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            mListener.OnBotTabInteration("tabBot");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mListener != null) {
            mListener.removeString();
        }
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void OnBotTabInteration(String id);

        void removeString();
    }
}
