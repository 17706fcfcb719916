/*
 * Shows the current subgroup's users in a list backed by a UserListAdapter, together with a
 * floating button whose two menu items check out every user currently checked in or open the QR
 * scanner. onCreate builds the adapter once per fragment instance. onCreateView attaches the
 * adapter, reads the current group and subgroup ids from EvsaRioApplication and registers a
 * membership listener that decides whether the button is shown. customAnimations opens or closes
 * both menu items, using their visibility as the menu's state. Each database listener is kept in a
 * field next to its reference so that onDestroyView, or a later tap, can unregister it.
 */
package com.evsario.ui.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.models.navdrawer.SubGroup;
import com.evsario.services.group.SubGroupService;
import com.evsario.ui.UserListAdapter;
import com.evsario.ui.activities.ScanQR;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Map;

//-----------------------------------------------------------------------------
public class UsersActivityListFragment extends ListFragment
{
    //-----------------------------------------------------------------------------
    private OnFragmentInteractionListener mListener;
    /**
     * floatingActionsMenu toggles the menu, item1 triggers the check-out and item2 the QR scan;
     * the items' visibility is the open or closed state read by customAnimations.
     */
    ImageButton floatingActionsMenu,floatingMenuItem1,floatingMenuItem2;
    /**
     * Last values parsed from database snapshots, written only inside listener callbacks.
     */
    int check_for_membership,isUserCheckedIn,check_type_for_qr_one;
    private UserListAdapter mUserListAdapter;
    /**
     * Set in onCreateView and used as child keys when building the check-in path.
     */
    String gtroup_name,subgroup_name;
    /**
     * Each reference is kept so the listener registered on it can be removed from the same
     * reference later.
     */
    private DatabaseReference membershipRef, checkOutRef;
    private ValueEventListener membershipListener;
    private ChildEventListener checkOutListener;
    //-----------------------------------------------------------------------------
    //-----------------------------------------------------------------------------
    public UsersActivityListFragment()
    {
    }
    //-----------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Built in onCreate rather than onCreateView, so the same adapter is reused when the view
        // is recreated for this fragment instance.
        mUserListAdapter = new UserListAdapter(FirebaseHandler.getInstance().getUserSubGroupMembershipRef(),
                getActivity(),
                R.layout.chat_activity_user_list_item,
                new ArrayList<>());
    }


    //-----------------------------------------------------------------------------
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.chat_users_activity_list, container, false);

        // ListFragment shows the adapter's rows in the inflated layout's list.
        setListAdapter(mUserListAdapter);



        floatingActionsMenu = (ImageButton) rootView.findViewById(R.id.btnFab);
        floatingMenuItem1 = (ImageButton) rootView.findViewById(R.id.item1);
        floatingMenuItem2 = (ImageButton) rootView.findViewById(R.id.item2);

        // Only the second item's icon is set in code.
        floatingMenuItem2.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.icon_checkinqr));

        // The group id is turned into a string because it is used as a database child key.
        gtroup_name = String.valueOf(EvsaRioApplication.getCurrentGroup().getGroupId());
        subgroup_name = EvsaRioApplication.getCurrectSubGroupData().getLogoImage().getId();

        // only group members of type 1 or 2 get the action menu
        membershipRef = FirebaseHandler.getInstance().getUserGroupMembershipRef().child(EvsaRioApplication.getUser_2().getUserID()).child(gtroup_name);
        // The listener fires once with the stored value and again on every change until
        // onDestroyView removes it, so the button follows membership changes while the screen is
        // open.
        membershipListener = membershipRef.addValueEventListener(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {

                Map<String, Object> event_tz = (Map<String, Object>) dataSnapshot.getValue();
                // With no membership record for this user and group, the button stays hidden and
                // nothing is parsed.
                if (event_tz == null)
                {
                    floatingActionsMenu.setVisibility(View.GONE);
                    return;
                }
                // Concatenating with an empty string gives text whether the stored value is a
                // number or a string, e.g. a stored 2 becomes "2" and then 2; a missing field
                // becomes "null", which parseInt rejects with NumberFormatException.
                check_for_membership = Integer.parseInt("" + event_tz.get("membership-type"));

                if(check_for_membership==2 || check_for_membership==1)
                {
                    floatingActionsMenu.setVisibility(View.VISIBLE);

                }

                else
                {
                    // Any other type, such as 0 or 3, hides the button.
                    floatingActionsMenu.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });



        floatingMenuItem1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                // The menu items are visible when this is tapped, so this collapses the menu.
                customAnimations();

                // checks out every user currently checked in to this subgroup
                final long tapTime = System.currentTimeMillis();
                // Removing the previous listener first keeps repeated taps from stacking listeners
                // that would each mark attendance again.
                if (checkOutListener != null)
                {
                    checkOutRef.removeEventListener(checkOutListener);
                }
                // Path is current check-ins, then group, then subgroup; each child's key is read
                // below as a user id.
                checkOutRef = FirebaseHandler.getInstance().getSubgroupCheckInCurrentRef().child(gtroup_name).child(subgroup_name);
                checkOutListener = checkOutRef.addChildEventListener(new ChildEventListener() {
                    // This fires once for each entry already present and again for each entry
                    // added while the listener stays registered; those later check-ins are kept.
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                        // The child key is the user id passed to markAttendance.
                        String userId = dataSnapshot.getKey();
                        Map<String, Object> event_tz = (Map<String, Object>) dataSnapshot.getValue();
                        check_type_for_qr_one = Integer.parseInt("" + event_tz.get("source-type"));

                        isUserCheckedIn = Integer.parseInt(""+event_tz.get("type"));

                        // An entry is checked out only if its type is 1 and its timestamp is not
                        // after the tap: with tapTime 1000, timestamps 900 and 1000 qualify and
                        // 1200 does not.
                        if(isUserCheckedIn==1 && Long.parseLong("" + event_tz.get("timestamp")) <= tapTime)
                        {

                            // Group and subgroup ids are read again from EvsaRioApplication when
                            // the callback runs rather than taken from gtroup_name and
                            // subgroup_name; the SubGroup is built from the subgroup id and title.
                            SubGroupService.markAttendance(userId, EvsaRioApplication.getCurrentGroup().getGroupId(), EvsaRioApplication.getCurrectSubGroupData().getLogoImage().getId(), null, 2, 4, (new SubGroup(EvsaRioApplication.getCurrectSubGroupData().getLogoImage().getId(), EvsaRioApplication.getCurrectSubGroupData().getTitle())));

                        }

                    }

                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                    }

                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) {

                    }

                    @Override
                    public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                // Shown as soon as the listener is registered, before any onChildAdded callback
                // has run.
                Toast.makeText(getActivity(),"All users checkout!",Toast.LENGTH_SHORT).show();

            }
        });

        floatingMenuItem2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {

                customAnimations();

                // Only the current grant is checked; without it the user gets a message and no
                // permission request is made here.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    Intent intent =new Intent(getActivity(), ScanQR.class);

                    startActivity(intent);

                } else {

                    Toast.makeText(getActivity(),"Please grant camera permission",Toast.LENGTH_SHORT).show();

                }

            }
        });

        // The main button only opens or closes the two menu items.
        floatingActionsMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                customAnimations();
            }
        });

        return rootView;
    }

    //-----------------------------------------------------------------------------
    //-----------------------------------------------------------------------------

    public void customAnimations()
    {
        // Item1's visibility stands for both items, since both animation listeners set the two
        // items' visibility together.
        if (floatingMenuItem1.getVisibility() == View.VISIBLE)
        {
            implementOnCloseAnimations();
        }

        else
        {
            implentOnOpenAnimations();
        }


    }

    /**
     * Slides both items 200 px down, fades them out and shrinks them to half size over 200 ms;
     * they are set to GONE only when the animation ends, so they stay visible while it runs.
     */
    private void implementOnCloseAnimations()
    {
// animation 1
        ObjectAnimator animY1 = ObjectAnimator.ofFloat(floatingMenuItem1, "translationY", 0f, 200f);
        animY1.setDuration(200);

        ObjectAnimator alphaFade1 = ObjectAnimator.ofFloat(floatingMenuItem1, "alpha", 1f, 0f);
        alphaFade1.setDuration(200);

        // With a single value, the scale animates from whatever it currently is to 0.5.
        ObjectAnimator scaleXAnimation1 = ObjectAnimator.ofFloat(floatingMenuItem1, "scaleX", 0.5f);
        scaleXAnimation1.setDuration(200);

        ObjectAnimator scaleYAnimation1 = ObjectAnimator.ofFloat(floatingMenuItem1, "scaleY", 0.5f);
        scaleYAnimation1.setDuration(200);

        // animation 2

        ObjectAnimator animY2 = ObjectAnimator.ofFloat(floatingMenuItem2, "translationY", 0f, 200f);
        animY2.setDuration(200);

        ObjectAnimator alphaFade2 = ObjectAnimator.ofFloat(floatingMenuItem2, "alpha", 1f, 0f);
        alphaFade2.setDuration(200);

        ObjectAnimator scaleXAnimation2 = ObjectAnimator.ofFloat(floatingMenuItem2, "scaleX", 0.5f);
        scaleXAnimation2.setDuration(200);

        ObjectAnimator scaleYAnimation2 = ObjectAnimator.ofFloat(floatingMenuItem2, "scaleY", 0.5f);
        scaleYAnimation2.setDuration(200);


        AnimatorSet animatorSet = new AnimatorSet();
        // Each with() ties another animator to the same start, so all eight run together.
        animatorSet.play(animY1).with(alphaFade1).with(scaleXAnimation1).with(scaleYAnimation1).with(animY2).with(alphaFade2).with(scaleXAnimation2).with(scaleYAnimation2);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding both items here is what makes the next customAnimations call choose the
                // open animation.
                floatingMenuItem1.setVisibility(View.GONE);
                floatingMenuItem2.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();



    }

    /**
     * Reverses the close animation: both items slide back up 200 px, fade in and grow to full size
     * over 200 ms.
     */
    private void implentOnOpenAnimations()
    {
// animation 1
        ObjectAnimator animY1 = ObjectAnimator.ofFloat(floatingMenuItem1, "translationY", 200f, 0f);
        animY1.setDuration(200);

        ObjectAnimator alphaFade1 = ObjectAnimator.ofFloat(floatingMenuItem1, "alpha", 0f, 1f);
        alphaFade1.setDuration(200);

        // Restores full size from the half size left by the close animation.
        ObjectAnimator scaleXAnimation1 = ObjectAnimator.ofFloat(floatingMenuItem1, "scaleX", 1f);
        scaleXAnimation1.setDuration(200);

        ObjectAnimator scaleYAnimation1 = ObjectAnimator.ofFloat(floatingMenuItem1, "scaleY", 1f);
        scaleYAnimation1.setDuration(200);

        // animation 2

        ObjectAnimator animY2 = ObjectAnimator.ofFloat(floatingMenuItem2, "translationY", 200f, 0f);
        animY2.setDuration(200);

        ObjectAnimator alphaFade2 = ObjectAnimator.ofFloat(floatingMenuItem2, "alpha", 0f, 1f);
        alphaFade2.setDuration(200);

        ObjectAnimator scaleXAnimation2 = ObjectAnimator.ofFloat(floatingMenuItem2, "scaleX", 1f);
        scaleXAnimation2.setDuration(200);

        ObjectAnimator scaleYAnimation2 = ObjectAnimator.ofFloat(floatingMenuItem2, "scaleY", 1f);
        scaleYAnimation2.setDuration(200);


        AnimatorSet animatorSet = new AnimatorSet();
        // All eight animators start together, as in the close animation.
        animatorSet.play(animY1).with(alphaFade1).with(scaleXAnimation1).with(scaleYAnimation1).with(animY2).with(alphaFade2).with(scaleXAnimation2).with(scaleYAnimation2);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Items are made visible at the start so their fade-in and slide are seen, and so
                // customAnimations treats the menu as open from then on.
                floatingMenuItem1.setVisibility(View.VISIBLE);
                floatingMenuItem2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();

    }

    //-----------------------------------------------------------------------------
    @Override
    public void onDestroyView()
    {
        // Both listeners are removed before the view is torn down so their callbacks no longer
        // touch the destroyed buttons; the null checks cover a view that never registered a
        // check-out listener.
        if (membershipListener != null)
        {
            membershipRef.removeEventListener(membershipListener);
            membershipListener = null;
        }
        if (checkOutListener != null)
        {
            checkOutRef.removeEventListener(checkOutListener);
            checkOutListener = null;
        }
        // The superclass runs only after both listeners are gone.
        super.onDestroyView();
    }

    //-----------------------------------------------------------------------------
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    //-----------------------------------------------------------------------------
    @Override
    public void onDetach()
    {
        super.onDetach();
        // A set listener is told about the detach once and then cleared, so a later detach makes
        // no further call.
        if (null != mListener)
        {
            mListener.onDetachOfChatUsersActivityListFragment();
            mListener = null;
        }
    }

    //-----------------------------------------------------------------------------
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Handle detach events
         */
        void onDetachOfChatUsersActivityListFragment();
    }
}
