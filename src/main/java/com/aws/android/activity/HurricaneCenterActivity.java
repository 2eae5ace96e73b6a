package com.aws.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.aws.android.ad.AdMarvelRequestBuilder;
import com.aws.android.lib.ActivePane;
import com.aws.android.lib.AppType;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.application.EventType;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.llb.R;

public final class HurricaneCenterActivity 
	extends WebViewActivity
{

	/**
	 * On Create
	 * @param savedInstanceState saved info from a previous run
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Intent intentIn = getIntent();
		// The finished URL reaches WebViewActivity through the launching intent's "url" extra.
		intentIn.putExtra("url", getPageUrl(this));
		
		super.onCreate(savedInstanceState);
		super.setContentView(false);
		
		// set the preferred title
		getSupportActionBar().setTitle(R.string.menu_hurricane_center);
		
	} // onCreate

	/**
	 * The page's address: the command's HurricaneCenter with the ad parameters (also shown by
	 * HurricaneCenterFragment on large screens).
	 */
	public static String getPageUrl(Context context)
	{
		PreferencesManager prefMngr = PreferencesManager.getManager();	
		// Parameters start with '?', so the stored base URL must not already contain a query.
		String baseURL = (String)(prefMngr.getObject("HurricaneCenter"));
		StringBuffer startUrl = new StringBuffer(baseURL);
		

		// showad is 0 for the elite app type and 1 otherwise; controlad is always 0.
		startUrl.append("?controlad=0&showad=").append(AppType.isElite(context) ? "0" : "1");
		
		// Add admarvel info
		AdMarvelRequestBuilder amBuilder = AdMarvelRequestBuilder.getAdMarvelRequestBuilder(context);
		// Both site IDs are looked up under this class's simple name, with 0 for adnsid and 1 for
		// adsid.
		startUrl.append("&adnsid=").append(amBuilder.getSpecificSiteId(context, HurricaneCenterActivity.class.getSimpleName(), 0));
		startUrl.append("&adsid=").append(amBuilder.getSpecificSiteId(context, HurricaneCenterActivity.class.getSimpleName(), 1));
		startUrl.append("&partner_id=").append(context.getString(R.string.admarvel_partner_id));
		return startUrl.toString();
	}

    /**
     * On Resume
     */
    @Override
    protected void onResume()
    {
        // Refresh Active Pane:
        ActivePane.setActivePane(getClass().getSimpleName());
        // send page event for web view:		
        DataManager dataMgr = DataManager.getManager();
        // The page event is sent before super.onResume on every resume.
        dataMgr.getApp().sendEvent(EventType.PAGE_COUNT_EVENT);

        super.onResume();
    }

}
