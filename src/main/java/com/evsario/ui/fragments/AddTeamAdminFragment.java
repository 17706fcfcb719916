/*
 * Lets the signed-in user promote members of the current subgroup to admin or demote admins back
 * to member, changing MemberData flags in place. onCreate keeps the entries from the passed list
 * that are member, admin or of membership type 1, and the list view shows that kept list. Each row
 * click reads the user's own subgroup and group membership types from Firebase. When the group
 * type allows it, the click flips the row's admin and member flags, asking first before demoting
 * an admin unless the dialog's box was ticked on an earlier Yes. Flipped positions go into
 * memberPosition, and onDetach flips them back unless Done has set check; Done sends the list to
 * GroupService and leaves at once.
 */
package com.evsario.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.models.MemberData;
import com.evsario.services.group.GroupService;
import com.evsario.services.listeners.ServiceError;
import com.evsario.services.listeners.ServiceListener;
import com.evsario.ui.ListMemberAdapter;
import com.evsario.ui.activities.TeamSettingActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class AddTeamAdminFragment extends Fragment {
    /**
     * Only ARG_PARAM1 is written and read in this class; it is the Bundle key of the serialized
     * member list.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private TeamSettingActivity activity;
    /**
     * The full list as received in the arguments; it is only used to build assignedAdminList.
     */
    private ArrayList<MemberData> AdminList = new ArrayList<>();
    /**
     * The rows shown, searched and sent by Done; its entries are added by reference from
     * AdminList, so flips change them in place.
     */
    private ArrayList<MemberData> assignedAdminList = new ArrayList<>();
    /**
     * Indexes into assignedAdminList, one per flip, so a row flipped twice appears twice; onDetach
     * and the Done error handler flip back each entry.
     */
    private ArrayList<Integer> memberPosition = new ArrayList<>();
    private ArrayList<Bitmap> img = new ArrayList<>();
    /**
     * Set by Done; while it is false, onDetach reverts the recorded flips.
     */
    private Boolean check=false;
    private CheckBox checkImage;

    private ListMemberAdapter listMemberAdapter;
    private EditText searchBarAdmin;
    private ListView listView;
    public MemberData memberData;
    private View convertView;
    /**
     * The user's subgroup membership type from the last read; it starts at 0 and keeps its old
     * value when a read finds nothing.
     */
    int subGroupmemberShipType;
    /**
     * After Yes is pressed with the dialog's box ticked, later clicks on admins demote without
     * asking; Yes with the box clear sets it back to false.
     */
    private boolean demote_flag;
    private DatabaseReference getSubGroupMemberReferenceMembershipType,getGroupMemberReferenceMembershipType;
    private OnFragmentInteractionListener mListener;

    public AddTeamAdminFragment() {
        // Required empty public constructor
    }

    /**
     * onCreate reads the list back from the arguments, so the fragment must be built here for it
     * to find one.
     */
    public static AddTeamAdminFragment newInstance(ArrayList<MemberData> AdminList) {
        AddTeamAdminFragment fragment = new AddTeamAdminFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, AdminList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            AdminList = (ArrayList<MemberData>) getArguments().getSerializable(ARG_PARAM1);
            for(MemberData memberData : AdminList){
                // Example: an entry of type 0 that is neither member nor admin is left out; an
                // entry of type 1 is kept whatever its flags.
                if(memberData.isMember() || memberData.isAdmin() || memberData.getMembershipType()==1){
                    assignedAdminList.add(memberData);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        convertView = inflater.inflate(R.layout.fragment_add_team_admin, container, false);
        // The Cancel handler compares against this title text, and onDetach later replaces it with
        // the subgroup name.
        TeamSettingActivity.adminMemberCheck=true;
        TeamSettingActivity.titleToolBarText.setText("Assign Admin");

        activity = (TeamSettingActivity) getActivity();

        this.activity.hideUpButton();
        // Done stays hidden until a click actually reaches a flip.
        this.activity.itemDone.setVisibility(View.INVISIBLE);
        this.activity.itemCancelUsers.setVisibility(View.VISIBLE);

        initializeComponents();
        setupListeners();

        return convertView;
    }

    private void initializeComponents(){

        searchBarAdmin = (EditText) convertView.findViewById(R.id.searchBar_admin);
        listView = (ListView) convertView.findViewById(R.id.adminList);

        // The adapter is given assignedAdminList itself, the same list the search filter and Done
        // use.
        listMemberAdapter = new ListMemberAdapter(getActivity(),assignedAdminList,2);
        listView.setAdapter(listMemberAdapter);

    }

    private void setupListeners() {

        // The Cancel and Done items belong to the activity, so this fragment sets their click
        // listeners again each time its view is built.
        this.activity.itemCancelUsers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel pops the back stack only while the title matches the one set in
                // onCreateView; nothing is undone here, because onDetach reverts the flips while
                // check is still false.
                if (TeamSettingActivity.titleToolBarText.getText().equals("Assign Admin")) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });

        this.activity.itemDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check is set before the call returns, so onDetach keeps the flips even if the
                // save fails later; the error handler then flips them back itself.
                check=true;

                // Sends the whole assignedAdminList, not only the flipped rows, with the
                // subgroup's logo-image id and the group id.
                GroupService.assignSubGroupMemberShipType(assignedAdminList, EvsaRioApplication.getCurrectSubGroupData().getLogoImage().getId(), EvsaRioApplication.getCurrentGroup().getGroupId(), new ServiceListener() {
                    @Override
                    public void error(ServiceError error) {
                        // Undo the local toggles that the server did not store.
                        for(int i : memberPosition){
                            // Example: a member promoted by a click has admin true and member
                            // false; this sets admin false and member true.
                            MemberData member = assignedAdminList.get(i);
                            boolean wasAdmin = member.isAdmin();
                            member.setAdmin(!wasAdmin);
                            member.setMember(wasAdmin);
                        }
                        Toast.makeText(activity.getApplicationContext(), "Could not save admin changes", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void success(Object data) {

                    }
                });
                // The fragment pops without waiting for the callback, so the error handler can run
                // after onDetach.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                // memberData and checkImage are fields, so each Firebase callback acts on the row
                // of the most recent click at the time it runs.
                memberData=(MemberData)parent.getItemAtPosition(position);
                checkImage=(CheckBox)view.findViewById(R.id.checkImage);

                // The path ends at the signed-in user's own membership-type node under the group
                // id and subgroup id, not the clicked member's.
                getSubGroupMemberReferenceMembershipType =  FirebaseHandler.getInstance().getSubGroupMemberRef().child(EvsaRioApplication.getCurrentGroup().getGroupId()).child(EvsaRioApplication.getCurrectSubGroupData().getSubGroupid()).child(EvsaRioApplication.getUser_2().getUserID()).child("membership-type");
                // A single-value listener fires once with the current value and is then removed.
                getSubGroupMemberReferenceMembershipType.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // When the node is absent, the field keeps its earlier value.
                        if (dataSnapshot.getValue() != null) subGroupmemberShipType=Integer.parseInt(dataSnapshot.getValue().toString());
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                // This read starts right after the subgroup read without waiting for it, so its
                // handler sees whatever subGroupmemberShipType holds when it runs.
                getGroupMemberReferenceMembershipType =  FirebaseHandler.getInstance().getGroupMemberRef().child(EvsaRioApplication.getCurrentGroup().getGroupId()).child(EvsaRioApplication.getUser_2().getUserID()).child("membership-type");
                getGroupMemberReferenceMembershipType.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {

                            int memberShip = Integer.parseInt(dataSnapshot.getValue().toString());

                            // Only group type 1 leads to a change: type 2 matches this empty
                            // branch, and any other type, even with subgroup type 2, fails both
                            // inner checks because they need type 1. A clicked member of type 1 is
                            // also left alone.
                            if( memberShip == 2){
                            }else if( memberShip == 1 || subGroupmemberShipType == 2){
                                if( memberShip == 1 && memberData.getMembershipType()==1){
                                }else if(memberShip==1 && memberData.getMembershipType()!=1){

                                    Log.v("DEMOTE FLAG VALUE",String.valueOf(demote_flag));

                                    // Done becomes visible on the first click that gets this far,
                                    // even if the dialog is then answered No.
                                    activity.itemDone.setVisibility(View.VISIBLE);
                                    // An admin needing confirmation is recorded only when Yes is
                                    // picked, so onDetach leaves the row alone after No.
                                    if(!(demote_flag==false && memberData.isAdmin())) memberPosition.add(position);

                                    // memberShip is already 1 here, so the dialog depends only on
                                    // demote_flag being false and the row being an admin.
                                    if(memberShip == 1 && demote_flag==false && memberData.isAdmin()){
                                        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

                                        LayoutInflater inflater = (LayoutInflater) getActivity()
                                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        View dialogView = inflater.inflate(R.layout.demote_user_alertview, null);
                                        // This box decides demote_flag when Yes is pressed.
                                        final CheckBox checkBox=(CheckBox)dialogView.findViewById(R.id.demote_check);
                                        Button yesButton=(Button)dialogView.findViewById(R.id.demote_yes);
                                        Button noButton=(Button)dialogView.findViewById(R.id.demote_no);
                                        final AlertDialog dialog = dialogBuilder.create();
                                        yesButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if(checkBox.isChecked()){
                                                    demote_flag=true;
                                                }else{
                                                    demote_flag=false;
                                                }
                                                memberData.setAdmin(false);
                                                memberData.setMember(true);
                                                // checkImage is the checkbox of the latest clicked
                                                // row.
                                                checkImage.setChecked(false);
                                                memberPosition.add(position);
                                                dialog.dismiss();
                                            }
                                        });

                                        noButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // No leaves the flags unchanged, although the row
                                                // was already appended.
                                                dialog.dismiss();
                                            }
                                        });

                                        dialog.setView(dialogView);
                                        dialog.show();
                                    }else if(demote_flag){
                                        Log.v("CONDITION2","CONDITION2");
                                        if(memberData.isAdmin()){
                                            Log.v("CONDITION3","CONDITION3");
                                            memberData.setAdmin(false);
                                            memberData.setMember(true);
                                            checkImage.setChecked(false);
                                        }else{
                                            Log.v("CONDITION4","CONDITION4");
                                            memberData.setAdmin(true);
                                            checkImage.setChecked(true);
                                            if(memberData.isMember()){
                                                Log.v("CONDITION5","CONDITION5");
                                                memberData.setMember(false);
                                            }
                                        }
                                    }else {
                                        // Reached for a non-admin while demote_flag is false,
                                        // because promotion needs no confirmation. Example: admin
                                        // false and member true become admin true and member
                                        // false.
                                        Log.v("CONDITION6","CONDITION6");
                                        memberData.setAdmin(true);
                                        checkImage.setChecked(true);
                                        if(memberData.isMember()){
                                            Log.v("CONDITION7","CONDITION7");
                                            memberData.setMember(false);
                                        }
                                    }
                                    // show() does not block, so this runs before the dialog is
                                    // answered. Each row enters the list that Done sends once.
                                    if (!assignedAdminList.contains(memberData)) assignedAdminList.add(memberData);
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            }
        });

        this.searchBarAdmin.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                listMemberAdapter.groupFilter(s,assignedAdminList);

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
            // Example: clicking a member at position 2 promotes it and records 2; leaving by
            // Cancel finds it admin here and sets it back to member.
            for(int i : memberPosition){
                if(assignedAdminList.get(i).isAdmin()){
                    assignedAdminList.get(i).setAdmin(false);
                    assignedAdminList.get(i).setMember(true);
                }else{
                    assignedAdminList.get(i).setAdmin(true);
                    assignedAdminList.get(i).setMember(false);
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
