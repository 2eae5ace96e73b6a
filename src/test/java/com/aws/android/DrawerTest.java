/*
 * Tests the drawer rows and the first-run, background and rate-prompt duties of Typhoon under
 * Robolectric, with the StandIn server placing the user in Denver. setUp takes the server's base
 * URL and waits until the command includes the CMS menu request, because the drawer needs it on
 * resume. Most tests start Typhoon, pick a row with RunApp.choose, and then check the pane class,
 * the next started activity (through startNext) or a WebView's last URL (through url). The
 * first-run tests edit the tncAccepted and onboardingVersionShown preferences, and the rate test
 * resets a static field by reflection.
 */
package com.aws.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.aws.android.activity.FaqActivity;
import com.aws.android.activity.GoogleTNCActivity;
import com.aws.android.activity.HurricaneCenterActivity;
import com.aws.android.activity.OnboardingActivity;
import com.aws.android.activity.SelectBackgroundActivity;
import com.aws.android.activity.SpotlightActivity;
import com.aws.android.activity.TNCActivity;
import com.aws.android.activity.WelcomeActivity;
import com.aws.android.fragment.CmsFragment;
import com.aws.android.fragment.NowFragment;
import com.aws.android.fragment.VideoFragment;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.event.EventGenerator;
import com.aws.android.lib.event.main.PageCountEvent;
import com.aws.android.llb.R;
import com.aws.android.ratemyapp.RateMyApp;
import com.aws.android.ratemyapp.RateMyAppActivity;
import com.aws.android.view.views.about.AboutDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The drawer's rows and Typhoon's first-run, background and rate-the-app duties, against the
 * stand-in server (Denver).
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Rule
    public final RunApp.Activities activities = new RunApp.Activities();
    private final Application app = RuntimeEnvironment.getApplication();
    private String base;

    @Before
    public void setUp() throws Exception {
        // Every "/config" in the config URL is removed, so all the page URLs checked below are
        // built on the server root.
        base = StandIn.pointApp().configUrl().replace("/config", "");
        StandIn.use(39.739, -104.99, true);
        // the drawer asks for its menu when Typhoon resumes: the command must have come
        RunApp.waitFor(() -> DataManager.getManager().getCommand() != null
                && DataManager.getManager().getCommand().get("CmsMetaDataRequest") != null, 20);
    }

    /** Starts the activity that the app asked for last, which must be of the type given. */
    private <T extends Activity> T startNext(Class<T> type) {
        // Each call takes the oldest unread started intent off the queue, so calls made in a row
        // see the activities in the order they were asked for.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return activities.start(type, intent);
    }

    private static String url(View view) {
        // Reads the first WebView found under the view and returns the URL that view was last
        // asked to load.
        return shadowOf(RunApp.views(view, WebView.class, new ArrayList<WebView>()).get(0)).getLastLoadedUrl();
    }

    @Test
    public void videoRowHandsTheCommandsVideoToAPlayer() throws Exception {
        Typhoon typhoon = activities.start(Typhoon.class, null);
        RunApp.choose(typhoon, typhoon.findViewById(R.id.slide_video));
        assertEquals(VideoFragment.class, typhoon.getHostFragManager().getCurrentPane());
        RunApp.paneView(typhoon).findViewById(R.id.launch_video).performClick();
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // The video address comes from the command served in setUp: the base plus "/video".
        assertEquals(base + "/video", video.getDataString());
    }

    @Test
    public void hurricaneSpotlightAndFaqRowsShowTheCommandsPages() throws Exception {
        Typhoon typhoon = activities.start(Typhoon.class, null);
        RunApp.choose(typhoon, typhoon.findViewById(R.id.slide_hurricane_center));
        // The URL is matched in full, ad and partner parameters included; the spotlight check
        // below must also contain the literal "?&".
        assertEquals(base + "/hurricane?controlad=0&showad=1&adnsid=77371&adsid=77372&partner_id=llb",
                url(startNext(HurricaneCenterActivity.class).getWindow().getDecorView()));
        RunApp.choose(typhoon, typhoon.findViewById(R.id.slide_spotlight));
        assertEquals(base + "/spotlight?&adsid=77372&partner_id=llb", url(startNext(SpotlightActivity.class).getWindow().getDecorView()));
        RunApp.choose(typhoon, typhoon.findViewById(R.id.slide_faq));
        assertEquals(base + "/faq", url(startNext(FaqActivity.class).getWindow().getDecorView()));
    }

    @Test
    public void termsAndAboutRowsOpenTheirScreens() throws Exception {
        Typhoon typhoon = activities.start(Typhoon.class, null);
        RunApp.choose(typhoon, typhoon.findViewById(R.id.slide_tc));
        TNCActivity terms = startNext(TNCActivity.class);
        assertEquals(app.getString(R.string.tnc_text1), ((TextView) terms.findViewById(R.id.tnc_text1)).getText().toString());
        terms.findViewById(R.id.tnc_google).performClick();
        startNext(GoogleTNCActivity.class);
        // GoogleTNCActivity opens the terms in turn, so the intent after it carries the Google
        // terms URL from the resources.
        assertEquals(app.getString(R.string.google_terms_url), shadowOf(app).getNextStartedActivity().getDataString());

        RunApp.choose(typhoon, typhoon.findViewById(R.id.slide_about));
        // The About row shows a dialog in place of starting an activity, so the dialog is checked
        // instead of the started-activity queue.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void choosingABackgroundChangesTheNowPanesBackground() throws Exception {
        Typhoon typhoon = activities.start(Typhoon.class, null);
        RunApp.choose(typhoon, typhoon.findViewById(R.id.slide_background));
        SelectBackgroundActivity select = startNext(SelectBackgroundActivity.class);
        // Picks the list item at position 3. The idle below runs the posted work that sets the
        // background on the frame behind the panes and returns to the Now pane.
        shadowOf(select.getListView()).performItemClick(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NowFragment.class, typhoon.getHostFragManager().getCurrentPane());
        View behindPanes = typhoon.findViewById(R.id.content_frame);
        assertEquals(R.drawable.homeplate_lg, shadowOf(behindPanes.getBackground()).getCreatedFromResId());
    }

    @Test
    public void lifestyleRowFromTheCmsMenuOpensItsPageForTheLocation() throws Exception {
        Typhoon typhoon = activities.start(Typhoon.class, null);
        ViewGroup items = (ViewGroup) typhoon.findViewById(R.id.menu_items);
        List<String> rows = new ArrayList<String>();
        // The row list is cleared before each poll because RunApp.texts appends; the wait ends
        // once the CMS rows have arrived.
        RunApp.waitFor(() -> { rows.clear(); return RunApp.texts(items, rows).contains("Outdoor Sports"); }, 20);
        // Gardening must sit exactly two rows above Pollen, and Travel Weather must not be listed
        // at all.
        assertEquals(rows.indexOf("Pollen") - 2, rows.indexOf("Gardening"));
        assertTrue(!rows.contains("Travel Weather"));

        int row = 0;
        while (!"Outdoor Sports".equals(((TextView) items.getChildAt(row)).getText().toString()))
            row++;
        RunApp.choose(typhoon, items.getChildAt(row));
        assertEquals(CmsFragment.class, typhoon.getHostFragManager().getCurrentPane());
        String page = url(RunApp.paneView(typhoon));
        // Only the prefix is checked, with Denver's coordinates and units 0, because the rnd value
        // changes on each load.
        assertTrue(page, page.startsWith(base + "/cms/page/1?loc_lat=39.739&loc_lon=-104.99&units=0&rnd="));
    }

    /** Answers the terms that Typhoon asked for with the button. */
    private void answerTerms(Typhoon typhoon, int button) {
        Intent asked = shadowOf(app).getNextStartedActivity();
        TNCActivity terms = activities.start(TNCActivity.class, asked);
        assertEquals(View.VISIBLE, terms.findViewById(button).getVisibility());
        terms.findViewById(button).performClick();
        // Robolectric does not send the terms screen's result back by itself, so its result code
        // is handed to Typhoon as the answer to the intent it started.
        shadowOf(typhoon).receiveResult(asked, shadowOf(terms).getResultCode(), null);
    }

    @Test
    public void aFirstStartShowsTheTermsThenTheWelcomeTutorial() throws Exception {
        // Removing both keys makes the next Typhoon start behave as a first start.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("tncAccepted").remove("onboardingVersionShown").commit();
        // declined: the app ends
        Typhoon typhoon = activities.start(Typhoon.class, null);
        answerTerms(typhoon, R.id.decline);
        assertTrue(typhoon.isFinishing());

        // accepted: the Welcome tutorial, whose Done leads to the panes
        typhoon = activities.start(Typhoon.class, null);
        answerTerms(typhoon, R.id.accept);
        WelcomeActivity welcome = startNext(WelcomeActivity.class);
        for (int screen = 0; screen < 3; screen++)
            welcome.findViewById(R.id.buttonNext).performClick(); // Next, Next, Done
        assertTrue(welcome.isFinishing());
        assertFalse(typhoon.isFinishing());
        assertEquals(NowFragment.class, typhoon.getHostFragManager().getCurrentPane());

        // neither shows again
        activities.start(Typhoon.class, null);
        // Once the terms are accepted and the tutorial is done, a new start opens no activity at
        // all.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anUpdateShowsTheNewVersionsTutorialOnce() throws Exception {
        // With onboardingVersionShown set to 0.1, the next start opens OnboardingActivity, which
        // loads the bundled onboarding page.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("onboardingVersionShown", "0.1").commit();
        activities.start(Typhoon.class, null);
        OnboardingActivity tutorial = startNext(OnboardingActivity.class);
        assertEquals("file:///android_asset/onboarding.html", url(tutorial.getWindow().getDecorView()));

        activities.start(Typhoon.class, null);
        // The second start opens nothing, so the first showing stored the version.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void ratePromptOpensAfterTheSetPageCounts() throws Exception {
        // a new process: no page counted yet
        Field instance = RateMyApp.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static instance to null makes RateMyApp start again from no counted pages,
        // as a new process would.
        instance.set(null, null);
        activities.start(Typhoon.class, null);
        RunApp.waitFor(() -> false, 1);
        // The one-step wait lets the start's page count take place; clearing the queue means that
        // only the rate prompt can appear below.
        shadowOf(app).clearNextStartedActivities();

        // Typhoon's start counted its first pane
        for (int i = 0; i < 39; i++)
            EventGenerator.getGenerator().invokeSubscribers(new PageCountEvent("NowFragment"));
        // Counting the pane from Typhoon's start, these 39 events make 40 pages and still no
        // prompt; the next event opens RateMyAppActivity.
        assertNull(shadowOf(app).getNextStartedActivity());
        EventGenerator.getGenerator().invokeSubscribers(new PageCountEvent("NowFragment"));
        startNext(RateMyAppActivity.class);
    }
}
