package com.evsario.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.models.ModelforPuller;
import com.evsario.services.group.GroupService;
import com.evsario.services.listeners.ServiceError;
import com.evsario.services.listeners.ServiceListener;
import com.evsario.ui.ExpandableListViewAdapterforPuller;
import com.evsario.ui.home.HomeFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The fling-down members panel of the home screen: every user of my groups with presence and
 * check-in state. HomeFragment slides it down (moveDown2) and then calls animatePullerBottom; back,
 * or the handle at its bottom, slides it up again through moveUp2.
 */
public class GroupMembersFragment extends Fragment implements HomeFragment.AnimationForPullerBottomListener {

    /** The live panel, read by HomeActivity for the group filter overlay and for back. */
    public static GroupMembersFragment groupMembersFragment;
    /** True while the panel is down. */
    public static boolean groupMembersFragmentDown;
    /** Dims the list while the toolbar's group filter popup is open. */
    public View viewForFilterGroup;

    private View pullerBottom;
    private OnGroupMembersFragmentInteractionListener mListener;
    private final ArrayList<ModelforPuller> usersDataWithSubGroups = new ArrayList<>();
    private final HashMap<String, ModelforPuller> userModelData = new HashMap<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnGroupMembersFragmentInteractionListener) {
            mListener = (OnGroupMembersFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnGroupMembersFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_group_members, container, false);
        groupMembersFragment = this;
        viewForFilterGroup = rootView.findViewById(R.id.viewForFilterGroup);
        pullerBottom = rootView.findViewById(R.id.puller_bottom);
        pullerBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupMembersFragmentDown) {
                    groupMembersFragmentDown = false;
                    moveUp2();
                }
            }
        });

        ExpandableListView listView = (ExpandableListView) rootView.findViewById(R.id.members_listView);
        ExpandableListViewAdapterforPuller adapter = new ExpandableListViewAdapterforPuller(getActivity(), usersDataWithSubGroups);
        listView.setAdapter(adapter);

        if (EvsaRioApplication.getUser_2() != null) {
            // Each user's model, with its teams and check-in state, is also kept by user id for
            // the screens that read EvsaRioApplication.getUserModelData.
            GroupService.getgroupMembersPullerData(adapter, usersDataWithSubGroups, new ServiceListener<ModelforPuller>() {
                @Override
                public void success(ModelforPuller data) {
                    userModelData.put(data.getUserId(), data);
                    EvsaRioApplication.setUserModelData(userModelData);
                }

                @Override
                public void error(ServiceError e) {
                }
            });
        }
        return rootView;
    }

    /**
     * Runs once the panel is fully down: marks it down and fades the bottom handle in.
     */
    @Override
    public void animatePullerBottom() {
        groupMembersFragmentDown = true;
        if (pullerBottom != null) {
            pullerBottom.setAlpha(0f);
            pullerBottom.animate().alpha(1f).setDuration(200).start();
        }
    }

    /**
     * The reverse of HomeFragment.moveDown2: the panel goes back up above the screen and the upper
     * view comes back to y=0, both over 400 ms; then the host restores the home menu.
     */
    public void moveUp2() {
        final View panel = HomeFragment.groupMemberFragment;
        ObjectAnimator upperLayoutAnimator = ObjectAnimator.ofFloat(HomeFragment.upperView, "y", 0);
        upperLayoutAnimator.setDuration(400);
        ObjectAnimator panelAnimator = ObjectAnimator.ofFloat(panel, "y", 0, HomeFragment.groupMemberFragmentTop);
        panelAnimator.setDuration(400);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                panel.setVisibility(View.INVISIBLE);
                if (mListener != null) {
                    mListener.changeMenuItemsForGroupMembersFragmentToHomeFragment();
                }
            }
        });
        animatorSet.playTogether(upperLayoutAnimator, panelAnimator);
        animatorSet.start();
    }

    public interface OnGroupMembersFragmentInteractionListener {
        void onGroupMembersFragmentInteraction(String string);

        void changeMenuItemsForGroupMembersFragmentToHomeFragment();
    }
}
