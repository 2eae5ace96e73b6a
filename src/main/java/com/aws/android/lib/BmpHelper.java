package com.aws.android.lib;

import android.graphics.BitmapFactory;

/**
 * Decoding options that let the system reclaim the memory of decoded bitmaps.
 */
public class BmpHelper {

	@SuppressWarnings("deprecation")
	public static BitmapFactory.Options getLowMemOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		return options;
	}
}
