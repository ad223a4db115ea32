package com.brasavel.capsule.ui.slidingmenu.fragment;

import android.support.v4.app.Fragment;

/**
 * The main screen's right-hand menu; the home screens keep a reference to it.
 */
public class SlidingMenuFragmentRight extends Fragment {
}
