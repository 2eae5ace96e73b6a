/*
 * Opens the frequently asked questions page in WebViewActivity by putting the command's FaqLink in
 * the intent's url extra before the superclass's onCreate runs, then titles the action bar.
 */
package com.aws.android.activity;

import android.os.Bundle;

import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.llb.R;

/**
 * The frequently asked questions: the page the command's FaqLink names.
 */
public class FaqActivity extends WebViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", PreferencesManager.getManager().getFaqLink());
        super.onCreate(savedInstanceState);
        super.setContentView(false);
        getSupportActionBar().setTitle(R.string.menu_faq);
    }
}
