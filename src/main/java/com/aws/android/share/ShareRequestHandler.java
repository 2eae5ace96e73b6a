/*
 * Fetches email share text once hourly forecast data is available. The constructor registers this
 * handler with the RequestResponseProcessor for HourlyForecast. While the handler is still valid,
 * each such delivery queues an EmailShareRequest on the DataManager. When a request completes,
 * onRequestComplete stores its subject and body and marks the handler invalid, so later forecasts
 * start no further requests. onDestroy and cleanup both unregister the handler.
 */
package com.aws.android.share;

import android.content.Context;
import android.os.Bundle;

import com.aws.android.Typhoon;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.application.RequestResponseProcessor;
import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.forecast.hourly.HourlyForecast;
import com.aws.android.lib.request.Request;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.data.DataListener;
import com.aws.android.lib.request.share.EmailShareRequest;
import com.aws.android.view.views.LifeCycleListener;

public class ShareRequestHandler implements DataListener, RequestListener, LifeCycleListener {

	private String appid;
	private EmailShareRequest emailRequest;
	private String subject;
	private String body;
	/**
	 * Starts true. It is cleared by request completion, onDestroy and cleanup, and it gates
	 * dataReceived.
	 */
	private boolean isValid;
	private Typhoon sprite;

	public ShareRequestHandler(Typhoon sprite, String appid) { 
		this.sprite = sprite;
		this.isValid = true;
		this.appid = appid;
		RequestResponseProcessor.getInstance().addListener(HourlyForecast.class, this );
	}

	private void retrieveShareInfo() {
		// Passing this as the listener is what routes the finished request back to
		// onRequestComplete.
		EmailShareRequest req = new EmailShareRequest(this, appid);
		DataManager.getManager().addRequest(req);
	}

	@Override
	public void onRequestComplete(Request request) {

		if ( request instanceof EmailShareRequest) {
			emailRequest = (EmailShareRequest) request; 
			subject = emailRequest.getEmailSubject();
			body = emailRequest.getEmailBody();
		}

		// Cleared for any completed request type, so a later HourlyForecast delivery no longer
		// triggers retrieveShareInfo.
		isValid = false;
	}

	/**
	 * Called by the request processor to see if this handler is still valid. 
	 */
	@Override
	public boolean isValid() {
		return isValid;
	}
	/**
	 * Hourly forecast data arrived; fetch the share info while still valid
	 */
	@Override
	public void dataReceived(Data data, long timestamp) {
		if( data instanceof HourlyForecast && isValid() ) {
			retrieveShareInfo();
		}
	}
	
	/**
	 * Both getters return null until an EmailShareRequest has completed.
	 */
	public String getSubject() { return subject; }
	public String getBody() { return body; }
	@Override
	public void onCreate(Context context, Bundle savedInstanceState) {
		// do nothing
	}
	@Override
	public void onResume() {
		// do nothing
	}
	@Override
	public void onPause() {
		// do nothing
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// do nothing
	}
	@Override
	public void onLowMemory() {
		// do nothing
	}
	@Override
	public void onDestroy() {
		// Same steps as cleanup, so either ends delivery and blocks further share requests.
		RequestResponseProcessor.getInstance().removeListener(HourlyForecast.class, this);
		isValid = false;
	}
	public void cleanup() {
		RequestResponseProcessor.getInstance().removeListener(HourlyForecast.class, this);
		isValid = false;
	}

}
