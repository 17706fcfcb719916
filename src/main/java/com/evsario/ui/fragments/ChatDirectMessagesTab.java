package com.evsario.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.evsario.R;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.ui.UserListAdapter;

import java.util.ArrayList;

/**
 * List tab of the chat panel showing the members of the current subgroup for direct messages.
 */
public class ChatDirectMessagesTab extends ListFragment {

    /**
     * Read by DirectMessage_Users_Adapter when a row is clicked; null while detached.
     */
    public OnFragmentInteractionListener mListener;

    public ChatDirectMessagesTab() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter starts empty and is filled by its addEventListener.
        setListAdapter(new DirectMessage_Users_Adapter(FirebaseHandler.getInstance().getSubGroupRef(), getActivity(),
                R.layout.chat_direct_message_item, new ArrayList<UserListAdapter.User>(), this));
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener)
            mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(UserListAdapter.User user);
    }
}
