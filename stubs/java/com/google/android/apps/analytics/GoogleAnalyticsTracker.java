/*
 * Stand-in for the GoogleAnalyticsTracker of the Google Analytics v1 Android SDK (an analytics
 * service, not to be had here). It sends nothing: it keeps in memory the pages it is given, so
 * that a test can read them.
 */
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

    private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

    public final List<String> pageViews = new ArrayList<String>();

    public static GoogleAnalyticsTracker getInstance() {
        return instance;
    }

    public void startNewSession(String accountId, int dispatchPeriod, Context context) {
    }

    public void stopSession() {
    }

    public void setCustomVar(int index, String name, String value, int scope) {
    }

    public void setCustomVar(int index, String name, String value) {
    }

    public void setProductVersion(String product, String version) {
    }

    public void setSampleRate(int rate) {
    }

    public void dispatch() {
    }

    public void trackPageView(String page) {
        pageViews.add(page);
    }

    public void trackEvent(String category, String action, String label, int value) {
    }
}
