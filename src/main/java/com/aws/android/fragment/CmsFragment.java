/*
 * Shows a web page for a content menu item whose data sits in a static field shared by every
 * instance and set through setCmsItemData. Creating the view configures the WebView, registers for
 * LOAD_CMS local broadcasts, location changes and app events, records a page-count event and loads
 * the page. Location changes, data refresh or update events and broadcasts from
 * sendReloadNotification all lead to reloadWebView, which rebuilds the URL, reloads it and tracks
 * the page again. Destroying the view undoes the three registrations, and nothing loads or is
 * tracked while the item data is null.
 */
package com.aws.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.aws.android.ad.AdMarvelRequestBuilder;
import com.aws.android.lib.ActivePane;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.application.EventType;
import com.aws.android.lib.data.CmsItemData;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.event.Event;
import com.aws.android.lib.event.EventGenerator;
import com.aws.android.lib.event.EventReceiver;
import com.aws.android.lib.event.main.DataRefreshEvent;
import com.aws.android.lib.event.main.UpdateEvent;
import com.aws.android.lib.manager.loc.LocationChangedListener;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.llb.R;

/**
 * <p>
 * Description: The screen for individual menu items
 */
public class CmsFragment extends SpriteFragment implements LocationChangedListener, 
						                                   EventReceiver {

	private Location mLoc;
	private ProgressBar progressBar;
	/**
	 * Static, so every instance shows the same item; it must be set before the view is created or
	 * a reload is sent.
	 */
	private static CmsItemData cmsItemData;
	private static final String CMS_URL = "cms_url";
	private static final String LOAD_CMS = "LOAD_CMS";
	private LocalBroadcastManager bm;
	private BroadcastReceiver br;
	private static final String ELEMENT = "CmsMetaData";

	// Incremented on each built URL so that every load gets a distinct query
	private int webRefreshToken;

	private WebView webView;

	public static void setCmsItemData(CmsItemData cmsItemData) {
		CmsFragment.cmsItemData = cmsItemData;
	}
	/**
	 * Reaches only receivers registered with the local broadcast manager, which here means
	 * instances whose view currently exists.
	 */
	public static void sendReloadNotification(Context context) {
		Intent intent = new Intent();
		intent.setAction(LOAD_CMS);
		LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
		bm.sendBroadcast(intent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = View.inflate(inflater.getContext(), R.layout.fragment_cms, null);
		progressBar = (ProgressBar) layout.findViewById(R.id.pb_rotator_img); 
		webView = (WebView) layout.findViewById(R.id.cmsWebView);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundResource(R.drawable.bg_blue);
		br = new ReloadCmsReceiver();
		IntentFilter filter = new IntentFilter();
        filter.addAction(LOAD_CMS);
        bm = LocalBroadcastManager.getInstance(inflater.getContext());
        // Unregistered in onDestroyView, so reload broadcasts are handled only while the view
        // exists.
        bm.registerReceiver(br,
              filter);
		LocationManager.getManager().addLocationChangedListener(this);
		EventGenerator.getGenerator().addEventReceiver(this);
		this.trackPage();
		loadWebView();
		return layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
        bm.unregisterReceiver(br);
		LocationManager.getManager().removeLocationChangedListener(this);
		EventGenerator.getGenerator().removeEventReceiver(this);
	}

	private void loadWebView() {

		if(cmsItemData != null) {
			progressBar.setVisibility(View.VISIBLE); 
			this.mLoc = LocationManager.getManager().getCurrentLocation();
			String urlWithLoc = buildUrl(cmsItemData.url, mLoc);
			// A new client is set on each load, so its reloadTried flag starts false every time.
			webView.setWebViewClient(new WebViewClient() {

				// Limits the forced server reload to one per load, so repeated errors cannot start
				// a reload loop.
				private boolean reloadTried;

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Links open inside this WebView; returning true tells it the navigation has
					// been handled here.
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// Hides the spinner made visible when the load started.
					progressBar.setVisibility(View.INVISIBLE);  	
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					LogImpl.getLog().error("WEB_VIEW_TESTerror code:" + errorCode);
					super.onReceivedError(view, errorCode, description, failingUrl);
					// On the first load error the page is told to reload itself once from the server.
					if (!reloadTried) {
						reloadTried = true;
						webView.loadUrl("javascript:window.location.reload( true )");
					}
				}

			});

			webView.clearView();
			// Passing false clears the in-memory cache but leaves cached files on disk.
			webView.clearCache(false);
			webView.clearFormData();
			webView.loadUrl(urlWithLoc);
		}
	}

	private void reloadWebView() {
		loadWebView();
		this.trackPage();
	}

	private String buildUrl(String baseUrl, Location loc) {

		StringBuffer url = new StringBuffer(baseUrl);
		url.append("?");
		// The query uses the current location read here, which also updates mLoc; with no location
		// the result is just the base URL followed by "?".
		mLoc = LocationManager.getManager().getCurrentLocation();
		if (mLoc == null) {
			return url.toString();
		}
		// Zip is preferred for US locations; for example zip 12345 with standard units and token 0
		// gives "base?zip=12345&units=0&rnd=0".
		if (mLoc.isUs() && mLoc.isZipCodeValid()) {
			url.append("zip=").append(mLoc.getZipCode());
		} else if(mLoc.isLatLonValid()){
			url.append("loc_lat=").append(mLoc.getCenterLatitudeAsString()).
			append("&loc_lon=").append(mLoc.getCenterLongitudeAsString());
		}
		// When neither zip nor coordinates are valid, this follows "?" directly, giving
		// "base?&units=...".
		url.append("&units=");
		if(PreferencesManager.getManager().isStandard()) {
			url.append("0");
		} else{
			url.append("1");
		}
		// Post-increment puts the current token in the URL and then advances it.
		url.append("&rnd=" + webRefreshToken++);
		return url.toString();
	}

	@Override
	public void onLocationChanged( Location loc ) {
		reloadWebView();
	}
	@Override
	public void onLocationEdited( Location loc ) {
	}
	@Override
	public void onLocationRemoved( long[] removedltIds ) {
	}
	@Override
	public void onLocationAdded( Location loc ) {
	}
	@Override
	public void handleEvent( Event event ) {
		if(event instanceof DataRefreshEvent || 
				event instanceof UpdateEvent){
			reloadWebView();
		}
	}
	void trackPage(){
		if(cmsItemData != 	null){
			ActivePane.setActivePane(cmsItemData.title);
			Bundle bundle = new Bundle();
			AdMarvelRequestBuilder arb = AdMarvelRequestBuilder.getAdMarvelRequestBuilder(getActivity());
			// The event bundle carries the site id found for the CmsMetaData element at index 0,
			// together with the item title as the pane.
			bundle.putString("SITE_ID", arb.getSpecificSiteId(getActivity(), ELEMENT, 0));
			bundle.putString("PANE", cmsItemData.title);
			DataManager.getManager().getApp().sendEvent(EventType.PAGE_COUNT_EVENT, bundle);

		}
	}

	private class ReloadCmsReceiver extends BroadcastReceiver { 

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter passes only LOAD_CMS, but the action is checked again before reloading.
			if (intent.getAction().equals(LOAD_CMS)) {
				reloadWebView();
			}
		}
	} 
}
