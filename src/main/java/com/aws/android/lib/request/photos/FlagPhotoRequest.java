/*
 * Reports a photo with one or more reasons. Callers add reasons through the setters, then
 * execute() builds a GET URL carrying the photo id and the comma-joined reasons. It signs the URL
 * with credentials from the default shared preferences, fetches the response and reads a success
 * flag and a message from the JSON. The cache is never used, because execute() ignores it and
 * getData(Command) does nothing.
 */
package com.aws.android.lib.request.photos;

import android.content.Context;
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
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FlagPhotoRequest extends Request {

	public static final String COMMAND_KEY_PULSE_FLAG_PHOTO = "PulseFlagPhoto";
	private boolean flagSuccess;
	private String message;
	private String photoId;
	/**
	 * Reasons accumulate in call order; calling the same setter twice adds the reason twice.
	 */
	private ArrayList<String> flags;

	public FlagPhotoRequest(RequestListener rl, String photoId) {
		super(rl);
		this.photoId = photoId;
		this.flags = new ArrayList<String>();
	}

	public void setCopyright() {
		this.flags.add("copyright");
	}

	public void setExplicit() {
		this.flags.add("explicit");
	}

	public void setMislabled() {
		this.flags.add("mislabeled");
	}

	public void setPoorQuality() {
		this.flags.add("poorQuality");
	}

	/**
	 * HmacUrl adds authentication parameters for a GET from the stored auth id and hash key; any
	 * exception, including a failed fetch, makes this return null.
	 */
	private String executeRequest(URL url) {
		String res = null;
		try {
			Context context = DataManager.getManager().getApp()
					.getApplicationContext();
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			String hashKey = sp.getString("hashKey_android",
					"HASH_KEY_PLACEHOLDER");
			String authId = sp.getString("authId_android", "AUTH_ID_PLACEHOLDER");
			URL cacherUrl = HmacUrl.AddAuthenticationParameters(authId,
					hashKey, "GET", "", url);
			res = Http.getAsString(cacherUrl.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	protected void flagPhoto(Command command) throws Exception {

		String objectUrl = command.get(COMMAND_KEY_PULSE_FLAG_PHOTO);
		StringBuilder urlCharSoup = new StringBuilder(objectUrl);
		urlCharSoup.append("?photoId=");
		urlCharSoup.append(this.photoId);
		urlCharSoup.append("&flags=");
		for (String s : flags) {
			urlCharSoup.append(s);
			urlCharSoup.append(',');
		}
		if (flags.size() > 0)
			urlCharSoup.deleteCharAt(urlCharSoup.length() - 1);
		String jsonString = executeRequest(new URL(urlCharSoup.toString()));

		parseFlagPhotoResult(jsonString);
	}

	/**
	 * A JSONException leaves both fields at their previous values (false and null at first); if
	 * "dfpw" parses but "m" is missing, only flagSuccess changes.
	 */
	private void parseFlagPhotoResult(String data) {
		try {
			JSONObject o = new JSONObject(data);
			flagSuccess = o.getBoolean("dfpw");
			message = o.getString("m");
		} catch (JSONException e) {
		}
	}

	public boolean isSuccess() {
		return flagSuccess;
	}

	public String getMessage() {
		return message;
	}

	@Override
	protected void getData(Command command) throws Exception {

	}

	/**
	 * Overridden so the flag call runs directly, without any cache check or store.
	 */
	@Override
	public void execute(Command command, Cache cache) throws Exception {
		flagPhoto(command);
	}
}
