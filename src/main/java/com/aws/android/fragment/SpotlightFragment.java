package com.aws.android.fragment;

/**
 * The spotlight pane of large screens. Its content is not written yet.
 */
public class SpotlightFragment extends SpriteFragment {
}
