package com.aws.android.lib.request.photos;

import com.aws.android.lib.request.RequestListener;

/**
 * Class for retrieving Facebook share parameters
 * Extends the {@link com.aws.android.lib.request.photos.PhotoShareRequest} class
 * with Facebook specific operations
 */
public class PhotoFacebookShareRequest extends PhotoShareRequest {

	/**
	 * Fixes the share type to "facebook". Title, description and link are read through getValue
	 * under those same keys.
	 */
	public PhotoFacebookShareRequest(RequestListener requestListener,
			String photoId, String countryCode) {
		super(requestListener, "facebook", photoId, countryCode);
	}

	public String getTitle() {
		return getValue("title");
	}
	public String getDescription() {
		return getValue("description");
	}
	public String getLink() {
		return getValue("link");
	}
}
