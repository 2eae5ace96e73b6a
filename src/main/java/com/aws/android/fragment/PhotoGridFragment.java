package com.aws.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.aws.android.Typhoon;
import com.aws.android.lib.ActivePane;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.data.photos.Photo;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.request.Request;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.photos.PhotoQueryByTagRequest;
import com.aws.android.llb.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;

/**
 * The photo thumbnails pane of large screens: the album that PhotoPagerFragment's TAGS preference
 * names, in a grid. A tap opens the pager at that photo.
 */
public class PhotoGridFragment extends SpriteFragment implements RequestListener, AdapterView.OnItemClickListener {

    private final Handler handler = new Handler();
    private ArrayAdapter<Photo> adapter;
    /**
     * True from onCreateView until onDestroyView; posted updates check it.
     */
    private boolean isValid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(inflater.getContext(), R.layout.fragment_photo_grid, null);
        adapter = new ThumbnailAdapter(inflater.getContext());
        GridView grid = (GridView) view.findViewById(R.id.grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);

        isValid = true;
        String tags = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(PhotoPagerFragment.TAGS, "recent");
        DataManager.getManager().addRequest(new PhotoQueryByTagRequest(this, LocationManager.getManager().getCurrentLocation(), tags));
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
        final Photo[] photos = ((PhotoQueryByTagRequest) request).getPhotos();
        if (photos == null)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isValid)
                    adapter.addAll(Arrays.asList(photos));
            }
        });
    }

    @Override
    public boolean isValid() {
        return isValid;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt(PhotoPagerFragment.INDEX, position).commit();
        ((Typhoon) getActivity()).getHostFragManager().showFragment(PhotoPagerFragment.class);
    }

    private static class ThumbnailAdapter extends ArrayAdapter<Photo> {

        ThumbnailAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView thumb = convertView != null ? (ImageView) convertView : (ImageView) View.inflate(getContext(), R.layout.photo_grid_item, null);
            ImageLoader.getInstance().displayImage(getItem(position).getThumbnailUrl(), thumb);
            return thumb;
        }
    }
}
