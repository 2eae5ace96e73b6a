/*
 * Shows a three-image onboarding tutorial and records in default shared preferences which app
 * version it was shown for. onCreate builds the view, and two button listeners step
 * mTutorialScreenNumber through screens_res_ids, swapping the bitmap and relabelling the buttons.
 * Skip on the first screen, done on the last screen and the back key all end through
 * finishTutorial. Callers use onboardingShown to decide whether to launch the activity; it returns
 * true only while the stored value equals the current version name, so a new version shows the
 * tutorial again.
 */
package com.aws.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.aws.android.lib.BmpHelper;
import com.aws.android.lib.application.WBApplication;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.llb.R;

public class WelcomeActivity extends Activity {

    private static final int STATE_TUTORIAL = 0;
    private static final int STATE_SETTINGS = 1;
    public static final String VERSION_KEY = "onboardingVersionShown";

    private int mState = STATE_TUTORIAL;
    private int mTutorialScreenNumber = 0;
    /**
     * Screen order; mTutorialScreenNumber indexes this array and moves within 0 to length - 1,
     * which is 0..2 here.
     */
    private int screens_res_ids[] = new int[]{R.drawable.tutorial_screen_0, R.drawable.tutorial_screen_1, R.drawable.tutorial_screen_2};

    ImageView screenTutorial;
    Button buttonRight, buttonLeft;
    CheckBox alertNotificationCheckBox, myLocationCheckBox, temperatureNotificationCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTutorialView();
    }

    /**
     * Reads the installed package's versionName; if the package lookup throws
     * NameNotFoundException, the fallback "1.0" is returned.
     */
    private static String getVersionName(Context context)
    {
        String version = "1.0";

        try
        {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            if ( pi != null )
                version = pi.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {}

        return version;
    }

	public static boolean onboardingShown(Context context) 
	{
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // An empty string is the default when nothing is stored, so on a first run it matches no
        // version name and the method returns false.
        String res = sp.getString(VERSION_KEY, "");

        return res.equals(getVersionName(context));
	}

    private static void setOnboardingShown(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the value is stored before finish runs and a later
        // onboardingShown check sees it.
        sp.edit().putString(VERSION_KEY, getVersionName(context)).commit();
    }

    private void setTutorialView() {
        // Read once here and captured by both listeners, so every event tracked in this tutorial
        // uses the same account value.
        final String account = PreferencesManager.getManager().getObject("GaAccount");
        mState = STATE_TUTORIAL;
        setContentView(R.layout.welcome_activity_tutorial);
        screenTutorial = (ImageView) findViewById(R.id.screenTutorial);
        screenTutorial.setImageBitmap(BitmapFactory.decodeResource(getResources(), screens_res_ids[0], BmpHelper.getLowMemOptions()));
        mTutorialScreenNumber = 0;
        buttonLeft = (Button) findViewById(R.id.buttonCancel);
        // Left button: on the first screen it tracks a skip and ends the tutorial; on any other
        // screen it moves back one screen and relabels both buttons.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (mTutorialScreenNumber == 0) {
                    WBApplication app = (WBApplication) getApplication();
                    app.getGaTracker(account).trackEvent("tutorial", "skip", "");
                    finishTutorial();
                }
                else {
                    mTutorialScreenNumber--;
                    if (mTutorialScreenNumber < 0 || mTutorialScreenNumber > screens_res_ids.length - 1)
                        finishTutorial();
                    // Recycling the shown bitmap releases its pixels before the next screen's
                    // image is decoded.
                    Bitmap bmp = ((BitmapDrawable)screenTutorial.getDrawable()).getBitmap();
                    if (bmp != null && !bmp.isRecycled())
                        bmp.recycle();
                    screenTutorial.setImageBitmap(BitmapFactory.decodeResource(getResources(), screens_res_ids[mTutorialScreenNumber], BmpHelper.getLowMemOptions()));
                    buttonRight.setText(getResources().getString(com.aws.android.lib.R.string.next));
                    // Back on screen 0, the left button reads skip again, which matches the first
                    // branch above.
                    if(mTutorialScreenNumber == 0) {
                        buttonLeft.setText(getResources().getString(com.aws.android.lib.R.string.skip));
                    }
                    else {
                        buttonLeft.setText(getResources().getString(com.aws.android.lib.R.string.previous));
                    }
                }
            }
        });

        buttonRight = (Button) findViewById(R.id.buttonNext);
        // Right button example: on screen 1 a press recycles the bitmap, moves to 2 (the last
        // index), shows the third image and relabels this button done; the next press tracks done
        // and ends the tutorial.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (mTutorialScreenNumber == screens_res_ids.length - 1) {
                    WBApplication app = (WBApplication) getApplication();
                    app.getGaTracker(account).trackEvent("tutorial", "done", "");
                    finishTutorial();
                }
                else {
                    Bitmap bmp = ((BitmapDrawable)screenTutorial.getDrawable()).getBitmap();
                    if (bmp != null && !bmp.isRecycled())
                        bmp.recycle();
                    mTutorialScreenNumber++;
                    if (mTutorialScreenNumber < 0 || mTutorialScreenNumber > screens_res_ids.length - 1)
                        finishTutorial();
                    screenTutorial.setImageBitmap(BitmapFactory.decodeResource(getResources(), screens_res_ids[mTutorialScreenNumber], BmpHelper.getLowMemOptions()));
                    buttonLeft.setText(getResources().getString(com.aws.android.lib.R.string.previous));
                    if (mTutorialScreenNumber == screens_res_ids.length - 1) {
                        buttonRight.setText(getResources().getString(com.aws.android.lib.R.string.done));
                    }
                    else {
                        buttonRight.setText(getResources().getString(com.aws.android.lib.R.string.next));
                    }
                }
            }
        });
    }

    /**
     * Stores the current version before finishing; RESULT_OK tells a caller that started this
     * activity for a result that the tutorial closed.
     */
    private void finishTutorial() {
        setOnboardingShown(this);

        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishTutorial();
            result = true;
        }
        return result;
    }
}
