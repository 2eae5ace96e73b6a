package com.aws.android.fragment;

/**
 * Told by a TabManager when the user picks a tab; positions index ViewPagerFragment.tabArray.
 */
public interface SpriteTabListener {
    void onTabSelected(int position);

    void onTabUnselected(int position);
}
