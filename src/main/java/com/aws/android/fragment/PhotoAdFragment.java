/*
 * Inflates an ad page and asks its AdMarvelView for an interstitial. The site id comes from the
 * builder's entry for "PhotoFragment". When no builder is returned, the page stays without an ad.
 * onDestroyView destroys the ad view.
 */
package com.aws.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.admarvel.android.ads.AdMarvelView;
import com.aws.android.ad.AdMarvelRequestBuilder;
import com.aws.android.llb.R;

/**
 * A full-page ad between photos of the photo pager, asked for under the photo pages' site id.
 */
public class PhotoAdFragment extends Fragment {

    private AdMarvelView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.fragment_photo_ad, container, false);
        adView = (AdMarvelView) page.findViewById(R.id.photo_ad);
        Context context = inflater.getContext();
        AdMarvelRequestBuilder builder = AdMarvelRequestBuilder.getAdMarvelRequestBuilder(context);
        if (builder != null) {
            // The site id is looked up under the name PhotoFragment and the interstitial type, not
            // under this class's own name.
            String siteId = builder.getSpecificSiteId(context, "PhotoFragment", AdMarvelRequestBuilder.AD_TYPE_INTERSTITIAL);
            adView.requestNewAd(builder.getParameters(), getString(R.string.admarvel_partner_id), siteId, getActivity());
        }
        return page;
    }

    @Override
    public void onDestroyView() {
        // Destroyed before super, while the ad view is still part of the fragment's view.
        adView.destroy();
        super.onDestroyView();
    }
}
