package com.aws.android.activity;

import android.app.Activity;

/**
 * The frequently asked questions. Not written yet.
 */
public class FaqActivity extends Activity {
}
