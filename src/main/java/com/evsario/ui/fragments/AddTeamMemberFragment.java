/*
 * Lets the signed-in user mark or unmark members of the current subgroup by flipping the member
 * flag on entries of the list passed in. The view shows that whole list. A row click reads the
 * user's subgroup membership type and then the group type from Firebase. Only when the checks on
 * those types pass does the clicked entry flip; it is then recorded by its index in MemberList and
 * added to assignedMemberList. Done sends assignedMemberList to GroupService and sets check so the
 * flips stay, while leaving any other way makes onDetach flip each recorded index back.
 */
package com.evsario.ui.fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.models.MemberData;
import com.evsario.services.group.GroupService;
import com.evsario.services.listeners.ServiceError;
import com.evsario.services.listeners.ServiceListener;
import com.evsario.ui.ListMemberAdapter;
import com.evsario.ui.activities.TeamSettingActivity;
import com.evsario.utils.Util;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class AddTeamMemberFragment extends Fragment {
    /**
     * Only ARG_PARAM1 is used, as the Bundle key of the serialized member list.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private TeamSettingActivity activity;
    /**
     * The full list received through newInstance; it backs the list view and the search filter,
     * and memberPosition indexes into it.
     */
    private ArrayList<MemberData> MemberList = new ArrayList<>();
    /**
     * Each flip appends its entry here, and Done sends this list.
     */
    private ArrayList<MemberData> assignedMemberList = new ArrayList<>();
    private ArrayList<MemberData> dataMemberList = new ArrayList<>();
    /**
     * Indexes into MemberList of the flips made; onDetach uses them while check is false.
     */
    private ArrayList<Integer> memberPosition = new ArrayList<>();

    private ListMemberAdapter listMemberAdapter;
    private EditText searchBarMember;
    private ListView listView;
    private View convertView;

    public MemberData memberData;
    private OnFragmentInteractionListener mListener;
    private DatabaseReference getSubGroupMemberReferenceMembershipType,getGroupMemberReferenceMembershipType;
    /**
     * The subgroup type from the latest read; 0 when the user has none there.
     */
    int subGroupmemberShipType;
    private CheckBox checkImage;
    private Boolean check=false;
    private TextView textView;
    private ImageView backImage;

    public AddTeamMemberFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the list under ARG_PARAM1 for onCreate to read back.
     */
    public static AddTeamMemberFragment newInstance(ArrayList<MemberData> MemberList) {
        AddTeamMemberFragment fragment = new AddTeamMemberFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, MemberList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Unlike the admin screen, the whole list is kept, without filtering on member or
            // admin flags.
            MemberList = (ArrayList<MemberData>) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        convertView = inflater.inflate(R.layout.fragment_add_team_member, container, false);
        TeamSettingActivity.adminMemberCheck=true;
        TeamSettingActivity.titleToolBarText.setText("Assign Member");

        activity = (TeamSettingActivity) getActivity();

        this.activity.hideUpButton();
        // Here Done is shown at once, before any row is flipped.
        this.activity.itemDone.setVisibility(View.VISIBLE);
        this.activity.itemCancelUsers.setVisibility(View.VISIBLE);

        initializeComponents();
        setupListeners();

        return convertView;
    }

    private void initializeComponents(){

        searchBarMember = (EditText) convertView.findViewById(R.id.searchBar_member);
        listView = (ListView) convertView.findViewById(R.id.memberList);

        // The adapter is built over MemberList itself, so the flags flipped on its entries are the
        // ones shown.
        listMemberAdapter = new ListMemberAdapter(getActivity(),MemberList,3);
        listView.setAdapter(listMemberAdapter);
    }

    private void setupListeners(){

        this.activity.itemCancelUsers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel pops only while the title matches the one set in onCreateView; onDetach
                // then reverts the flips because check is still false.
                if (TeamSettingActivity.titleToolBarText.getText().equals("Assign Member")) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });

        this.activity.itemDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells onDetach to keep the toggled flags. The fragment is popped without waiting
                // for the service callback; a failed save is told in a toast.
                check=true;

                // Sends the accumulated list with the subgroup's logo-image id and the group id.
                GroupService.assignSubGroupMemberShipType(assignedMemberList, EvsaRioApplication.getCurrectSubGroupData().getLogoImage().getId(), EvsaRioApplication.getCurrentGroup().getGroupId(), new ServiceListener() {
                    @Override
                    public void error(ServiceError error) {
                        Util.failureToast(error.getMessage());
                    }

                    @Override
                    public void success(Object data) {

                    }
                });
                getActivity().getSupportFragmentManager().popBackStack();

            }
        });

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                checkImage=(CheckBox)view.findViewById(R.id.checkImage);
                memberData=(MemberData)parent.getItemAtPosition(position);
                // The answers below toggle this click's member and checkbox, even when another
                // click comes before they arrive.
                final CheckBox clickedCheck = checkImage;
                final MemberData clickedMember = memberData;

                // Both paths end at the signed-in user's own membership-type node, one under the
                // subgroup and one under the group, not at the clicked member's.
                getSubGroupMemberReferenceMembershipType =  FirebaseHandler.getInstance().getSubGroupMemberRef().child(EvsaRioApplication.getCurrentGroup().getGroupId()).child(EvsaRioApplication.getCurrectSubGroupData().getSubGroupid()).child(EvsaRioApplication.getUser_2().getUserID()).child("membership-type");
                getGroupMemberReferenceMembershipType =  FirebaseHandler.getInstance().getGroupMemberRef().child(EvsaRioApplication.getCurrentGroup().getGroupId()).child(EvsaRioApplication.getUser_2().getUserID()).child("membership-type");
                // Each click reads both types once: the subgroup type first, then the group type,
                // so the check below sees this click's subgroup type.
                getSubGroupMemberReferenceMembershipType.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A user with no type in the subgroup counts as 0.
                        subGroupmemberShipType = dataSnapshot.getValue() == null ? 0 : Integer.parseInt(dataSnapshot.getValue().toString());
                        // Copied to a local so the nested handler uses this read's value even if a
                        // later click overwrites the field.
                        final int subGroupType = subGroupmemberShipType;

                        getGroupMemberReferenceMembershipType.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // A missing group type ends the click with no change.
                                if (dataSnapshot.getValue() != null) {

                                    int memberShip = Integer.parseInt(dataSnapshot.getValue().toString());

                                    // Group type 1 with a clicked member of type 1 does nothing,
                                    // and group type 1 with an admin shows a hint instead of
                                    // flipping. In the last test && binds tighter than ||, so it
                                    // reads (A and B) or C. Examples: group type 0 with subgroup
                                    // type 0 flips; group type 2, or group type 0 with subgroup
                                    // type 2, flips only a clicked member whose type is neither 1
                                    // nor 2 and who is not admin.
                                    if( memberShip == 1 && clickedMember.getMembershipType()==1){
                                    }else if( memberShip == 1 && clickedMember.isAdmin()){
                                        Snackbar.make(getView(), "First Change membership of User to member.", Snackbar.LENGTH_LONG).show();
                                    }else if( (memberShip == 1 || subGroupType != 2) && memberShip != 2
                                            || clickedMember.getMembershipType()!=1 && clickedMember.getMembershipType()!=2 && !clickedMember.isAdmin()){

                                        // Recorded only for a toggle that is made, so onDetach reverts
                                        // and Done saves no member that was left as it was.
                                        memberPosition.add(MemberList.indexOf(clickedMember));
                                        assignedMemberList.add(clickedMember);
                                        // Toggle the member state of the selected user
                                        if(clickedMember.isMember()){
                                            clickedMember.setMember(false);
                                            clickedCheck.setChecked(false);
                                        }else{
                                            clickedMember.setMember(true);
                                            clickedCheck.setChecked(true);
                                        }

                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });

        this.searchBarMember.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke filters the adapter against the full MemberList.
                listMemberAdapter.groupFilter(s,MemberList);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Revert the toggled entries when the selection was not confirmed
        if(check==false && memberPosition.size()!=0){
            // Positions index MemberList. Each recorded toggle is flipped back once, so two
            // toggles of a row cancel out.
            for(int i : memberPosition){
                if(MemberList.get(i).isMember()){
                    MemberList.get(i).setMember(false);
                }else{
                    MemberList.get(i).setMember(true);
                }
            }
        }

        // Hands the toolbar back: the up button is shown, Done and Cancel are hidden, and the
        // title becomes the static subgroup name held by AddTeamSettingFragment.
        activity.showUpButton();
        activity.itemDone.setVisibility(View.GONE);
        activity.itemCancelUsers.setVisibility(View.GONE);
        TeamSettingActivity.titleToolBarText.setText(AddTeamSettingFragment.subgrbname);


    }


    /**
     * Declares no methods.
     */
    public interface OnFragmentInteractionListener {

    }
}
