package com.aws.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.aws.android.activity.SpotlightActivity;

/**
 * The pane of large screens that shows what SpotlightActivity shows on small and normal ones.
 */
public class SpotlightFragment extends SpriteFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.loadUrl(SpotlightActivity.getPageUrl(getActivity()));
        return webView;
    }
}
