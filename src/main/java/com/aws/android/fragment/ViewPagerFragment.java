package com.aws.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.aws.android.Typhoon;
import com.aws.android.llb.R;

/**
 * The tab host: a ViewPager of the tab panes with their tabs in the action bar. Swiping, a tab
 * and the drop-down list all select the same page, and each page shown is told to the main
 * activity's HostFragmentManager.
 */
public class ViewPagerFragment extends SpriteFragment
        implements SpriteTabListener, ActionBar.OnNavigationListener, ViewPager.OnPageChangeListener {

    public static class TabInfo {
        /** String resource of the tab's label. */
        public final int descResourceId;
        public final Class<?> classObj;

        public TabInfo(int descResourceId, Class<?> classObj) {
            this.descResourceId = descResourceId;
            this.classObj = classObj;
        }
    }

    public static final TabInfo[] tabArray = {
            new TabInfo(R.string.menu_now, NowFragment.class),
            new TabInfo(R.string.menu_forecast, ForecastFragment.class),
            new TabInfo(R.string.menu_details, DetailsFragment.class)
    };

    private static final String ARG_TAB = "tab";

    private ViewPager pager;
    private TabManager tabManager;
    private int pendingTab = -1;

    /**
     * The position of the pane in tabArray, or -1 if it is no tab.
     */
    public static int getTabIndex(Class<?> pane) {
        for (int i = 0; i < tabArray.length; i++) {
            if (tabArray[i].classObj.equals(pane))
                return i;
        }
        return -1;
    }

    public static ViewPagerFragment newInstance(int tab) {
        ViewPagerFragment f = new ViewPagerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TAB, tab);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewPager viewPager = new ViewPager(inflater.getContext());
        // the pages are added to the view with this id
        viewPager.setId(R.id.pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return Fragment.instantiate(getActivity(), tabArray[position].classObj.getName());
            }

            @Override
            public int getCount() {
                return tabArray.length;
            }
        });
        viewPager.setOnPageChangeListener(this);

        // the tab selected while the tabs are added is not shown: pager is still null
        tabManager = new SherlockTabManagerImpl(getActivity(), getSherlockActivity().getSupportActionBar(), this, this);
        for (TabInfo tabInfo : tabArray) {
            tabManager.addTab(tabInfo, this);
        }
        tabManager.setNavigationMode(true);

        pager = viewPager;
        int tab = pendingTab >= 0 ? pendingTab : savedInstanceState != null ? savedInstanceState.getInt(ARG_TAB)
                : getArguments() != null ? getArguments().getInt(ARG_TAB) : 0;
        pendingTab = -1;
        selectTab(tab);
        return pager;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pager != null)
            outState.putInt(ARG_TAB, pager.getCurrentItem());
    }

    @Override
    public void onDestroyView() {
        tabManager.setNavigationMode(false);
        tabManager.onDestroyView();
        tabManager = null;
        pager = null;
        super.onDestroyView();
    }

    /**
     * Selects the tab, which shows its page; before the view exists, the tab it will open on.
     */
    public void selectTab(int position) {
        if (tabManager == null)
            pendingTab = position;
        else if (tabManager.getSelectedNavigationIndex() != position)
            tabManager.setSelectedNavItem(position);
        else
            onTabSelected(position);
    }

    @Override
    public void onTabSelected(int position) {
        if (pager == null || position < 0)
            return;
        if (pager.getCurrentItem() != position)
            pager.setCurrentItem(position, false);
        ((Typhoon) getActivity()).getHostFragManager().paneShown(tabArray[position].classObj);
    }

    @Override
    public void onTabUnselected(int position) {
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        onTabSelected(itemPosition);
        return true;
    }

    @Override
    public void onPageSelected(int position) {
        if (tabManager != null && tabManager.getSelectedNavigationIndex() != position)
            tabManager.setSelectedNavItem(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
