package com.aws.android.fragment;

/**
 * The hourly forecast pane. Its content is not written yet.
 */
public class HourlyFragment extends TabFragment {
}
