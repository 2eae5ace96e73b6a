package com.aws.android.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Shows the panes in the main activity's content area. A tab pane selects its tab in the
 * ViewPagerFragment (created when another pane is showing); any other pane replaces the content.
 * The listener hears of every pane that comes into view.
 */
public class HostFragmentManager {

    public interface PaneListener {
        void onPaneShown(Class<?> pane);
    }

    private final FragmentActivity activity;
    private final int containerId;
    private final PaneListener listener;
    private Class<?> currentPane;

    public HostFragmentManager(FragmentActivity activity, int containerId, PaneListener listener) {
        this.activity = activity;
        this.containerId = containerId;
        this.listener = listener;
    }

    public void showFragment(Class<?> pane) {
        int tab = ViewPagerFragment.getTabIndex(pane);
        Object host = getHostFragment();
        if (tab >= 0 && host instanceof ViewPagerFragment) {
            ((ViewPagerFragment) host).selectTab(tab);
            return;
        }
        Fragment fragment = tab >= 0 ? ViewPagerFragment.newInstance(tab) : Fragment.instantiate(activity, pane.getName());
        // may come from a broadcast while the activity is stopped; executed now so that the
        // host is known to the next call
        FragmentManager fm = activity.getSupportFragmentManager();
        fm.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
        fm.executePendingTransactions();
        if (tab < 0)
            paneShown(pane);
    }

    /**
     * The fragment in the content area: the ViewPagerFragment while the tabs show, null before
     * the first pane.
     */
    public Object getHostFragment() {
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    public Class<?> getCurrentPane() {
        return currentPane;
    }

    void paneShown(Class<?> pane) {
        if (pane.equals(currentPane))
            return;
        currentPane = pane;
        listener.onPaneShown(pane);
    }
}
