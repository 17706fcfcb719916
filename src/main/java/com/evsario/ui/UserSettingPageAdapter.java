/*
 * Supplies the user-setting tabs to a view pager: all members, group requests and blocked users.
 * Because it is a FragmentStatePagerAdapter, a fresh fragment is created whenever the pager asks
 * for a page.
 */
package com.evsario.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evsario.ui.fragments.AllMemberFragment;
import com.evsario.ui.fragments.BlockUserFragment;
import com.evsario.ui.fragments.GroupRequestFragment;

public class UserSettingPageAdapter extends FragmentStatePagerAdapter {

    int mNumOfTabs;

    public UserSettingPageAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;

    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 2 map to the three tabs, and any other position returns null, so the tab
        // count passed in should be 3 or less.
        switch (position) {
            case 0:
                AllMemberFragment allMemberFragment = new AllMemberFragment();
                return allMemberFragment;
            case 1:
                GroupRequestFragment groupRequestFragment = new GroupRequestFragment();
                return groupRequestFragment;
            case 2:
                BlockUserFragment blockUserFragment = new BlockUserFragment();
                return blockUserFragment;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
