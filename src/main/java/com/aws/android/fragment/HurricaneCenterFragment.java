package com.aws.android.fragment;

/**
 * The hurricane center pane of large screens. Its content is not written yet.
 */
public class HurricaneCenterFragment extends SpriteFragment {
}
