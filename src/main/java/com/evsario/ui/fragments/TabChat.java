package com.evsario.ui.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Chat tab. While it is attached the host is told "tabChat" through saveData; on detach the host
 * clears the stored tab names through removeString.
 */
public class TabChat extends Fragment {

    private OnFragmentInteractionListener mListener;

    public TabChat() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            mListener.saveData("tabChat");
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
        void saveData(String id);

        void removeString();
    }
}
