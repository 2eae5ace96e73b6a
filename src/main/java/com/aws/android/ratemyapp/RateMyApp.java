/*
 * Decides when to ask the user to rate the app and remembers the answer. A single lazily created
 * instance loads the rated flag, the no-thanks flag, the last prompt time and the prompt count
 * from the default shared preferences; the page-view counters live only in memory. Callers enable
 * counting with setCountPage and report each page through onPageCountEvent, which launches
 * RateMyAppActivity once enough views have accumulated and a day has passed. That activity reports
 * the choice back through setAppRated, setNoThanks or setRemindMeLater; the first two stop all
 * further prompting.
 */
package com.aws.android.ratemyapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.aws.android.lib.analytics.GaTracker;
import com.aws.android.lib.manager.prefs.PreferencesManager;

public class RateMyApp {

    /**
     * One day in milliseconds: 1*24*60*60*1000 = 86,400,000, which fits in an int.
     */
    private final int PROMPT_INTERVAL = 1 * 24 * 60 * 60 * 1000;
    private final int PAGE_VIEWS_THRESHOLD = 40;
    private final int SESSION_PAGE_VIEWS_THRESHOLD = 8;
    private final int NO_THANKS_PROMPT_COUNT = 3;
    private final String APP_RATED = "rma_app_rated";
    private final String LAST_PROMPT_TS = "rma_last_prompt_ts";
    private final String PROMPT_COUNT = "rma_prompt_count";
    public final static String NO_THANKS = "rma_no_thanks";
    public final String SHOW_NO_THANKS = "rma_show_no_thanks";

    private static RateMyApp instance;
    private boolean appRated;
    private long lastPromptTs;
    private int pageViews;
    private int sessionPageViews;
    private int promptCount;
    private boolean countPageEvent;
    private Context context;
    private boolean noThanks;

    private RateMyApp(Context con) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(con);
        appRated = mPrefs.getBoolean(APP_RATED, false);
        noThanks = mPrefs.getBoolean(NO_THANKS, false);
        lastPromptTs = mPrefs.getLong(LAST_PROMPT_TS, 0);
        promptCount = mPrefs.getInt(PROMPT_COUNT, 0);
        context = con;
        Log.d("RMA", String.format("appRated=%s noThanks=%s lastPromptTs=%d promptCount=%d", appRated, noThanks, lastPromptTs, promptCount));
    }

    /**
     * Only the first caller's context is kept; later calls return the same instance whatever
     * context they pass.
     */
    public static synchronized RateMyApp getInstance(Context con) {
        if(instance == null) {
            instance = new RateMyApp(con);
        }
        return instance;
    }

    public void setCountPage(boolean con) {
        countPageEvent = con;
    }

    public void resetSessionPageViews() {
        sessionPageViews = 0;
    }

    public void onPageCountEvent(Context context) {
        // Counting stays off until setCountPage(true) is called, because countPageEvent starts
        // false.
        if(!countPageEvent || appRated || noThanks) {
            return;
        }
        pageViews++;
        sessionPageViews++;
        long ts = System.currentTimeMillis();
        // All three tests must pass, for example on the 41st counted view overall, the 9th in this
        // session, and more than 86,400,000 ms after the last prompt. With lastPromptTs still 0,
        // as on a first run, the time test passes at once.
        if(pageViews > PAGE_VIEWS_THRESHOLD && sessionPageViews > SESSION_PAGE_VIEWS_THRESHOLD && (ts-lastPromptTs) > PROMPT_INTERVAL) {
            lastPromptTs = ts;
            sessionPageViews = 0;
            // Both counters restart here, so the next prompt needs another 41 views as well as
            // another day.
            pageViews = 0;
            // The count is raised before the activity starts, so the activity's showNoThanks check
            // already sees this prompt.
            incrementPromptCount();
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Only the timestamp is persisted here; the page counters are lost when the process
            // ends.
            mPrefs.edit().putLong(LAST_PROMPT_TS, ts).commit();
            Intent intent = new Intent(context, RateMyAppActivity.class);
            intent.setPackage(context.getPackageName());
            context.startActivity(intent);
        }
    }

    public void incrementPromptCount() {
        promptCount++;
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefs.edit().putInt(PROMPT_COUNT, promptCount).commit();
    }

    public void setNoThanks() {
        noThanks = true;
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefs.edit().putBoolean(NO_THANKS, noThanks).commit();
        gaTrackevent("no_thanks", Integer.toString(promptCount));
    }

    public void setAppRated() {
        appRated = true;
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefs.edit().putBoolean(APP_RATED, appRated).commit();
        gaTrackevent("rate_us_now", Integer.toString(promptCount));
    }

    public void setRemindMeLater() {
        gaTrackevent("remind_me_later", null);
    }

    /**
     * True from the third prompt on: after prompts 1 and 2 the count is below 3, and after prompt
     * 3 it equals 3.
     */
    public boolean showNoThanks() {
    	return promptCount >= NO_THANKS_PROMPT_COUNT;
    }
    
    private void gaTrackevent(String action, String label) {
        String acc = PreferencesManager.getManager().getObject("GaAccount");
        // A null label is sent as an empty string.
        GaTracker.getInstance(acc).trackEvent("rate_my_app", action, label == null ? "": label);
    }
}
