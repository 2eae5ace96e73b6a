package com.aws.android.fragment;

/**
 * The radar map pane on Kindle devices: the same pane under its own name, which the ad tables and
 * page counts key on.
 */
public class KindleMapsFragment extends MapsFragment {
}
