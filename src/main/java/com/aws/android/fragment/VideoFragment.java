package com.aws.android.fragment;

/**
 * The video pane. Its content is not written yet.
 */
public class VideoFragment extends SpriteFragment {
}
