/*
 * Supplies the fragments of a tabbed pager: getItem maps positions 0 to 3 to four fragment types
 * and builds a new instance on each call. FragmentStatePagerAdapter keeps and restores their state
 * as pages are created and removed.
 */
package com.evsario.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evsario.ui.fragments.TabFragment1;
import com.evsario.ui.fragments.TabFragment3;
import com.evsario.ui.fragments.TabFragmentPolicies;
import com.evsario.ui.fragments.TabFragment_Teams;

public class
PagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;
    public PagerAdapter(FragmentManager fragmentManager, int NumOfTabs){
        super(fragmentManager);
        this.mNumOfTabs = NumOfTabs;

    }

    @Override
    public Fragment getItem(int position) {

        // Any position outside 0 to 3 returns null, so the tab count given to the constructor
        // should not exceed four.
        switch (position){
            case 0:
                TabFragment1 tab1= new TabFragment1();


                return  tab1;
            case 1:
                TabFragment3 tab3= new TabFragment3();

                return tab3;
            case 2:
                TabFragmentPolicies tab4 = new TabFragmentPolicies();
                return tab4;
            case 3:
                    TabFragment_Teams teams = new TabFragment_Teams();
                return teams;

            default:
                return null;
        }

    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
