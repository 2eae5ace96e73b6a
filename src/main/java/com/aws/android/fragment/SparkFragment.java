package com.aws.android.fragment;

/**
 * The lightning pane opened by the spark bar. Its content is not written yet.
 */
public class SparkFragment extends SpriteFragment {
}
