package com.aws.android.fragment;

/**
 * Shows the tabs of a ViewPagerFragment in the action bar.
 */
public abstract class TabManager {

    public abstract void addTab(ViewPagerFragment.TabInfo tabInfo, ViewPagerFragment viewPagerFragment);

    /**
     * anchored true shows the tabs, false takes them off the bar.
     */
    public abstract void setNavigationMode(boolean anchored);

    public abstract void setSelectedNavItem(int position);

    public abstract int getSelectedNavigationIndex();

    public abstract void onDestroyView();
}
