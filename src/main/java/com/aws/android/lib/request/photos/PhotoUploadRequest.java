/*
 * Uploads a photo. Fields gathered through Builder are placed in a JSON body, and the base address
 * from the command (plus "?") is signed over the POST method and that exact body. The body is then
 * posted as JSON. A "photoId" in the response is stored for getPhotoId; it stays null when the
 * post fails or the response lacks it. execute simply runs getData and ignores the cache.
 */
package com.aws.android.lib.request.photos;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.data.Command;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.io.Http;
import com.aws.android.lib.request.Request;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.cache.Cache;
import com.aws.android.lib.security.HmacUrl;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoUploadRequest extends
Request {
	
	public static final String COMMAND_KEY_PULSE_PHOTO_UPLOAD = "PulsePhotoUpload";

	String description;
	String location;
	String date;
	String photoName;
	String userName;
	String email;
	boolean emailMe;
	String extension;
	String photoData;
	String tags;
	String photoId;
	
	/**
	 * Collects the upload fields through chained setters that each return the same builder;
	 * anything not set stays null, and emailMe defaults to false.
	 */
	public static class Builder {
		String description;
		String location;
		String date;
		String photoName;
		String userName;
		String email;
		boolean emailMe;
		String extension;
		String photoData;
		String tags;
		RequestListener listener;
		
		public Builder(RequestListener rl){
			listener = rl;
		}
		
		public Builder setDescription(String description){
			this.description = description;
			return this;
		}
		
		public Builder setLocation(String location){
			this.location = location;
			return this;
		}
		
		public Builder setDate(String date){
			this.date = date;
			return this;
		}
		
		public Builder setPhotoName(String photoName){
			this.photoName = photoName;
			return this;
		}
		
		public Builder setUserName(String userName){
			this.userName = userName;
			return this;
		}
		
		public Builder setEmail(String email){
			this.email = email;
			return this;
		}
		
		public Builder setEmailMe(boolean emailMe){
			this.emailMe = emailMe;
			return this;
		}
		
		public Builder setExtension(String extension){
			this.extension = extension;
			return this;
		}
		
		public Builder setPhotoData(String photoData){
			this.photoData = photoData;
			return this;
		}
		
		public Builder setTags(String tags){
			this.tags = tags;
			return this;
		}
		
		/**
		 * The builder's values are copied into the request at this point, so setters called
		 * afterwards do not change a request already built.
		 */
		public PhotoUploadRequest build(){
			PhotoUploadRequest request = new PhotoUploadRequest(listener, this);
			return request;
		}
	}
	
	/**
	 * Private, so instances come only from Builder.build; the listener goes to the base class and
	 * photoId is left for the response to fill.
	 */
	private PhotoUploadRequest(RequestListener rl, Builder builder) {
		super(rl);
		date = builder.date;
		description = builder.description;
		email = builder.email;
		emailMe = builder.emailMe;
		extension = builder.extension;
		location = builder.location;
		photoData = builder.photoData;
		photoName = builder.photoName;
		tags = builder.tags;
		userName = builder.userName;
		date = builder.date;
		
	}
	
	private String executeRequest(URL url){
		String response = null;
		try {			
			JSONObject requestBody = new JSONObject();
		    requestBody.accumulate("photoComments",description);
		    requestBody.accumulate("photoLocationString",location);
		    requestBody.accumulate("photoDateTakenString",date);
		    requestBody.accumulate("photoExtension",extension);
		    requestBody.accumulate("photoDataBase64",photoData);
		    requestBody.accumulate("photoName",photoName);
		    requestBody.accumulate("photoTags",tags);
		    requestBody.accumulate("userEmail",email);
		    requestBody.accumulate("userName",userName);
		    // Inverted flag: emailMe true sends skipNotification false, and the default false
		    // sends true.
		    requestBody.accumulate("skipNotification",!emailMe);
		    String requestBodyString = requestBody.toString();
		    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(DataManager.getManager().getApp().getApplicationContext());
		    String hashKey_android = preferences.getString("hashKey_android", "YOUR_HASH_KEY");
		    String authenticationId_android = preferences.getString("authId_android", "YOUR_AUTH_ID");
		    // The signature covers requestBodyString, so the body is serialized first and that
		    // same string is posted below; editing the body after this line would post content
		    // different from what was signed.
		    url = HmacUrl.AddAuthenticationParameters(authenticationId_android, hashKey_android, "POST", requestBodyString, url);
		    // The logged body includes the full base64 photo data.
		    LogImpl.getLog().debug(requestBodyString);
		    response = Http.postData(url.toString(), requestBodyString, "application/json");
		} catch (IOException e) {
			e.printStackTrace();
		}	catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	public String getPhotoId() {
		return photoId;
	}
	
	protected void getPhotos(Command cmd) throws Exception{
		
	}
	
	private void parsePhotoResponse(JSONObject data){
		try {
			// A response without "photoId" throws JSONException, leaving photoId at its previous
			// value.
			photoId = data.getString("photoId");
		} catch (JSONException e) {
		}
	}
	
	@Override
	public void execute(Command cmd, Cache cache) throws Exception{
		getData(cmd);
	}
	
	@Override
	protected void getData(Command cmd) throws Exception{
		
		StringBuilder request = new StringBuilder(cmd.get(COMMAND_KEY_PULSE_PHOTO_UPLOAD));
		// Upload fields travel in the body, so the query stays empty.
		request.append("?");
		
		JSONObject jsonData = null;
		
		String res = executeRequest(new URL(request.toString()));
		
		Log.d("PhotoUploadRequest", "result=" + res);
		
		if (res != null) {
			
			boolean jsonParseError = false;
			try {
				jsonData = new JSONObject(res);
			} catch (JSONException e) {
				jsonParseError = true;
			}
			
			if (!jsonParseError) parsePhotoResponse(jsonData);
		}
	}
	
}
