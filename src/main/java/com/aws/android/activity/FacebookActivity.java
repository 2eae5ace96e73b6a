package com.aws.android.activity;

import android.app.Activity;

/**
 * Posts an alert to Facebook. Not written yet.
 */
public class FacebookActivity extends Activity {
}
