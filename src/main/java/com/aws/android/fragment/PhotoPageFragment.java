/*
 * One page of the photo pager, built from a Photo and two flags kept in the arguments Bundle.
 * onCreateView fills the three text views, starts a BitmapLoader for the image and sets up the
 * arrows. An arrow click sends a local broadcast with the pager's PREV_PHOTO or NEXT_PHOTO action.
 * This page does not move the pager itself.
 */
package com.aws.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aws.android.fragment.photos.BitmapLoader;
import com.aws.android.lib.data.photos.Photo;
import com.aws.android.llb.R;

/**
 * One photo of the photo pager: the photo, its comment, user and place, and arrows that move the
 * pager through its PREV_PHOTO/NEXT_PHOTO broadcasts. Everything comes from the arguments, so the
 * pager can re-create it through the no-argument constructor.
 */
public class PhotoPageFragment extends Fragment {

    /**
     * Used when the fragment is re-created; the arguments saved earlier come back with it. Called
     * directly, it leaves no arguments, and onCreateView would fail on them.
     */
    public PhotoPageFragment() {
    }

    public PhotoPageFragment(Photo photo, boolean hasPrev, boolean hasNext) {
        Bundle args = new Bundle();
        args.putParcelable("photo", photo);
        args.putBoolean("hasPrev", hasPrev);
        args.putBoolean("hasNext", hasNext);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        Photo photo = args.getParcelable("photo");
        View page = inflater.inflate(R.layout.fragment_photo_page, container, false);
        ((TextView) page.findViewById(R.id.photo_comment)).setText(photo.getComment());
        ((TextView) page.findViewById(R.id.photo_user)).setText(photo.getUsername());
        ((TextView) page.findViewById(R.id.photo_location)).setText(photo.getLocation());
        // The loader is created and not kept; it gets the image view to fill and the photo's URL.
        new BitmapLoader((ImageView) page.findViewById(R.id.photo), inflater.getContext(), photo.getPhotoUrl());
        arrow(page.findViewById(R.id.prev_photo), args.getBoolean("hasPrev"), PhotoPagerFragment.PREV_PHOTO);
        arrow(page.findViewById(R.id.next_photo), args.getBoolean("hasNext"), PhotoPagerFragment.NEXT_PHOTO);
        return page;
    }

    private void arrow(View arrow, boolean shown, final String action) {
        // INVISIBLE rather than GONE keeps the arrow's space, so the layout does not shift on the
        // first or last photo.
        arrow.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sent through LocalBroadcastManager, so only receivers registered with it in this
                // app's process hear the action.
                LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(new Intent(action));
            }
        });
    }
}
