package com.aws.android.lib;

import android.view.View;

/**
 * View calls that first came with Android 2.0 (Eclair).
 */
public class AndroidEclairFunctionLoader {

	public static void setScrollBarsFading(View view, boolean fading) {
		view.setScrollbarFadingEnabled(fading);
	}
}
