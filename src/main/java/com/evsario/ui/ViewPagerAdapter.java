/*
 * Supplies pages to a view pager: user activity list, chat selection, report selection and quiz,
 * with titles from the array given to the constructor and a page count fixed at construction.
 */
package com.evsario.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evsario.ui.fragments.QuizFragment;
import com.evsario.ui.fragments.UserChatSelectionFragment;
import com.evsario.ui.fragments.UserReportSelectionFragment;
import com.evsario.ui.fragments.UsersActivityListFragment;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    CharSequence titles[];
    int tabCount;

    public ViewPagerAdapter(FragmentManager fm, CharSequence mtitles[], int mNumbOfTabsumb) {
        super(fm);
        this.titles = mtitles;
        this.tabCount = mNumbOfTabsumb;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0, 1 and 2 have their own fragments, and every other position gets a new
        // QuizFragment, so a count above 4 repeats the quiz page.
        if (position == 0) {
            return new UsersActivityListFragment();
        } else if (position == 1) {
            return new UserChatSelectionFragment();
        } else if (position == 2) {
            return new UserReportSelectionFragment();
        } else {
            return new QuizFragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes titles directly, so the array needs at least tabCount entries.
        return titles[position];
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
