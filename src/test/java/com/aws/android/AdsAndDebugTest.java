package com.aws.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenu;
import com.admarvel.android.ads.AdMarvelView;
import com.aws.android.ad.AdMarvelRequestBuilder;
import com.aws.android.fragment.ForecastFragment;
import com.aws.android.lib.ActivePane;
import com.aws.android.lib.AndroidCommand;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.application.EventType;
import com.aws.android.lib.debug.DebugActivity;
import com.aws.android.lib.debug.LogFileActivity;
import com.aws.android.lib.debug.SetBackendActivity;
import com.aws.android.lib.device.Debug;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.lib.search.SearchQuery;
import com.aws.android.llb.R;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The banner and page counts through their stand-ins (AdMarvelView.requests,
 * GoogleAnalyticsTracker.pageViews), and the debug screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsAndDebugTest {

    @Rule
    public final RunApp.Activities activities = new RunApp.Activities();
    private final SpriteApplication app = (SpriteApplication) RuntimeEnvironment.getApplication();
    private final List<String> pages = GoogleAnalyticsTracker.getInstance().pageViews;

    @Before
    public void setUp() throws Exception {
        AdMarvelView.requests.clear();
        pages.clear();
    }

    private static AdMarvelView.AdRequest nextBanner(int before) throws Exception {
        RunApp.waitFor(() -> AdMarvelView.requests.size() > before, 20);
        return AdMarvelView.requests.get(AdMarvelView.requests.size() - 1);
    }

    @Test
    public void openingTheForecastPaneRequestsABannerWithTheForecastSiteIdForAPhone() throws Exception {
        StandIn.pointApp();
        DataManager.getManager().getRequestManager().forceUpdateCommand();
        // other tests' places at the same spot would share its cached weather
        DataManager.getManager().clearCache();
        StandIn.use(39.739, -104.99, true);
        Typhoon typhoon = activities.start(Typhoon.class, null);
        // the Now pane's weather comes first; the banner targets it
        RunApp.waitFor(() -> RunApp.paneView(typhoon) != null
                && RunApp.text(RunApp.paneView(typhoon), R.id.temperature).contains("48"), 20);
        assertEquals(AdMarvelRequestBuilder.PHONE_SITE_ID, nextBanner(0).siteId);
        assertTrue(pages.contains("NowFragment"));

        typhoon.getHostFragManager().showFragment(ForecastFragment.class);
        AdMarvelView.AdRequest banner = nextBanner(AdMarvelView.requests.size());
        assertEquals("ForecastFragment", ActivePane.getActivePane());
        assertEquals(AdMarvelRequestBuilder.getAdMarvelRequestBuilder(typhoon).getSiteId(typhoon, 0, "ForecastFragment"), banner.siteId);
        assertEquals(AdMarvelRequestBuilder.PHONE_SITE_ID, banner.siteId);
        assertEquals("48", banner.params.get("WO1"));
        assertTrue(pages.contains("ForecastFragment"));

        // a refresh with a query carries it
        Bundle query = new Bundle();
        query.putString("query_para", "zip=80202");
        app.sendEvent(EventType.PAGE_COUNT_EVENT, query);
        assertEquals("80202", nextBanner(AdMarvelView.requests.size()).params.get("zip"));

        // a full-screen ad blocks the banner on a phone
        app.sendEvent(EventType.BLOCK_BANNER_AD);
        RunApp.waitFor(() -> false, 1);
        assertEquals(View.GONE, typhoon.getBannerAdView().getVisibility());
        app.sendEvent(EventType.UNBLOCK_BANNER_AD);
        RunApp.waitFor(() -> false, 1);
        assertEquals(View.VISIBLE, typhoon.getBannerAdView().getVisibility());
    }

    @Test
    public void theSamePaneTwiceWithin4sCountsOnePage() throws Exception {
        Bundle details = new Bundle();
        details.putString("PANE", "DetailsFragment");
        app.sendEvent(EventType.PAGE_COUNT_EVENT, details);
        app.sendEvent(EventType.PAGE_COUNT_EVENT, details);
        RunApp.waitFor(() -> false, 1);
        assertEquals(1, Collections.frequency(pages, "DetailsFragment"));
        // another pane counts at once
        details.putString("PANE", "ForecastFragment");
        app.sendEvent(EventType.PAGE_COUNT_EVENT, details);
        RunApp.waitFor(() -> false, 1);
        assertEquals(List.of("DetailsFragment", "ForecastFragment"), pages);
    }

    @Test
    public void settingACommandUrlInSetBackendActivityMakesTheAppFetchItsCommandFromThere() throws Exception {
        DataManager.getManager().getRequestManager().setCommand(AndroidCommand.getDefaultCommand(app));
        String url = StandIn.server().configUrl();
        // the search code *123 opens the screen
        SearchQuery search = activities.start(SearchQuery.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "*123"));
        SetBackendActivity backend = activities.start(SetBackendActivity.class, shadowOf(search).getNextStartedActivity());
        RunApp.views(backend.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).get(0).setText(url);
        RunApp.views(backend.getWindow().getDecorView(), Button.class, new ArrayList<Button>()).get(0).performClick();
        RunApp.waitFor(() -> DataManager.getManager().getCommand().get("StationRequestParser") != null, 20);
        assertEquals(url, PreferencesManager.getManager().getConfigurationURL());
        assertTrue(DataManager.getManager().getCommand().get("StationRequestParser").startsWith(url.replace("/config", "")));
    }

    @Test
    public void logFileActivityClearsTheLog() throws Exception {
        // the search code 123debug puts the debug screens in Typhoon's menu
        activities.start(SearchQuery.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "123debug"));
        Typhoon typhoon = activities.start(Typhoon.class, null);
        ActionMenu menu = new ActionMenu(typhoon);
        typhoon.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getTitle().equals(app.getString(R.string.menu_debug)))
                typhoon.onOptionsItemSelected(menu.getItem(i));
        DebugActivity debug = activities.start(DebugActivity.class, shadowOf(typhoon).getNextStartedActivity());

        debug.findViewById(com.aws.android.lib.R.id.button_enable_log_file).performClick();
        LogImpl.getLog().error("a line for the log file");
        debug.findViewById(com.aws.android.lib.R.id.button_show_log).performClick();
        LogFileActivity log = activities.start(LogFileActivity.class, shadowOf(debug).getNextStartedActivity());
        TextView text = (TextView) log.findViewById(com.aws.android.lib.R.id.LogTextView);
        assertTrue(text.getText().toString(), text.getText().toString().contains("a line for the log file"));

        log.findViewById(com.aws.android.lib.R.id.button_clear_log).performClick();
        assertEquals("", text.getText().toString());
        for (String file : LogImpl.getLog().getCurrentLogFile())
            assertEquals(0, new File(file).length());
        // what is logged next shows alone
        LogImpl.getLog().error("the next line");
        debug.findViewById(com.aws.android.lib.R.id.button_show_log).performClick();
        log = activities.start(LogFileActivity.class, shadowOf(debug).getNextStartedActivity());
        String shown = ((TextView) log.findViewById(com.aws.android.lib.R.id.LogTextView)).getText().toString();
        assertTrue(shown, shown.matches("[^\\u0000\n]* - the next line\n"));
        debug.findViewById(com.aws.android.lib.R.id.button_enable_log_file).performClick();
        Debug.getInstance(app).enableDebug(false);
    }
}
