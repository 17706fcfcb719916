/*
 * Hosts a two-page pager of channel and direct message tabs, plus a popup menu whose handled item
 * opens a dialog for creating a public channel. onCreateView wires the TabLayout to the ViewPager
 * and builds the menu once. The dialog checks the name and ID, asks ChatService whether the ID is
 * free, and creates the channel only on a positive answer. The host activity is kept as an
 * optional listener.
 */
package com.evsario.ui.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.models.SubGroup;
import com.evsario.services.group.ChatService;
import com.evsario.services.listeners.ServiceError;
import com.evsario.services.listeners.ServiceListener;

/**
 * Panel with the channel and direct message tabs and a menu to create public channels.
 */
public class ChatChannelSelectionPanelFragment extends Fragment {
    private static final String TAG = "ChatChannelSelectionPanelFragment";

    /**
     * The bounds are inclusive: a name of 4 to 100 characters passes, so "abcd" is accepted while
     * "abc" or a 101-character name is rejected.
     */
    private static final int CHANNEL_NAME_MAX_LENGTH = 100;
    private static final int CHANNEL_NAME_MIN_LENGTH = 4;
    /**
     * Set only when the activity implements the interface; null otherwise and after detach.
     */
    private OnFragmentInteractionListener mListener;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    ImageButton popUpBtn;
    private PopupMenu popupMenu;

    public ChatChannelSelectionPanelFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_channel_selection_panel_fragment, container, false);
        tabLayout = (TabLayout)view.findViewById(R.id.channel_tabs);
        viewPager = (ViewPager)view.findViewById(R.id.channel_pager);
        // Two pages, matching the two positions that the adapter builds and titles.
        ChatChannelPanelPagerAdapter mChatChannelPanelPagerAdapter = new ChatChannelPanelPagerAdapter(getChildFragmentManager(),2);
        viewPager.setAdapter(mChatChannelPanelPagerAdapter);
        // The tabs take their titles from getPageTitle; the listener below keeps the pager on the
        // tapped tab's index.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        popUpBtn = (ImageButton) view.findViewById(R.id.popUpButtonPanel);
        // The menu is built once per view and anchored to the button; each tap only shows it
        // again.
        popupMenu = new PopupMenu(getActivity(),popUpBtn);
        popupMenu.getMenuInflater().inflate(R.menu.channel_panel, popupMenu.getMenu());
        popUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.show();
            }
        });

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Any other menu item does nothing.
                if (item.getItemId() == R.id.create_public_channel){
                    createPublicChannelDialog();
                }

                return false;
            }
        });
        return view;
    }

    private void createPublicChannelDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog is created before its view is set, so the button handlers can capture it and
        // dismiss it.
        final AlertDialog createChannelDialog = builder.create();
        View view = getActivity().getLayoutInflater().inflate(R.layout.create_channel_dialog,null,false);
        createChannelDialog.setView(view);

        Button mDialogCancel = (Button)view.findViewById(R.id.cancel_channel);
        Button mDialogCreate = (Button)view.findViewById(R.id.create_channel);
        final EditText channel_editText = (EditText)view.findViewById(R.id.channel_editText);

        final EditText channeIdETxt = (EditText) view.findViewById(R.id.channel_ID_editText);
        channel_editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    return;
                }else{
                    ((EditText)v).getText().length();
                }

            }
        });

        mDialogCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * Validate inputs, then create the channel if its ID is free.
                 * */
                String channelName = channel_editText.getText().toString();
                String channelID = channeIdETxt.getText().toString();

                // Without a current subgroup the tap is ignored and the dialog stays open.
                SubGroup subGroup = EvsaRioApplication.getCurrectSubGroupData();
                if(subGroup == null) return;

                // The checks run in order: an empty name or ID first, then the name length. Each
                // failure shows a toast and keeps the dialog open with the typed text.
                if (TextUtils.isEmpty(channelName) || TextUtils.isEmpty(channelID)){
                    Toast.makeText(getActivity(), "Insert all fields", Toast.LENGTH_SHORT).show();
                    return;
                }else if(channelName.length() < CHANNEL_NAME_MIN_LENGTH || channelName.length() > CHANNEL_NAME_MAX_LENGTH ) {
                    Toast.makeText(getActivity(), "Channel name should be atleast 4 charachter long ", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(!TextUtils.isEmpty(channelName)|| !TextUtils.isEmpty(channelID)) {
                    // The availability check is asynchronous. Only a true result creates the
                    // channel and closes the dialog, so a taken ID or a failed check leaves the
                    // dialog open for another try.
                    ChatService.checkChannelAvailableID(subGroup.getGroupid(), subGroup.getSubGroupid(),
                            channeIdETxt.getText().toString(), new ServiceListener<Boolean>() {
                                @Override
                                public void success(Boolean object) {
                                    if(!object){
                                        Toast.makeText(getActivity(), "this Id is already taken", Toast.LENGTH_SHORT).show();
                                    }else{
                                        ChatService.createChannel(subGroup.getGroupid(), subGroup.getLogoImage().getId(), channelID, channelName, null);
                                        createChannelDialog.dismiss();
                                    }
                                }

                                @Override
                                public void error(ServiceError error) {
                                    Toast.makeText(getActivity(), "Could not check the channel ID, please try again", Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            }
        });

        // Cancel only dismisses; nothing is sent.
        mDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createChannelDialog.dismiss();
            }
        });

        createChannelDialog.show();
    }




    /**
     * Forwards a URI to the host when one is attached; with no listener the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Unlike the channel list tab, this accepts a host that does not implement the interface;
        // that host simply gets no callbacks.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

public interface OnFragmentInteractionListener {
    public void onFragmentInteraction(Uri uri);
}

/**
 * A non-static inner class. As a FragmentStatePagerAdapter it calls getItem whenever a page has to
 * be created or recreated, and it may destroy off-screen pages while keeping their saved state.
 */
public class ChatChannelPanelPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Page count as passed in; it is 2 here, matching the two cases in getItem and getPageTitle.
     */
    int mNumOfTabs;

    public ChatChannelPanelPagerAdapter(FragmentManager fm, int mNumOfTabs) {
        super(fm);
        this.mNumOfTabs = mNumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new ChatChannelSelectListTab();
            case 1:
                return new ChatDirectMessagesTab();
        }
        return null;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow getItem's order: 0 is channels, 1 is direct messages.
        switch (position) {
            case 0:
                return "Channels";
            case 1:
                return "Direct Messages";
        }
        return null;
    }
}
}
