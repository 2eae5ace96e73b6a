/*
 * Reads string fields of one photo JSON object by their short keys. Each getter asks the wrapped
 * object afresh on every call, so nothing is cached. A missing key raises JSONException, which is
 * caught and printed, and the getter then returns its "" default.
 */
package com.aws.android.lib.request.photos;

import com.aws.android.lib.data.photos.PhotoParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one photo object. Each getter returns "" when its key is missing instead of throwing.
 */
public class PhotoParserImpl implements PhotoParser {
	/**
	 * These are the short keys read from each photo object.
	 */
	private static final String PHOTO_URL = "dl";	
	private static final String COMMENT = "c";	
	private static final String USERNAME = "sb";	
	private static final String LOCATION = "gls";
	private static final String THUMB_URL = "dtl";
	private static final String PHOTO_ID = "pi";
	
	/**
	 * Held by reference, not copied, so later changes to this JSONObject show up in the getters.
	 */
	JSONObject photoJson;
	
	public PhotoParserImpl(JSONObject photo){
		photoJson = photo;
	}
	
	public String getPhotoUrl() {
		String photoUrl = "";
		try {
			// An object without "dl" makes getString throw; photoUrl keeps its "" default and a
			// stack trace is printed on each call.
			photoUrl = photoJson.getString(PHOTO_URL).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return photoUrl;
	}

	public String getComment() {
		String comment = "";
		try {
			comment = photoJson.getString(COMMENT).toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return comment;
	}

	public String getUsername() {
		
		String username = "";
		try {
			username = photoJson.getString(USERNAME).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return username;
	}

	public String getLocation() {
		
		String location = "";
		try {
			location = photoJson.getString(LOCATION).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return location;
	}

	public String getThumbnailUrl() {
		String thumbUrl = "";
		try {
			thumbUrl = photoJson.getString(THUMB_URL).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return thumbUrl;
	}

	@Override
	public String getPhotoId() {
		String photoId = "";
		try {
			photoId = photoJson.getString(PHOTO_ID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return photoId;
	}
	
	
}
