package com.aws.android.fragment.photos;

import com.aws.android.fragment.SpriteFragment;

/**
 * The photo albums pane. Its content is not written yet.
 */
public class PhotoAlbumsFragment extends SpriteFragment {
}
