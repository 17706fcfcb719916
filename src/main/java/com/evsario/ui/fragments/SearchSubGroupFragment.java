/*
 * Lets the user look up a subgroup of the current group by name, then send or cancel a request to
 * join it. A search reads the name node once. On a hit it stores the subgroup ID, fills a card and
 * starts two persistent Firebase listeners, one on the subgroup's members and one on its requests,
 * which set the button to SEND REQUEST, PENDING or JOINED. The label itself is the state: onClick
 * reads it to choose between sending through GroupService, cancelling or disabling. Each new
 * search replaces both listeners, and onDestroyView removes them.
 */
package com.evsario.ui.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.models.User;
import com.evsario.services.group.GroupService;
import com.evsario.services.listeners.ServiceError;
import com.evsario.services.listeners.ServiceListener;
import com.evsario.utils.Util;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public class SearchSubGroupFragment extends Fragment implements View.OnClickListener {

    private TextView group_nameForSubGroup;
    private String groupId;
    private TextView subGroupErrorText;
    private TextView groupTitleTextView;
    private EditText searchSubGroupEditText;
    /**
     * Key of the subgroup found by the last successful search and null before one; the listeners
     * and the send and cancel calls build their paths or arguments from it.
     */
    private String subGroupID;
    private LinearLayout card_view;
    private ImageView subGroupImage;
    private ImageView userImageView;
    private Button sendReqBtn;
    /**
     * Kept together with their listeners so a new search or onDestroyView can detach the old
     * listener from the same reference.
     */
    private DatabaseReference requestRef, memberRef;
    private ValueEventListener requestListener, memberListener;
    private String TAG = SearchSubGroupFragment.class.getSimpleName();
    /**
     * onClick compares the button text with these labels, so they must match exactly what the
     * listeners and callbacks set.
     */
    private static final String JOINED = "JOINED";
    private static final String PENDING = "PENDING";
    private static final String SEND_REQUEST = "SEND REQUEST";
    private View view;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public SearchSubGroupFragment() {
        // Required empty public constructor
    }


    /**
     * Puts both strings in the arguments bundle, which the framework keeps across re-creation;
     * onCreate reads them back.
     */
    public static SearchSubGroupFragment newInstance(String param1, String param2) {
        SearchSubGroupFragment fragment = new SearchSubGroupFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built through the empty constructor has no arguments.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_search_sub_group, container, false);
        // Views are looked up first because setgroupname writes to one of them and sets groupId,
        // which every later query path uses.
        initlitzeViews(view);
        setgroupname();
        view.setOnClickListener(this);

        searchSubGroupEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a lookup and consumes the event; other
                // actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    searchsubgroup(v);

                    return true;
                }
                return false;
            }
        });

        sendReqBtn.setOnClickListener(this);

        return view;

    }

    /**
     * Must run before any other method here, since they all use these fields.
     */
    private void initlitzeViews(View view) {


        group_nameForSubGroup = (TextView) view.findViewById(R.id.group_nameForSubGroup);
        groupTitleTextView = (TextView) view.findViewById(R.id.groupTitleTextView);
        searchSubGroupEditText = (EditText) view.findViewById(R.id.searchcSubGroup);
        card_view = (LinearLayout) view.findViewById(R.id.card_view);
        subGroupImage = (ImageView) view.findViewById(R.id.imgAvatar2);
        userImageView = (ImageView) view.findViewById(R.id.circleView);
        subGroupErrorText = (TextView) view.findViewById(R.id.subGroupErrorText);
        sendReqBtn = (Button) view.findViewById(R.id.sendReqBtn);


    }


    private void searchsubgroup(TextView v) {
        // Trimmed, so "  Team A " becomes "Team A" and input made only of spaces counts as empty.
        String searchSubGroup = v.getText().toString().trim();

        if (searchSubGroup == null || searchSubGroup.equals("")) {
            Util.failureToast("Fields Should not be left Empty");
        } else if (!searchSubGroup.matches("[a-zA-Z 0-9]+")) {
            Util.failureToast("Special Characters are not allowed.");
        } else {

            DatabaseReference subGroupsNamesRef = FirebaseHandler.getInstance().getSubGroupsNamesRef();

            EvsaRioApplication.getInstance();
            String groupID = EvsaRioApplication.getCurrentGroup().getGroupId();
            // The name is read once per search.
            // A team's id is its name in lower case without spaces (AddTeamSettingFragment).
            subGroupsNamesRef.child(groupID).child(searchSubGroup.toLowerCase().replace(" ", "")).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The reply can arrive after the fragment has been detached, when there is no
                    // context for the keyboard service or for Glide.
                    if (getContext() == null) {
                        return;
                    }

                    // A null value means no subgroup exists under that name in this group.
                    if (dataSnapshot.getValue() != null) {

                        searchSubGroupEditText.setText("");
                        // The node key is the team id, which becomes the subgroup ID for the
                        // membership and request queries.
                        subGroupID = dataSnapshot.getKey();

                        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.toggleSoftInput(0, 0);
                        card_view.setVisibility(View.VISIBLE);
                        subGroupErrorText.setVisibility(View.GONE);
                        // Read as a map of strings with the keys title, subgroupImgUrl and
                        // ownerImgUrl.
                        HashMap<String, String> subGroupData = (HashMap<String, String>) dataSnapshot.getValue();
                        String title = subGroupData.get("title");
                        groupTitleTextView.setText(title);
                        // The error drawables are shown when a URL is missing or fails to load.
                        Glide.with(getContext()).load(subGroupData.get("subgroupImgUrl")).error(R.drawable.default_subgroup).into(subGroupImage);
                        Glide.with(getContext()).load(subGroupData.get("ownerImgUrl")).error(R.drawable.user).into(userImageView);
                        // Reset before the checks so a previous subgroup's PENDING or JOINED label
                        // does not carry over; the listeners then overwrite it as their replies
                        // arrive, and whichever writes last decides the label.
                        sendReqBtn.setText(SEND_REQUEST);
                        sendReqBtn.setEnabled(true);

                        checkingMemberShipinGroup();
                        checkingRequestSentorNot();
                    } else {
                        searchSubGroupEditText.setText("");
                        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.toggleSoftInput(0, 0);
                        // A miss hides the card and shows the error text; listeners from an
                        // earlier hit stay attached.
                        card_view.setVisibility(View.GONE);
                        subGroupErrorText.setVisibility(View.VISIBLE);
                    }
                }

                // A failed read leaves the screen as it was.
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

    }

    /**
     * Listens on the subgroup's request node, whose child keys are requester user IDs; the current
     * user's key sets PENDING, and with no requests at all the method instead checks the user's
     * own subgroup memberships in this group for JOINED.
     */
    private void checkingRequestSentorNot() {

        // Only the team shown last is followed.
        if (requestRef != null) {
            requestRef.removeEventListener(requestListener);
        }
        // Built from the groupId field set in setgroupname and from subGroupID of the last search.
        requestRef = FirebaseHandler.getInstance().getSubGroupMemberShipRequestRef().child(groupId).child(subGroupID);
        requestListener = requestRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot != null ) {

                    if (dataSnapshot.getValue() != null) {
                        for (DataSnapshot objSnapshot:dataSnapshot.getChildren()) {

                            String userId   = objSnapshot.getKey();
                            if (userId.equals(EvsaRioApplication.getUser_2().getUserID())) {

                                // Left enabled so onClick can cancel the pending request.
                                sendReqBtn.setText(PENDING);

                            }else {


                               // Runs once for each other requester and sets JOINED if the user
                               // is a member of this subgroup.
                               FirebaseHandler.getInstance().getUserSubGroupMembershipRef().child(EvsaRioApplication.getUser_2().getUserID()).child(groupId).child(subGroupID).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {

                                        if (dataSnapshot != null) {
                                            if (dataSnapshot.getValue() != null) {
                                                sendReqBtn.setText(JOINED);
                                                sendReqBtn.setEnabled(false);

                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });

                            }
                        }

                    } else {

                        // Reads all of the user's subgroup memberships in this group once.
                        FirebaseHandler.getInstance().getUserSubGroupMembershipRef().child(EvsaRioApplication.getUser_2().getUserID()).child(groupId).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                                    for (DataSnapshot objSnapshot:dataSnapshot.getChildren()) {

                                        String subGroupid   = objSnapshot.getKey();

                                        // Only a key equal to the shown subgroup sets JOINED;
                                        // memberships in other subgroups leave the label as it is.
                                        if (subGroupid.equals(subGroupID)){
                                            sendReqBtn.setText(JOINED);
                                            sendReqBtn.setEnabled(false);
                                        }
                                    }
                                } else {
                                    // Reached only when the user has no subgroup membership in
                                    // this group at all.
                                    sendReqBtn.setText(SEND_REQUEST);
                                    sendReqBtn.setEnabled(true);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });


                    }

                }


            }


            // A cancelled listener leaves the label unchanged.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    private void setgroupname() {
        EvsaRioApplication.getInstance();
        // Sets the groupId field that every membership and request path here uses.
        groupId = EvsaRioApplication.getCurrentGroup().getGroupId();

        group_nameForSubGroup.setText("groups.example/" + groupId + "/");


    }

    /**
     * Detaches both persistent listeners before the layout goes away, so no later callback writes
     * to old views; nulling the references keeps the next check from removing them again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (requestRef != null) {
            requestRef.removeEventListener(requestListener);
            requestRef = null;
        }
        if (memberRef != null) {
            memberRef.removeEventListener(memberListener);
            memberRef = null;
        }
    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The interface has no methods, so this only requires the host activity to declare it; any
        // other host makes attaching throw.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Acts only on the request button and picks the action from its current label; any other
     * label, such as JOINED, just disables the button.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sendReqBtn) {
            if (sendReqBtn.getText().toString().equals(SEND_REQUEST)) {
                sendRequest();
            } else if (sendReqBtn.getText().toString().equals(PENDING)) {
                cancelRequest();
            } else {
                sendReqBtn.setEnabled(false);
            }
        }

    }

    private void cancelRequest() {
        // Enabled before the call; on success the label returns to SEND REQUEST, and on error it
        // stays PENDING.
        sendReqBtn.setEnabled(true);
        GroupService.cancleSubGroupReq(groupId,subGroupID,EvsaRioApplication.getUser_2(),new ServiceListener() {
            @Override
            public void success(Object res) {
                sendReqBtn.setText(SEND_REQUEST);
                Util.successToast("Request cancelled Successfully");
            }

            @Override
            public void error(ServiceError error) {

            }
        });
    }

    private void sendRequest() {
        // Stops before the request when there is no current user to send.
        if (EvsaRioApplication.getUser_2() == null) {
            Util.failureToast("user null");
            return;
        }
        // This local holds the current group's ID and shadows the field; the shown subgroup is
        // passed as this.subGroupID.
        String subGroupID = EvsaRioApplication.getCurrentGroup().getGroupId();
        User mUser = EvsaRioApplication.getUser_2();
        GroupService.requestForSubGroup(subGroupID, "",this.subGroupID, mUser, new ServiceListener() {
            @Override
            public void success(Object res) {
                // On success the button switches to PENDING, so the next click cancels.
                sendReqBtn.setText(PENDING);
                Util.successToast("Request sent Successfully");
            }

            @Override
            public void error(ServiceError error) {
                Util.failureToast("Error ");
            }
        });
    }

    private void checkingMemberShipinGroup() {


        // Read once when the listener is attached and compared on every update.
        String userid=EvsaRioApplication.getUser_2().getUserID();
        // Persistent listener, for the team shown last only: it sets JOINED when the user's ID is
        // a member key, and leaves the label unchanged when there is no match.
        if (memberRef != null) {
            memberRef.removeEventListener(memberListener);
        }
        // Members of the shown subgroup, keyed by user ID.
        memberRef = FirebaseHandler.getInstance().getSubGroupMemberRef().child(groupId).child(subGroupID);
        memberListener = memberRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    for (DataSnapshot objSnapshot:dataSnapshot.getChildren()) {

                        String userID   = objSnapshot.getKey();

                        if (userID.equals(userid)) {
                            sendReqBtn.setText(JOINED);
                            sendReqBtn.setEnabled(false);
                        }


                    }

                }else {
                    sendReqBtn.setText(SEND_REQUEST);
                    sendReqBtn.setEnabled(true);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // The request-state check also runs after each search.
                sendReqBtn.setText(SEND_REQUEST);
                sendReqBtn.setEnabled(true);
                checkingRequestSentorNot();
            }
        });
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
    }
}
