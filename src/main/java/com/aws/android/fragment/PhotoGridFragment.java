package com.aws.android.fragment;

/**
 * The photo thumbnails pane of tablets. Its content is not written yet.
 */
public class PhotoGridFragment extends SpriteFragment {
}
