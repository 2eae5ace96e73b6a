package com.aws.android.fragment;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Base of every pane that the main activity shows in its content area.
 */
public class SpriteFragment extends SherlockFragment {
}
