package com.aws.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.aws.android.lib.data.photos.Photo;

/**
 * One photo of the photo pager. Only its arguments are kept yet; the page is not written.
 */
public class PhotoPageFragment extends Fragment {

    public PhotoPageFragment() {
    }

    public PhotoPageFragment(Photo photo, boolean hasPrev, boolean hasNext) {
        Bundle args = new Bundle();
        args.putParcelable("photo", photo);
        args.putBoolean("hasPrev", hasPrev);
        args.putBoolean("hasNext", hasNext);
        setArguments(args);
    }
}
