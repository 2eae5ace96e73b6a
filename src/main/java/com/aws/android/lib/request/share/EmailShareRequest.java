/*
 * Fetches email share text from the URL that the Command holds under
 * COMMAND_KEY_PULSE_EMAIL_SHARE, then answers lookups against the reply. Both execute and getData
 * call getEmailShare. It adds target, type and appid as query parameters, signs the URL through
 * HmacUrl with credentials from the default SharedPreferences, and parses the reply. The r.c array
 * of key/value objects is kept in cArray, which getValue, getEmailBody and getEmailSubject read
 * afterwards, so they return null until a request has parsed.
 */
package com.aws.android.lib.request.share;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.data.Command;
import com.aws.android.lib.io.Http;
import com.aws.android.lib.request.Request;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.cache.Cache;
import com.aws.android.lib.security.HmacUrl;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailShareRequest extends Request {

	public final static String SHARE_TYPE = "ShareSpark";
	public final static String TARGET_EMAIL = "email";
	
	public static final String COMMAND_KEY_PULSE_EMAIL_SHARE = "PulsePhotoShare";
	private JSONArray cArray;
	private String target = TARGET_EMAIL;
	private String type = SHARE_TYPE;
	private String appid;

	public EmailShareRequest(RequestListener rl, String appid) {
		super(rl);
		this.appid=appid;
	}

	/**
	 * Returns the response body, or null when reading preferences, signing or the HTTP call
	 * throws; the exception is only printed.
	 */
	private String executeRequest(URL url) {
		String result = null;

		try {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(DataManager.getManager()
							.getApp().getApplicationContext());
			// Missing preference keys fall back to the fixed default strings given here.
			String hashKey = prefs.getString("hashKey_android",
					"YOUR_HASH_KEY");
			String authId = prefs.getString("authId_android",
					"YOUR_AUTH_ID");
			URL authUrl = HmacUrl.AddAuthenticationParameters(authId, hashKey,
					"GET", "", url);
			result = Http.getAsString(authUrl.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/*
	 * Create the EmailShare request.
	 */
	protected void getEmailShare(Command command) throws Exception {
		String firmShareUrl = command.get(COMMAND_KEY_PULSE_EMAIL_SHARE);
		firmShareUrl += "?";
		// For appid "a1" the request reads <base>?target=email&type=ShareSpark&application=a1.
		String result = executeRequest(new URL(firmShareUrl
				+ "target=" + target + "&type=" + type + "&application="+appid));
		parseEmailShare(result);
	}

	private void parseEmailShare(String result) {
		try {
			JSONObject j = new JSONObject(result);
			// A reply without r or r.c throws here and leaves cArray as it was.
			j = j.getJSONObject("r");
			cArray = j.getJSONArray("c");
		} catch (org.json.JSONException e) {
		}
	}

	public String getValue(String str) {
		if (cArray != null) {
			try {
				for (int i = 0; i < cArray.length(); i++) {
					JSONObject jsonObj = cArray.getJSONObject(i);
					String key = jsonObj.getString("key");
					String value = jsonObj.getString("value");
					// The first entry whose key matches wins, so a later entry with the same key
					// is never returned.
					if( key.equals(str) ){
						return value;
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return null;
	}
	
	@Override
	protected void getData(final Command command) throws Exception {
		getEmailShare(command);
	}
	
	@Override
	public void execute(Command command, Cache cache) throws Exception {
		getEmailShare(command);
	}
	
	public String getEmailBody() {
		return getValue("body_html");
	}
	
	public String getEmailSubject() {
		return getValue("subject");
	}
}
