package com.aws.android.lib.request.photos;

import com.aws.android.lib.request.RequestListener;

/**
 * Class for retrieving Email share parameters
 * Extends the {@link com.aws.android.lib.request.photos.PhotoShareRequest} class
 * with email specific operations
 */
public class PhotoEmailShareRequest extends PhotoShareRequest {

	/**
	 * Fixes the share type to "email". Subject and body are read through getValue under "subject"
	 * and "body".
	 */
	public PhotoEmailShareRequest(RequestListener requestListener,
			String photoId, String countryCode) {
		super(requestListener, "email", photoId, countryCode);
	}

	public String getSubject() {
		return getValue("subject");
	}
	
	public String getBody() {
		return getValue("body");
	}
}
