package com.aws.android.fragment;

/**
 * The radar map pane of devices without Google Maps. Its content is not written yet.
 */
public class KindleMapsFragment extends SpriteFragment {
}
