package com.aws.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.aws.android.llb.R;

/**
 * Google's terms (the map provider's on Google devices): handed to the browser.
 */
public class GoogleTNCActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.google_terms_url))));
        finish();
    }
}
