/*
 * Lets the signed-in user look up a group by its typed id, show that group's card, and send or
 * cancel a membership request. A search reads the group's record once from the group-names node
 * and fills the card. If the local data service already knows the id, the form is locked as
 * joined. Each search also attaches a live listener on the user's request entry for that group,
 * which switches the button between Join and Cancel Request. Pressing the button sends or cancels
 * through the group service, then attaches a live listener on the user's member entry that can
 * switch the button to JOINED. The button's own label is the state the click handler reads, and
 * both live listeners are kept in fields so a new search or view teardown can remove them.
 */
package com.evsario.ui.home.group_search;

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
import com.evsario.models.Group;
import com.evsario.services.DataService;
import com.evsario.services.group.GroupService;
import com.evsario.services.listeners.ServiceError;
import com.evsario.services.listeners.ServiceListener;
import com.evsario.ui.fragments.SearchSubGroupFragment;
import com.evsario.utils.Util;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link GroupSearchFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link GroupSearchFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GroupSearchFragment extends Fragment implements View.OnClickListener {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Button labels that are also compared against the button's current text, so sendRequest and
     * the request listener choose their branch from whichever label is showing.
     */
    private final String JOIN = "Join";
    private final String JOINED = "JOINED";
    private final String CANCELREQUEST = "Cancel Request";

    private LinearLayout card_view;
    private LinearLayout location_view_layout;
    private ImageView subGroupImage, userImageView;
    private TextView subGroupErrorText, groupTitleTextView, group_nameForSubGroup;
    private EditText searchSubGroupEditText, membershipNo, messageET;
    private Button sendReqBtn;
    private TextView location_tv;
    private View view;
    private String subGroupID, groupId;
    private String TAG = SearchSubGroupFragment.class.getSimpleName();
    /**
     * The found group's record plus an added "key" entry holding its id; sendRequest reads title,
     * key, image URLs and address from it, so a successful search must have filled it before the
     * button is pressed.
     */
    private HashMap<String, Object> map;
    /**
     * Kept so the live listeners can be removed later; a null reference means no listener of that
     * kind is attached.
     */
    private DatabaseReference requestRef, memberRef;
    private ValueEventListener requestListener, memberListener;

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach from the host context and cleared in onDetach, so it is only usable while
     * attached.
     */
    private OnFragmentInteractionListener mListener;
    private ImageView searchBackIcon;

    public GroupSearchFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment GroupSearchFragment.
     */
    public static GroupSearchFragment newInstance(String param1, String param2) {
        GroupSearchFragment fragment = new GroupSearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the no-argument constructor and no
        // setArguments call; both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search_groups, container, false);
        // Must run before any listener is set below, since the widget fields are null until looked
        // up here.
        initlitzeViews(view);
        view.setOnClickListener(this);
        searchSubGroupEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action starts a lookup; other actions return false so
                // their default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchGroup(v);
                    handled = true;
                }
                return handled;
            }
        });

        searchBackIcon.setOnClickListener(this);
        sendReqBtn.setOnClickListener(this);
        return view;
    }


    /**
     * Looks up every widget from the freshly inflated layout, so the fields always point at the
     * current view hierarchy after each onCreateView.
     */
    private void initlitzeViews(View view) {
        messageET = view.findViewById(R.id.message);
        group_nameForSubGroup = view.findViewById(R.id.group_nameForSubGroup);
        groupTitleTextView = view.findViewById(R.id.groupTitleTextView);
        searchBackIcon = view.findViewById(R.id.searchBackIcon);
        searchSubGroupEditText = view.findViewById(R.id.searchcSubGroup);
        card_view = view.findViewById(R.id.card_view);
        subGroupImage = view.findViewById(R.id.imgAvatar2);
        userImageView = view.findViewById(R.id.circleView);
        subGroupErrorText = view.findViewById(R.id.subGroupErrorText);
        location_tv = view.findViewById(R.id.location_tv);
        sendReqBtn = view.findViewById(R.id.sendReqBtn);
        membershipNo = view.findViewById(R.id.membershipNo);
        location_view_layout = view.findViewById(R.id.location_view_layout);
    }

    private void searchGroup(TextView v) {
        // Group ids are stored lowercased (CreateGroupFragment), so the typed id is too.
        String searchText = v.getText().toString().trim().toLowerCase();
        // Local lookup done before the remote read; a non-null result is checked inside the
        // callback and treated as already joined.
        Group g = DataService.getInstance().getGroup(searchText);
        // Input of only spaces trims to empty and ends in the empty-field toast without any
        // database access.
        if (searchText != null && !searchText.equals("")) {
            // Only letters, digits and spaces pass; for example "chess club 2" goes on to the
            // database read, while "chess-club" fails on the hyphen and shows the toast with no
            // read and no listener change.
            if (!searchText.matches("[a-zA-Z 0-9]+")) {
                Util.failureToast("Special Characters are not allowed.");
            } else {
                // Each found group starts from the Join state.
                sendReqBtn.setText(JOIN);
                sendReqBtn.setEnabled(true);
                membershipNo.setEnabled(true);
                messageET.setEnabled(true);
                // One-shot read of the group-names entry under the typed id; its callback arrives
                // later, after the request listener below has already been attached.
                FirebaseHandler.getInstance().getGroupsNamesRef().child(searchText).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The callback can arrive after the fragment has been detached; returning
                        // here avoids using a null context for the keyboard service and Glide.
                        if (getContext() == null) {
                            return;
                        }
                        if (dataSnapshot.getValue() != null) {
                            searchSubGroupEditText.setText("");
                            subGroupID = dataSnapshot.getKey();
                            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.toggleSoftInput(0, 0);
                            card_view.setVisibility(View.VISIBLE);
                            subGroupErrorText.setVisibility(View.GONE);
                            // The record's children come back as a map; adding "key" lets
                            // sendRequest read the id alongside the stored fields.
                            map = (HashMap<String, Object>) dataSnapshot.getValue();
                            map.put("key", dataSnapshot.getKey());

                            // The address row is shown only for a present, non-empty
                            // address-title; INVISIBLE keeps its layout space so the card does not
                            // shift.
                            if (map.get("address-title") != null && !map.get("address-title").toString().isEmpty()) {
                                location_view_layout.setVisibility(View.VISIBLE);
                                location_tv.setText(map.get("address-title").toString());
                            } else {
                                location_view_layout.setVisibility(View.INVISIBLE);
                            }
                            groupTitleTextView.setText(map.get("title").toString());
                            // Either URL may be absent (an owner without a picture); "null" loads
                            // the error image.
                            Glide.with(getContext()).load(String.valueOf(map.get("groupImgUrl"))).error(R.drawable.default_group).into(subGroupImage);
                            Glide.with(getContext()).load(String.valueOf(map.get("ownerImgUrl"))).error(R.drawable.user).into(userImageView);
                            // A locally known group overrides the Join state; the request
                            // listener's no-request branch then leaves the JOINED label alone.
                            if (g != null) {
                                membershipNo.setEnabled(false);
                                messageET.setEnabled(false);
                                sendReqBtn.setText(JOINED);
                                sendReqBtn.setEnabled(false);
                            }


                        } else {
                            // No record under that id: the card is hidden and the not-found text
                            // shown, while map and subGroupID keep whatever the last found group
                            // set.
                            searchSubGroupEditText.setText("");
                            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.toggleSoftInput(0, 0);
                            card_view.setVisibility(View.GONE);
                            subGroupErrorText.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Read errors are only printed, so the card stays as it was before the
                        // search.
                        databaseError.toException().printStackTrace();

                    }
                });
                // Removing the previous search's request listener before re-pointing requestRef
                // keeps only one group's request entry driving the button.
                if (requestRef != null) {
                    requestRef.removeEventListener(requestListener);
                }
                // The member listener of the group shown before is dropped too.
                if (memberRef != null) {
                    memberRef.removeEventListener(memberListener);
                    memberRef = null;
                }
                // Path is membership requests, then the typed group id, then the user's id; the
                // chain dereferences the current user, so a signed-in user is required here.
                requestRef = FirebaseHandler.getInstance().getGroupMembershipRequestsRef().child(searchText).child(EvsaRioApplication.getUser_2().getUserID());
                // A value listener fires once with the current value and again on each change. Any
                // stored request switches to Cancel Request with both inputs locked; no request
                // restores Join.
                requestListener = requestRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if (dataSnapshot.getValue() != null) {
                            sendReqBtn.setText(CANCELREQUEST);
                            membershipNo.setEnabled(false);
                            messageET.setEnabled(false);
                            sendReqBtn.setEnabled(true);
                        } else {
                            // This guard keeps a missing request from reopening the form for a
                            // user already shown as JOINED.
                            if (!sendReqBtn.getText().toString().equals(JOINED)) {
                                sendReqBtn.setText(JOIN);
                                membershipNo.setEnabled(true);
                                messageET.setEnabled(true);
                            }
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        } else {
            Util.failureToast("Fields Should not be left Empty");
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both live listeners are removed with the view so their callbacks stop updating widgets
        // of a destroyed view; nulling the references lets the next search start with nothing
        // attached.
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
        // Failing at attach time surfaces a host that lacks the interface before the first
        // back-icon press would need it.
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

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; clicks on any other view, including the root view,
        // do nothing.
        switch (v.getId()) {
            case R.id.sendReqBtn:
                sendRequest();
                break;
            case R.id.searchBackIcon:
                mListener.onSearchGroupsFragmentbackPressed();
                break;
        }

    }


    private void sendRequest() {
        // Builds the group descriptor from the searched record. A missing owner or group image URL
        // is replaced with a fixed default storage URL, and a missing address is passed as null.
        MySearchGroupAdapter.GroupName groupName = null;
        groupName = new MySearchGroupAdapter.GroupName(map.get("title").toString(),
                map.get("key").toString(), map.get("ownerImgUrl") != null ? map.get("ownerImgUrl").toString() :
                "https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/defaults%2Fuser.png?alt=media&token=STORAGE_TOKEN_PLACEHOLDER",
                map.get("groupImgUrl") != null ? map.get("groupImgUrl").toString() : "https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/defaults%2Fgroup.png?alt=media&token=STORAGE_TOKEN_PLACEHOLDER", map.get("address-title") != null ? map.get("address-title").toString() : null);

        // The branch comes from the button's label. Any label other than the two checked here
        // skips both service calls but still reaches the member listener below.
        if (sendReqBtn.getText().equals(CANCELREQUEST)) {
            // On success the form returns to Join with both inputs cleared and re-enabled; on
            // error the form is left unchanged.
            GroupService.cancleReq(groupName, null, "", EvsaRioApplication.getUser_2(), new ServiceListener() {
                @Override
                public void success(Object object) {
                    sendReqBtn.setText(JOIN);
                    membershipNo.setText("");
                    membershipNo.setEnabled(true);
                    messageET.setText("");
                    messageET.setEnabled(true);
                    Util.successToast("Request cancelled successfully");
                }

                @Override
                public void error(ServiceError errorCode) {
                    Util.failureToast("Error");
                }
            });

        } else if (sendReqBtn.getText().equals(JOIN)) {
            String message;
            String membershipNum;
            // Empty input is sent as an empty string. For example, a blank message box with
            // membership number "42" sends message "" and number "42".
            if (messageET.getText().toString() == null || messageET.getText().toString().matches("")) {
                message = "";

            } else {
                message = messageET.getText().toString();
            }
            if (membershipNo.getText().toString() == null || membershipNo.getText().toString().matches("")) {
                membershipNum = "";

            } else {
                membershipNum = membershipNo.getText().toString();
            }
            // Without a current user no request is sent, and the return also skips the member
            // listener, whose path needs the user's id.
            if (EvsaRioApplication.getUser_2() != null) {
                GroupService.requestForGroup(groupName, message, membershipNum, EvsaRioApplication.getUser_2(), new ServiceListener() {
                    @Override
                    public void success(Object object) {
                        // Moves to the cancel state at once; the request listener will also see
                        // the new entry and set the same state.
                        sendReqBtn.setText(CANCELREQUEST);
                        sendReqBtn.setEnabled(true);
                        messageET.setText("");
                        messageET.setEnabled(false);
                        membershipNo.setEnabled(false);
                        Util.successToast("Request sent Successfully");
                    }

                    @Override
                    public void error(ServiceError errorCode) {
                        Util.failureToast("Error");
                    }
                });

            } else {
                Util.failureToast("user null");
                return;
            }
        }
        // Replacing the previous member listener keeps repeated button presses from stacking
        // listeners on the member entry.
        if (memberRef != null) {
            memberRef.removeEventListener(memberListener);
        }
        // Path is the group members node, then the group's key, then the user's id; the listener
        // fires now and on each later change.
        memberRef = FirebaseHandler.getInstance().getGroupMemberRef().child(groupName.getKey()).child(EvsaRioApplication.getUser_2().getUserID());
        memberListener = memberRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    // The membership type is compared as text, so a stored number 2 and a stored
                    // string "2" both match. A missing type or any other value leaves the button
                    // as it is.
                    if (dataSnapshot.child("membership-type").getValue() != null && (dataSnapshot.child("membership-type").getValue().toString().equals("1") ||
                            dataSnapshot.child("membership-type").getValue().toString().equals("2") ||
                            dataSnapshot.child("membership-type").getValue().toString().equals("3"))) {
                        sendReqBtn.setText(JOINED);
                        sendReqBtn.setEnabled(false);
                        messageET.setText("");
                        messageET.setEnabled(false);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {

        /**
         * Called when the back icon is clicked; the host decides how to leave the search screen.
         */
        void onSearchGroupsFragmentbackPressed();
    }
}
