package com.evsario.ui.fragments;

import android.support.v4.app.Fragment;

/**
 * Second page of ui.PagerAdapter (between the group information and the policies pages). Nothing
 * in the code tells what it showed, so it has no view.
 */
public class TabFragment3 extends Fragment {

    public TabFragment3() {
    }
}
