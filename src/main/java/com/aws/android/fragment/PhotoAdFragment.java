package com.aws.android.fragment;

import android.support.v4.app.Fragment;

/**
 * A full-page ad between photos. Its content is not written yet.
 */
public class PhotoAdFragment extends Fragment {
}
