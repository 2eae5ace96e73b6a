/*
 * Puts the tabs of a ViewPagerFragment onto an ActionBarSherlock action bar, either as bar tabs
 * or, on smaller landscape screens, as a dropdown list. Each tab carries its fragment class as a
 * tag. Selection events map that class back to a position through ViewPagerFragment.getTabIndex
 * before passing it to the SpriteTabListener. onDestroyView detaches the bar, and after it no
 * other method that uses the bar may be called.
 */
package com.aws.android.fragment;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.aws.android.lib.DeviceInfo;
import com.aws.android.llb.R;

@SuppressWarnings("unchecked")
public class SherlockTabManagerImpl extends TabManager implements ActionBar.TabListener {
    
    private SpriteTabListener tabListener;
    private ActionBar.OnNavigationListener navListener;
    private ActionBar actionBar;
    private Context context;
    
    public SherlockTabManagerImpl(
            final Context context,
            final ActionBar actionBar,
            final SpriteTabListener tabListener,
            final ActionBar.OnNavigationListener navListener) {
        this.context = context;
        this.actionBar = actionBar;
        this.tabListener = tabListener;
        this.navListener = navListener;
    }
    
    @Override
    public void addTab(ViewPagerFragment.TabInfo tabInfo, ViewPagerFragment viewPagerFragment) {
        // The class object serves as the tag, so the selection handlers find the tab position
        // without keeping an index of their own.
        final ActionBar.Tab tab = actionBar.newTab()
            .setText(tabInfo.descResourceId)
            .setTag(tabInfo.classObj)
            .setTabListener(this);
        actionBar.addTab(tab);
    }

    @Override
    public void setNavigationMode(boolean anchored) {
        // Anchored: tabs in portrait or on large and extra-large screens, a dropdown list
        // otherwise. Not anchored: standard navigation.
        if (anchored) {
            if (DeviceInfo.isPortrait(context) || DeviceInfo.isLarge(context) || DeviceInfo.isXLarge(context)) {
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            } else {
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
                DropdownAdapter list = new DropdownAdapter(context, R.layout.sherlock_spinner_item);
                list.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
                // List selections go to navListener, not to this class's tab callbacks.
                actionBar.setListNavigationCallbacks(list, navListener);    
            }
        } else {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }
    }

    @Override
    public void setSelectedNavItem(int selectedPos) {
        actionBar.setSelectedNavigationItem(selectedPos);
    }

    @Override
    public int getSelectedNavigationIndex() {
        return actionBar.getSelectedNavigationIndex();
    }

    @Override
    public void onDestroyView() {
        // Clears the callbacks and tabs, then drops the bar; any later call that uses actionBar
        // would throw a NullPointerException.
        actionBar.setListNavigationCallbacks(null, null);
        actionBar.removeAllTabs();
        actionBar = null;
    }

    // TabListener
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        final int pos = ViewPagerFragment.getTabIndex((Class) tab.getTag());
        tabListener.onTabSelected(pos);
    }

    /**
     * Reselecting a tab does nothing.
     */
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        final int pos = ViewPagerFragment.getTabIndex((Class) tab.getTag());
        tabListener.onTabUnselected(pos);
    }
    
    /**
     * Adds no items of its own: its count and labels come straight from
     * ViewPagerFragment.tabArray, so the dropdown mirrors that array.
     */
    private class DropdownAdapter extends ArrayAdapter<CharSequence> {

        private Context context;

        public DropdownAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            this.context = context;
        }

        @Override
        public CharSequence getItem(int position) {
            return context.getString(ViewPagerFragment.tabArray[position].descResourceId);
        }
        
        @Override
        public int getCount() {
            return ViewPagerFragment.tabArray.length;
        }
    }
}
