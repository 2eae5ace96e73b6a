package com.aws.android.lib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * Base of the activities shown as dialogs (with a dialog theme in the manifest): the window
 * spans the screen's width. It sets no content, so subclasses may still request window features
 * after super.onCreate.
 */
public class DialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
