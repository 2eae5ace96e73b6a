/*
 * Shows the pollen level, predominant pollens, conditions and a pollen map for the current
 * location, or a US-only notice outside the US. onCreateView builds the view, registers for
 * location changes and calls requestData, which chooses by location. A US location with a valid
 * zip gets the pollen requests, a US one without gets a location-details lookup, and any other
 * gets the notice. onRequestComplete sorts results by request type and posts view updates through
 * a handler. A details result leads on to the pollen requests or to the notice.
 */
package com.aws.android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aws.android.ad.AdMarvelRequestBuilder;
import com.aws.android.data.DataUtils;
import com.aws.android.lib.ActivePane;
import com.aws.android.lib.DeviceInfo;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.application.EventType;
import com.aws.android.lib.application.WBApplication;
import com.aws.android.lib.data.CmsItemData;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.pollen.Pollen;
import com.aws.android.lib.device.ImageImpl;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.manager.loc.LocationChangedListener;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.request.LocationDetailsRequest;
import com.aws.android.lib.request.Request;
import com.aws.android.lib.request.RequestException;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.weather.PollenDataImageRequest;
import com.aws.android.lib.request.weather.PollenDataRequest;
import com.aws.android.llb.R;
import com.aws.android.view.views.TextView;

public class PollenFragment extends SpriteFragment implements RequestListener,
        LocationChangedListener {

    private ImageImpl pollenImageImpl;
    private ImageView pollenMap;
    private TextView pollens;
    private TextView pollenCount;
    private TextView pollenConditions;
    private String pollenCountStr;
    private String pollensStr;
    private String pollenConditionsStr;
    /**
     * Created along with the fragment, so it posts to the looper of the thread that constructed
     * it. Every result reaches the views only through it.
     */
    private Handler handler	= new Handler();
    private boolean listenerIsValid;
    private View pollenView;
    private Request request;
    private View pollenLogo;
    private View pollenUsOnlyView;

    private static final String ELEMENT = "CmsMetaData";
    /**
     * Static, so one value serves every instance. sendPageCount does nothing until setCmsItemData
     * supplies one.
     */
    private static CmsItemData cmsItemData;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kindle HD7 devices get the portrait layout variant.
        View view = DeviceInfo.isKindleHD7() ? View.inflate(inflater.getContext(), R.layout.fragment_pollen_port, null) : View.inflate(inflater.getContext(), R.layout.fragment_pollen, null);

        pollenCount = (TextView)view.findViewById(R.id.pollen_count);
        pollens = (TextView)view.findViewById(R.id.pollens);
        pollenConditions = (TextView)view.findViewById(R.id.pollen_cond);
        pollenMap = (ImageView)view.findViewById(R.id.pollen_map);
        pollenView = (View)view.findViewById(R.id.scrollview);
        pollenUsOnlyView = view.findViewById(R.id.pollen_us_only);

        pollenLogo = view.findViewById(R.id.pollen_logo);
        // Tapping the logo opens an external web page through an ACTION_VIEW intent.
        pollenLogo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://pollen.com"));
                startActivity(intent);
            }
        });
        
        // Register this fragment for location changed events
        this.listenerIsValid = true;
        // Removed again in onDestroyView, together with clearing listenerIsValid.
        LocationManager.getManager().addLocationChangedListener(this);
        
        // Need to kick off our request here
        requestData();
    	
    	return view;
    	
    }
    
    @Override
    public void onDestroyView() {
        // Cleared before the listener is removed, so any request still in flight sees this
        // listener as invalid.
        this.listenerIsValid = false;
        LocationManager.getManager().removeLocationChangedListener(this);
        super.onDestroyView();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        ActivePane.setActivePane("PollenFragment");
    }
    
    public static void setCmsItemData(CmsItemData newCmsItemData) {
    	cmsItemData = newCmsItemData;
    }
    
    /**
     * Sends a page-count event tagged with this pane's name and the ad site id set for the
     * CmsMetaData element. Location changes and removals call it after asking for new data.
     */
    private void sendPageCount() {
    	if (cmsItemData != null) {
            Bundle adMarvelExtras = new Bundle();
            AdMarvelRequestBuilder bob = AdMarvelRequestBuilder.getAdMarvelRequestBuilder(getActivity());
            adMarvelExtras.putString("SITE_ID", bob.getSpecificSiteId(getActivity(), ELEMENT, 0));
            adMarvelExtras.putString("PANE", PollenFragment.class.getSimpleName());
            if (getActivity() != null) {
                ((WBApplication)getActivity().getApplication()).sendEvent(EventType.PAGE_COUNT_EVENT, adMarvelExtras);
            }
    	}
    }

    /**
     * A null current location leaves the view as it is and requests nothing.
     */
    private void requestData() {
        LocationManager lm = LocationManager.getManager();
        Location loc = lm.getCurrentLocation();
        if (loc != null) {
            if (loc.isZipCodeValid() && loc.isUs()) {
                // if we have a valid zip code, request the pollen data
                pollenUsOnlyView.setVisibility(View.INVISIBLE);
                pollenView.setVisibility(View.VISIBLE);
                
                requestPollen(loc);
            } else if (loc.isUs()) { // US, but invalid zip code
                // request the location details instead
                pollenUsOnlyView.setVisibility(View.INVISIBLE);
                pollenView.setVisibility(View.VISIBLE);                
                try {
                    LocationDetailsRequest pollenRequest = new LocationDetailsRequest(this, loc);
                    DataManager dm = DataManager.getManager();
                    if (dm != null) {
                        dm.addRequest(pollenRequest);
                    }
                }
                catch (RequestException e) {
                    LogImpl.getLog().error("PollenView" + e.getMessage());
                }
            } else {
                // not a US location, show the US only view
                clearPollenDataForInternational();
            }
        }
    }

    /**
     * Two independent requests: the map image, which takes no location, and the pollen data for
     * loc. Each result arrives on its own in onRequestComplete. A RequestException while building
     * the data request is logged, and the map request still stands.
     */
    private void requestPollen(Location loc) {
        PollenDataImageRequest pollenRequest = new PollenDataImageRequest(this);
        DataManager dm = DataManager.getManager();
        if (dm != null) {
            dm.addRequest(pollenRequest);
        }

        try {
            PollenDataRequest pollenRequest2 = new PollenDataRequest(this, loc);
            if (dm != null) {
                dm.addRequest(pollenRequest2);
            }
        }
        catch (RequestException e) {
            LogImpl.getLog().error("PollenView" + e.getMessage());
        }
    }

    /**
     * Shows the US-only notice and hides the pollen views; the text and map they hold are not
     * cleared.
     */
    private void clearPollenDataForInternational() {
        pollenUsOnlyView.setVisibility(View.VISIBLE);
        pollenView.setVisibility(View.INVISIBLE);
    }

	@Override
	public void onRequestComplete(Request req) {
		// Keeps the last request delivered; the branches below read that field.
		request = req;
		if (request != null) {
            if (request instanceof PollenDataRequest) {
                PollenDataRequest pollenDataRequest = (PollenDataRequest)req;
                Pollen pollenImageData = pollenDataRequest.getPollenData();
                // A result with no data leaves the current text unchanged.
                if (pollenImageData != null) {
            
                    // set up the status string
                    pollenCountStr = DataUtils.getPollenString(getActivity(), pollenImageData.getPollenLevelAsIndex());
                    pollensStr = pollenImageData.getPredominantPollen();
                    pollenConditionsStr = pollenImageData.getTechDiscussion();
                    
                    // The strings pass through fields, so the runnable shows whatever the latest
                    // data result left there when it runs.
                    handler.post(new Runnable(){
                        @Override
                        public void run() { 
                            pollenCount.setText(pollenCountStr);
                            pollens.setText(pollensStr);
                            pollenConditions.setText(pollenConditionsStr);
                        }
                    });
        
                }
                
            }
            else if (request instanceof LocationDetailsRequest) {
                // The details of a US location without a zip tell whether it is in the US; the
                // pollen requests follow for one that is.
                final Location details = ((LocationDetailsRequest) request).copyLocationDetails();
                // Posted, so that requestPollen or the notice run on the handler's thread like the
                // other view changes.
                if (details != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (details.isUs()) {
                                requestPollen(details);
                            } else {
                                clearPollenDataForInternational();
                            }
                        }
                    });
                }
            }
            else if (request instanceof PollenDataImageRequest) {
                PollenDataImageRequest pollenImageRequest = (PollenDataImageRequest)request;
                pollenImageImpl = (ImageImpl)pollenImageRequest.getImage();
                // A missing image leaves the current map in place.
                if (pollenImageImpl != null) {
                    
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            pollenMap.setImageDrawable(pollenImageImpl.getDrawable());
                        }
                    });
                }
            }
		}
	}

	/**
	 * Implement this method, so a request can determine when to store a
	 * request result.
	 * 
	 * @return The logic result if the listener is valid.
	 */
	@Override
	public boolean isValid() {
		return this.listenerIsValid;
	}

    /**
     * Only changes and removals trigger a refresh; additions and edits are ignored.
     */
    @Override
    public void onLocationAdded(Location locAdded) {
    }

    @Override
    public void onLocationChanged(Location loc) {
        requestData();
        sendPageCount();
    }

    @Override
    public void onLocationEdited(Location arg0) {
    }

    @Override
    public void onLocationRemoved(long[] locationIds) {
        // Handled like a change: data is requested again for whatever location is current now.
        requestData();
        sendPageCount();
    }

}
