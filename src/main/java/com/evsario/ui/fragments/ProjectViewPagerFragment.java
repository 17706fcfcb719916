/*
 * Builds a three-tab project screen from a ViewPager and a TabLayout. The pages come from a nested
 * adapter, and the TabLayout takes its tab labels from that same adapter. TITLES sets both the
 * page count and the labels, and getItem maps each position to its page fragment.
 */
package com.evsario.ui.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsario.R;

/**
 * Project screen shown after a project is created (HomeActivity.ChangeChatTabListener): tabs for
 * the current projects, my tasks and the closed tasks.
 */
public class ProjectViewPagerFragment extends Fragment {

    private static final String[] TITLES = {"Projects", "My Tasks", "Closed"};

    public ProjectViewPagerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_project_view_pager, container, false);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.project_pager);
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        viewPager.setAdapter(new ProjectPagerAdapter(getChildFragmentManager()));
        ((TabLayout) view.findViewById(R.id.project_tabs)).setupWithViewPager(viewPager);
        return view;
    }

    /**
     * A state pager adapter may destroy off-screen page fragments while keeping their saved state,
     * then asks getItem for a fresh one when the page comes back.
     */
    private static class ProjectPagerAdapter extends FragmentStatePagerAdapter {

        ProjectPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new CurrentProjectsTab();
                case 1:
                    return new MyTasksTab();
                // Any position from 2 up lands here; with three titles that is only the Closed
                // page.
                default:
                    return new ClosedTasks();
            }
        }

        @Override
        public int getCount() {
            // Adding a title adds a page, so getItem needs a matching case for it.
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }
}
