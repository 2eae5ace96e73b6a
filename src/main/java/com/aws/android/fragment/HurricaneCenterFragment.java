package com.aws.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.aws.android.activity.HurricaneCenterActivity;

/**
 * The pane of large screens that shows what HurricaneCenterActivity shows on small and normal ones.
 */
public class HurricaneCenterFragment extends SpriteFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.loadUrl(HurricaneCenterActivity.getPageUrl(getActivity()));
        return webView;
    }
}
