package com.aws.android.fragment;

/**
 * The radar map pane. Its content is not written yet.
 */
public class MapsFragment extends SpriteFragment {
}
