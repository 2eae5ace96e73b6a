/*
 * Requests the featured albums for the current location when the view is created, passing
 * PHOTOS_PER_ALBUM as the photo count per album, and fills a list when they come. The answer is
 * posted to the handler and applied only while isValid holds, which is from onCreateView until
 * onDestroyView. Tapping a row writes the album's tags and name to the default shared preferences
 * under PhotoPagerFragment's keys, then asks the host fragment manager to show PhotoPagerFragment.
 */
package com.aws.android.fragment.photos;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aws.android.Typhoon;
import com.aws.android.fragment.PhotoPagerFragment;
import com.aws.android.fragment.SpriteFragment;
import com.aws.android.lib.ActivePane;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.data.photos.Albums;
import com.aws.android.lib.data.photos.PhotoAlbum;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.request.Request;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.photos.PhotoFeaturedAlbumsRequest;
import com.aws.android.llb.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;

/**
 * The photo albums pane: the featured albums, each with its name and first thumbnail. Choosing one
 * stores its tags and name where PhotoPagerFragment reads them and shows its photos in the pager.
 */
public class PhotoAlbumsFragment extends SpriteFragment implements RequestListener, AdapterView.OnItemClickListener {

    private static final int PHOTOS_PER_ALBUM = 4;

    /**
     * Uses the looper of the thread that creates the fragment; onRequestComplete posts through it
     * to change the adapter.
     */
    private final Handler handler = new Handler();
    private ArrayAdapter<PhotoAlbum> adapter;
    /**
     * True from onCreateView until onDestroyView; posted updates check it.
     */
    private boolean isValid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(inflater.getContext(), R.layout.fragment_photo_albums, null);
        adapter = new AlbumAdapter(inflater.getContext());
        ListView list = (ListView) view.findViewById(R.id.albums);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        // Set before the request is queued, so an answer that comes back quickly is not dropped.
        isValid = true;
        DataManager.getManager().addRequest(
                new PhotoFeaturedAlbumsRequest(this, PHOTOS_PER_ALBUM, LocationManager.getManager().getCurrentLocation()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivePane.setActivePane(getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        isValid = false;
        super.onDestroyView();
    }

    @Override
    public void onRequestComplete(Request request) {
        if (request instanceof PhotoFeaturedAlbumsRequest) {
            final Albums albums = ((PhotoFeaturedAlbumsRequest) request).getAlbums();
            // A missing album set leaves the list as it is.
            if (albums == null)
                return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isValid) {
                        // Clearing first makes a second answer replace the rows rather than add to
                        // them.
                        adapter.clear();
                        adapter.addAll(Arrays.asList(albums.getAlbumsArray()));
                    }
                }
            });
        }
    }

    @Override
    public boolean isValid() {
        return isValid;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PhotoAlbum album = adapter.getItem(position);
        // commit stores the values before showFragment runs, so PhotoPagerFragment reads this
        // album.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                .putString(PhotoPagerFragment.TAGS, album.getTags())
                .putString(PhotoPagerFragment.NAME, album.getName()).commit();
        ((Typhoon) getActivity()).getHostFragManager().showFragment(PhotoPagerFragment.class);
    }

    private static class AlbumAdapter extends ArrayAdapter<PhotoAlbum> {

        AlbumAdapter(Context context) {
            super(context, R.layout.photo_album_row);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reused rows are fully set below, including clearing the thumbnail, so nothing of
            // their last album stays visible.
            View row = convertView != null ? convertView : View.inflate(getContext(), R.layout.photo_album_row, null);
            PhotoAlbum album = getItem(position);
            ((TextView) row.findViewById(R.id.album_name)).setText(album.getName());
            ImageView thumb = (ImageView) row.findViewById(R.id.album_thumb);
            // Only the first photo's thumbnail is shown; an album with no photos shows none.
            if (album.getPhotos() != null && album.getPhotos().length > 0)
                ImageLoader.getInstance().displayImage(album.getPhotos()[0].getThumbnailUrl(), thumb);
            else
                thumb.setImageDrawable(null);
            return row;
        }
    }
}
