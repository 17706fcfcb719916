/*
 * Declares an empty fragment that adds nothing to the base Fragment class.
 */
package com.evsario.ui.fragments;

import android.support.v4.app.Fragment;

public class TabFragment4 extends Fragment {

}
