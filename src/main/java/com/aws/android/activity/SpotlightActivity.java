/*
 * Shows the Spotlight web page through WebViewActivity, building its address from the stored
 * SpotlightWebURL plus ad site and partner parameters, and counts each visit as a page view.
 */
package com.aws.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.aws.android.ad.AdMarvelRequestBuilder;
import com.aws.android.lib.ActivePane;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.application.EventType;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.llb.R;

public final class SpotlightActivity extends WebViewActivity
{
	/**
	 * The page's address: the command's SpotlightWebURL with the ad parameters (also shown by
	 * SpotlightFragment on large screens).
	 */
	public static String getPageUrl(final Context context)
	{
		final String url = PreferencesManager.getManager().getObject("SpotlightWebURL");
		// The extra parameters are appended with '&', not '?', so the stored URL is treated as
		// already having a query part.
		final StringBuffer sb = new StringBuffer(url);

		final AdMarvelRequestBuilder builder = AdMarvelRequestBuilder.getAdMarvelRequestBuilder(context);
		sb.append("&adsid=").append(builder.getSpecificSiteId(context, SpotlightActivity.class.getSimpleName(), 0));
		sb.append("&partner_id=").append(context.getString(R.string.admarvel_partner_id));
		return sb.toString();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		final Intent intent = getIntent();
		// The url extra is written before super.onCreate, so it is already on the intent when the
		// superclass's setup runs.
		intent.putExtra("url", getPageUrl(this));

		super.onCreate(savedInstanceState);

		super.setContentView(false);

		getSupportActionBar().setTitle(R.string.menu_spotlight);
	}

	@Override
	protected void onResume()
	{
		ActivePane.setActivePane(getClass().getSimpleName());
		DataManager.getManager().getApp().sendEvent(EventType.PAGE_COUNT_EVENT);
		super.onResume();
	}
}
