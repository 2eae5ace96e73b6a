/*
 * Shows the rating prompt as a dialog-style activity with no title and three buttons, all wired to
 * the shared RateMyApp instance. Remind-me-later and no-thanks record the choice and close the
 * activity. Rate-us-now marks the app as rated and opens a store page chosen by DeviceInfo checks.
 * The no-thanks button's visibility is refreshed from the stored prompt count on every resume.
 */
package com.aws.android.ratemyapp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.aws.android.lib.DeviceInfo;
import com.aws.android.lib.activity.DialogActivity;
import com.aws.android.llb.R;

public class RateMyAppActivity extends DialogActivity {
    private RateMyApp rateMyApp;
    private Button btnRateUsNow, btnRemindMeLater, btnNoThanks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The application context is passed, so if the singleton is created here it holds no
        // reference to this activity.
        rateMyApp = RateMyApp.getInstance(getApplicationContext());
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView adds content to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rate_my_app_layout);

        btnRateUsNow = (Button) findViewById(R.id.rate_us_now);
        btnRateUsNow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                rateUsNow();
            }
        });

        btnRemindMeLater = (Button) findViewById(R.id.remind_me_later);
        btnRemindMeLater.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                rateMyApp.setRemindMeLater();
                finish();
            }
        });

        btnNoThanks = (Button) findViewById(R.id.no_thanks);
        btnNoThanks.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                rateMyApp.setNoThanks();
                finish();
            }
        });
    }
    
    protected void onResume() {
    	super.onResume();
    	// GONE removes the button from the layout entirely until showNoThanks reports three or
    	// more prompts.
    	btnNoThanks.setVisibility(rateMyApp.showNoThanks() ? View.VISIBLE : View.GONE);
    }

    private void rateUsNow() {
        // The rated flag is saved before the store opens, so it stays set even if no store app is
        // found.
        rateMyApp.setAppRated();
        final Intent intent;
        // Each branch targets one store, and the last branch falls back to a web details page
        // keyed by the package name.
        if(DeviceInfo.isGoogle()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        } else if(DeviceInfo.isKindle()){
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + getPackageName()));
        } else if(DeviceInfo.isNook()){
            // This branch passes a fixed product value as an extra rather than using the package
            // name.
            intent = new Intent("com.bn.sdk.shop.details");
            intent.putExtra("product_details_ean", "2940043922397");
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
        }
        try {
            // FLAG_ACTIVITY_NEW_TASK starts the store activity in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } catch (ActivityNotFoundException anf) {
            Toast.makeText(this, "Unable to find app store", Toast.LENGTH_LONG).show();
        }
    }
}
