package com.aws.android.lib;

import android.util.Base64;

/**
 * Base64 text of binary data, on one line.
 */
public class Base64Util {

	public static String encodeBytesToBase64(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
