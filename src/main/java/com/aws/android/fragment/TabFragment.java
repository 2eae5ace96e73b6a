package com.aws.android.fragment;

/**
 * A pane that lives in a tab of the ViewPagerFragment.
 */
public class TabFragment extends SpriteFragment {
}
