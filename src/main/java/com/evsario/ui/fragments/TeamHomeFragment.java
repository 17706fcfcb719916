package com.evsario.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsario.R;
import com.evsario.ui.ViewPagerAdapter;
import com.evsario.ui.externalLibs.slidingtab.SlidingTabLayout;

/**
 * Home of the current team (EvsaRioApplication.getCurrectSubGroupData()), opened from the group
 * home: the tabs Activity, Chat, Reports and Quiz. The host sets the toolbar title and menu when it
 * adds this fragment and restores its menu when this fragment detaches.
 */
public class TeamHomeFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private OnChatFragmentInteractionListener mListener;

    public static TeamHomeFragment newInstance(String param1, String param2) {
        TeamHomeFragment fragment = new TeamHomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_team_home, container, false);
        CharSequence[] titles = {"Activity", "Chat", "Reports", "Quiz"};
        ViewPager pager = (ViewPager) view.findViewById(R.id.team_pager);
        pager.setAdapter(new ViewPagerAdapter(getChildFragmentManager(), titles, titles.length));
        ((SlidingTabLayout) view.findViewById(R.id.team_tabs)).setViewPager(pager);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnChatFragmentInteractionListener) {
            mListener = (OnChatFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mListener != null) {
            mListener.onDetachofChatHomeFragment();
            mListener = null;
        }
    }

    public interface OnChatFragmentInteractionListener {
        /** The team home is closing: the host puts back its home menu. */
        void onDetachofChatHomeFragment();
    }
}
