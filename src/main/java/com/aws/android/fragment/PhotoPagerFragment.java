/*
 * Shows a swipeable pager of photos for one album tag, fetched by a tag query near the current
 * location, with ad pages mixed in for some app types and screen sizes. onCreateView restores or
 * reads the album tag, name, position and ad choice. It then wires the pager, a local broadcast
 * receiver for next and previous commands, and the share stack, and starts the query.
 * onRequestComplete inserts the ads and publishes the array on the main thread. photoIndex tracks
 * the page in view and is shared by the adapter's page listener, the options menu, flagging and
 * sharing.
 */
package com.aws.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.aws.android.activity.SpriteFragmentActivity;
import com.aws.android.fragment.photos.FlagDialogFragment;
import com.aws.android.lib.ActivePane;
import com.aws.android.lib.AppType;
import com.aws.android.lib.DeviceInfo;
import com.aws.android.lib.analytics.GaTracker;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.application.EventType;
import com.aws.android.lib.data.Command;
import com.aws.android.lib.data.photos.Photo;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.lib.request.Request;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.photos.PhotoFacebookShareRequest;
import com.aws.android.lib.request.photos.PhotoQueryByTagRequest;
import com.aws.android.llb.R;
import com.aws.android.share.ShareManager;

import java.util.ArrayList;

public class PhotoPagerFragment extends SpriteFragment implements RequestListener, ShareManager.ShareHandler {

    /**
     * True from onCreateView until onDestroyView. Request callbacks and the runnables they post
     * check it, so a late result never touches a destroyed view.
     */
    private boolean isValid = true;

    /**
     * Local broadcast actions; the receiver registered in onCreateView moves the pager one page
     * forward or back when either arrives.
     */
    public final static String NEXT_PHOTO = "next_photo";
    public final static String PREV_PHOTO = "prev_photo";
    /**
     * Keys used both in the default SharedPreferences (album tag and display name) and in the
     * saved-instance Bundle.
     */
    public static String TAGS = "ALBUM_TAGS";
    public static String NAME = "ALBUM_NAME";
    private static String SHOW_ADS = "SHOW_ADS";
    private final String PHOTO_INDEX = "photoIndex";
    /**
     * Marker type: an instance in photos stands for an ad page, so the adapter, menu and sharing
     * test with instanceof rather than reading any photo data from it.
     */
    private static class PhotoAd extends Photo {
    }
    /**
     * Default ad placement: the first ad at page 3, then one every 6 pages. onCreateView may
     * replace both with server command values.
     */
    private int initialAdIndex = 3;
    private int subsequentAdFrequency = 6;
    private final String COMMAND_INITIAL_AD_INDEX = "PhotoInitialAdIndex";
    private final String COMMAND_SUBSEQUENT_AD_FREQUENCY = "PhotoSubsequentAdFrequency";

    /**
     * Album contents with ads inserted, null until the query returns. Only the runnable posted by
     * onRequestComplete writes it, on the main thread.
     */
    private Photo[] photos;
    private ViewPager pager;
    private PhotoAdapter adapter;
    String tags;
    String name;
    boolean showAds;
    private PhotoQueryByTagRequest photoRequest;
    View layout;
    private BroadcastReceiver receiver;
    
    /**
     * Position of the page in view, taken from the saved Bundle and then kept current by
     * onPageSelected. It indexes into photos, so ad pages count.
     */
    private int photoIndex;
    private int photosViewed = 1; // the initially shown photo counts as viewed
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isValid = true;
        setHasOptionsMenu(true);
        getActivity().supportInvalidateOptionsMenu();
        
        // A restored instance reuses the saved album, position and ad choice. A fresh one takes
        // the album from preferences, falling back to the recent album, and starts at page 0.
        if (savedInstanceState != null) {
            photoIndex = savedInstanceState.getInt(PHOTO_INDEX);
            tags = savedInstanceState.getString(TAGS);
            name = savedInstanceState.getString(NAME);
            showAds = savedInstanceState.getBoolean(SHOW_ADS);
        } else {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String tags = sp.getString(TAGS, "recent");
            String name = sp.getString(NAME, "Recent");
            this.tags = tags;
            this.name = name;
            // Ads only for the free or llb app types on small or normal screens. The result is
            // saved with the instance, so a restore reuses it instead of computing it again.
            showAds = (AppType.isFree(getActivity()) || AppType.isLlb(getActivity())) && (DeviceInfo.isSmall(getActivity()) || DeviceInfo.isNormal(getActivity()));
        }
        
        ((SpriteFragmentActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((SpriteFragmentActivity) getActivity()).getSupportActionBar().setTitle(name);
        
        // Server-provided ad placement. If the first value fails to parse, the second is not read
        // and both keep their defaults. If only the second fails, the first has already been
        // replaced.
        try {
            Command cmd = DataManager.getManager().getCommand();
            initialAdIndex = Integer.valueOf(cmd.get(COMMAND_INITIAL_AD_INDEX));
            subsequentAdFrequency = Integer.valueOf(cmd.get(COMMAND_SUBSEQUENT_AD_FREQUENCY));
            
        } catch (NumberFormatException e) {
            // leave defaults
        }
        
        LogImpl.getLog().debug("PhotoPagerFragment.onCreateView: photoIndex="+photoIndex);
        layout = View.inflate(inflater.getContext(), R.layout.fragment_photo_pager, null);
        // Child fragment manager, because the page fragments are nested inside this fragment.
        adapter = new PhotoAdapter(getChildFragmentManager());
        this.pager = (ViewPager) layout.findViewById(R.id.pager);
        IntentFilter filter = new IntentFilter();
        filter.addAction(PREV_PHOTO);
        filter.addAction(NEXT_PHOTO);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(NEXT_PHOTO)) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                } else if (intent.getAction().equals(PREV_PHOTO)) {
                    pager.setCurrentItem(pager.getCurrentItem() - 1);
                }
            }
        };
        // Registered here with the inflater's context and unregistered in onDestroyView with the
        // activity. Both resolve to the same application-wide LocalBroadcastManager.
        LocalBroadcastManager.getInstance(inflater.getContext()).registerReceiver(receiver, filter);
        pager.setAdapter(adapter);
        // The adapter doubles as page listener, which is how photoIndex and photosViewed follow
        // swipes.
        pager.setOnPageChangeListener(adapter);

        // Queries by album tag near the current location; the result comes back through
        // onRequestComplete.
        photoRequest = new PhotoQueryByTagRequest(this, LocationManager.getManager().getCurrentLocation(), tags);
        DataManager.getManager().getRequestManager().addRequest(photoRequest);
        
        // Makes this fragment the current share handler. onDestroyView pops it, so the push and
        // the pop must stay paired.
        ShareManager.getInstance().push(this);
        
        return layout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivePane.setActivePane(getClass().getSimpleName());
        DataManager.getManager().getApp().sendEvent(EventType.PAGE_COUNT_EVENT);
        ((SpriteFragmentActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        ((SpriteFragmentActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Reports how many page selections there were since the fragment was created, ads
        // included, with the first page counting as one.
        String gaAccount = PreferencesManager.getManager().getObject("GaAccount");
        GaTracker.getInstance(gaAccount).trackEvent("photos", "photos_viewed", String.valueOf(photosViewed));
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on each invalidation, and the flag item appears only when the page
        // in view is a real photo.
        menu.clear();
        if (photos != null && photos.length > 0 && !(photos[photoIndex] instanceof PhotoAd)) {
            ((SherlockFragmentActivity) getActivity()).getSupportMenuInflater().inflate(R.menu.photo_pager, menu);
        }
        super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Flags the photo in view. The menu holds this item only while photos[photoIndex] is not
        // an ad.
        if (item.getItemId() == R.id.menu_flag) {
            FragmentManager fm = getFragmentManager();
            FlagDialogFragment.newInstance(photos[photoIndex].getPhotoId()).show(fm, "flagPhoto");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pager's own position rather than photoIndex.
        outState.putInt(PHOTO_INDEX, pager.getCurrentItem());
        outState.putString(TAGS, tags);
        outState.putString(NAME, name);
        outState.putBoolean(SHOW_ADS, showAds);
        LogImpl.getLog().debug("PhotoPagerFragment.onSaveInstanceState: pager.getCurrentItem="+pager.getCurrentItem());
    }
    
    @Override
    public void onRequestComplete(final Request request) {
        // Results that arrive after onDestroyView are dropped here, and again inside the runnable,
        // because the view may be destroyed between the two checks.
        if (isValid && request instanceof PhotoQueryByTagRequest) {
            PhotoQueryByTagRequest photoRequest = (PhotoQueryByTagRequest) request;
            // Ads are inserted on the calling thread; only the array swap and the view updates are
            // posted to the main thread.
            final Photo[] photosWithAds = addAds(photoRequest.getPhotos());
            Handler handler = new Handler(getActivity().getMainLooper());
            handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isValid) {
                            photos = photosWithAds;
                            if (photos != null && adapter != null) {
                                adapter.notifyDataSetChanged();
                                // Moves to the saved or starting position once pages exist, then
                                // reads back the page the pager actually settled on.
                                pager.setCurrentItem(photoIndex);
                                photoIndex = pager.getCurrentItem();
                                // Refreshes the flag item for the restored page.
                                getActivity().supportInvalidateOptionsMenu();
                            }
                        }
                    }
            });
        }
    }
    
    /**
     * Returns a new array with PhotoAd entries at output positions initialAdIndex, then every
     * subsequentAdFrequency after it. pageIndex tracks the next output position, so it takes an
     * extra step for each ad. With 3 and 6: photos 0-2 fill positions 0-2, an ad takes 3 and photo
     * 3 moves to 4, the next ad lands at 9 ahead of photo 8, then at 15. An ad is placed only
     * before a photo, never at the end. Null input, or no ads, returns the input as is.
     */
    Photo[] addAds(Photo[] photos) {
        if (
            (AppType.isFree(getActivity()) || AppType.isLlb(getActivity())) &&
            showAds && photos != null
        ) {
            ArrayList<Photo> photosWithAds = new ArrayList<Photo>();
            int pageIndex = 0;
            for (int i = 0; i < photos.length; i++, pageIndex++) {
                if (
                    pageIndex == initialAdIndex || (
                        pageIndex > initialAdIndex && ((pageIndex - initialAdIndex) % subsequentAdFrequency == 0)
                    )
                ) {
                    photosWithAds.add(new PhotoAd());
                    pageIndex++;
                }
                photosWithAds.add(photos[i]);
            }
            photos = photosWithAds.toArray(new Photo[photosWithAds.size()]);
        }
        return photos;
    }

    @Override
    public boolean isValid() {
        return isValid;
    }

    /**
     * Undoes onCreateView's receiver registration and share push. Clearing isValid makes pending
     * request callbacks and posted runnables do nothing.
     */
    @Override
    public void onDestroyView() {
        LogImpl.getLog().debug("PhotoPagerFragment.onDestroyView");
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        isValid = false;
        ShareManager.getInstance().pop();
    }    
    
    
    /**
     * Builds one page fragment per entry of photos. As page listener, it keeps photoIndex, the
     * view count and page-count events in step with swipes.
     */
    private class PhotoAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
        
        public PhotoAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            LogImpl.getLog().debug("PhotoAdapter.onPageScrollStateChanged");
        }

        @Override
        public void onPageScrolled(int index, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
            LogImpl.getLog().debug("PhotoAdapter.onPageSelected: index="+index);
            photosViewed++;
            photoIndex = index;
            DataManager.getManager().getApp().sendEvent(EventType.PAGE_COUNT_EVENT);
        }

        /**
         * Ad positions get an ad fragment. Photo pages get two flags, false on the first and on
         * the last page respectively. It also invalidates the menu, because the flag item depends
         * on the page.
         */
        @Override
        public Fragment getItem(int position) {
            LogImpl.getLog().debug("PhotoAdapter.getItem "+position);
            getActivity().supportInvalidateOptionsMenu();
            return
                photos[position] instanceof PhotoAd ?
                    new PhotoAdFragment() :
                    new PhotoPageFragment(photos[position], position != 0, position != photos.length-1)
            ;
        }

        @Override
        public int getCount() {
            // Zero pages until the query result arrives; notifyDataSetChanged in onRequestComplete
            // then brings them in.
            return photos != null ? photos.length : 0;
        }
        
    }


    /**
     * Shares the photo in view: the title, description and link the share service gives for it.
     * An ad page, or no photos yet, shares nothing.
     */
    @Override
    public void requestShareInfo(final ShareManager.ShareListener listener) {
        if (photos == null || photos.length == 0 || photos[photoIndex] instanceof PhotoAd)
            return;
        // Never reports itself invalid, so the share result reaches the listener even if this
        // fragment's view is gone by then.
        RequestListener answer = new RequestListener() {
            @Override
            public void onRequestComplete(Request request) {
                PhotoFacebookShareRequest share = (PhotoFacebookShareRequest) request;
                listener.onShareInfo(share.getTitle(), share.getDescription(), share.getLink());
            }

            @Override
            public boolean isValid() {
                return true;
            }
        };
        // The photo id and this app's package name identify what to share; the reply goes straight
        // to the listener.
        DataManager.getManager().addRequest(new PhotoFacebookShareRequest(answer, photos[photoIndex].getPhotoId(), getActivity().getPackageName()));
    }
    
}
