package com.aws.android.activity;

import android.app.Activity;

/**
 * Google's terms. Not written yet.
 */
public class GoogleTNCActivity extends Activity {
}
