/*
 * Shows the current group's name, phone, address, time zone and description in EditTexts that
 * start read-only, with edit, save and cancel controls owned by the hosting GroupInfoActivity.
 * onCreateView fills the fields, casts the host to GroupInfoActivity, then wires the three click
 * handlers onto that activity's TextViews. Edit enables the fields, shows only save and cancel,
 * and turns off the action bar's home/up button. Cancel reloads the group values and disables the
 * fields, which discards edits, then shows only edit and turns home/up back on. Save shows a
 * toast.
 */
package com.evsario.ui.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.models.Group;
import com.evsario.ui.activities.GroupInfoActivity;

public class GeneralInformationFragment extends Fragment {

    private View rootView;
    private InputMethodManager imm;

    /**
     *
     * general information views
     */
    EditText
            nameEditText,
            phoneEditText,
            addressEditText,
            timeZoneEditText,
            descriptionEditText;

    GroupInfoActivity activity;
    /**
     * Taken from getCurrentGroup when the view is created; initViews queries getCurrentGroup again
     * rather than reading this field.
     */
    Group group;
    /**
     * Copies of the current group's values, refreshed each time initViews runs with a non-null
     * group.
     */
    String
            groupName,
            groupAddress,
            groupPhone,
            groupDescription,
            groupTimeZone,
            groupurl;

    String domainString="";

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_general_information, container, false);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);


        group = EvsaRioApplication.getCurrentGroup();

        // Must run after rootView is inflated, because it looks up the five EditTexts inside it.
        initViews();
        // Must be assigned before the three wiring calls, which dereference the activity's
        // TextViews; a host of any other class throws ClassCastException here.
        activity = ((GroupInfoActivity) getActivity());
        editClicked();
        saveClicked();
        cancelClicked();

        return rootView;
    }

    private void cancelClicked() {
        activity.cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initViews already looks up and disables the fields and reloads the group text,
                // so the displayed values return to the stored ones; the lookups and setEnabled
                // calls below repeat that work.
                initViews();
                nameEditText = (EditText) rootView.findViewById(R.id.name);
                phoneEditText = (EditText) rootView.findViewById(R.id.phone);
                addressEditText = (EditText) rootView.findViewById(R.id.address);
                timeZoneEditText = (EditText) rootView.findViewById(R.id.timezone);
                descriptionEditText = (EditText) rootView.findViewById(R.id.description);
                nameEditText.setEnabled(false);
                phoneEditText.setEnabled(false);
                addressEditText.setEnabled(false);
                timeZoneEditText.setEnabled(false);
                descriptionEditText.setEnabled(false);
                // Returns the controls to view mode, with only edit visible.
                activity.cancelTextView.setVisibility(View.GONE);
                activity.saveTextView.setVisibility(View.GONE);
                activity.editTextView.setVisibility(View.VISIBLE);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        });
    }

    private void saveClicked() {
        activity.saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the GroupInfoActivity as the toast's context.
                Toast.makeText(activity, "Saved Successfully", Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void editClicked() {
        /**
         * EDIT SHUD BE HIDE
         * CANCEL AND SAVE SHUD VISIBLE
         */
        activity.editTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same five views are looked up from rootView on every click before being
                // enabled.
                nameEditText = (EditText) rootView.findViewById(R.id.name);
                phoneEditText = (EditText) rootView.findViewById(R.id.phone);
                addressEditText = (EditText) rootView.findViewById(R.id.address);
                timeZoneEditText = (EditText) rootView.findViewById(R.id.timezone);
                descriptionEditText = (EditText) rootView.findViewById(R.id.description);

                nameEditText.setEnabled(true);
                phoneEditText.setEnabled(true);
                addressEditText.setEnabled(true);
                timeZoneEditText.setEnabled(true);
                descriptionEditText.setEnabled(true);


                // Edit mode hides edit and shows cancel and save, the reverse of what cancel does.
                activity.editTextView.setVisibility(View.GONE);
                activity.cancelTextView.setVisibility(View.VISIBLE);
                activity.saveTextView.setVisibility(View.VISIBLE);
                /**
                 * WHILE VIEWS ARE ENABLED FOR EDITING THE BACK BUTTON SHUD HIDE
                 */
                ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
        });
    }

    /**
     * Always looks up and disables all five fields. Only when a current group exists does it copy
     * the group's title, location, phone, description, time zone and id and show the first five;
     * with no group the fields keep their current text.
     */
    private void initViews() {

        nameEditText = (EditText) rootView.findViewById(R.id.name);
        phoneEditText = (EditText) rootView.findViewById(R.id.phone);
        addressEditText = (EditText) rootView.findViewById(R.id.address);
        timeZoneEditText = (EditText) rootView.findViewById(R.id.timezone);
        descriptionEditText = (EditText) rootView.findViewById(R.id.description);

        nameEditText.setEnabled(false);
        phoneEditText.setEnabled(false);
        addressEditText.setEnabled(false);
        timeZoneEditText.setEnabled(false);
        descriptionEditText.setEnabled(false);

        // Each getter below calls getCurrentGroup again rather than reusing one result.
        if (EvsaRioApplication.getCurrentGroup() != null) {

            groupName = EvsaRioApplication.getCurrentGroup().getTitle();
            groupAddress = EvsaRioApplication.getCurrentGroup().getPhysicalLocation();
            groupPhone = EvsaRioApplication.getCurrentGroup().getPhone();
            groupDescription = EvsaRioApplication.getCurrentGroup().getDesc();
            groupTimeZone = EvsaRioApplication.getCurrentGroup().getTimeZone();
            groupurl = EvsaRioApplication.getCurrentGroup().getGroupId();

            nameEditText.setText(groupName);
            addressEditText.setText(groupAddress);
            phoneEditText.setText(groupPhone);
            timeZoneEditText.setText(groupTimeZone);
            descriptionEditText.setText(groupDescription);
        }

    }


}
