/*
 * Shows a translucent full-screen overlay of image buttons placed around a central close button;
 * each button except close reports a numeric result code to event subscribers and then finishes
 * the activity. onCreate reads the zoom level and the two animation flags from the launching
 * intent, then calls createButtons before createView, because the layout rules in createView refer
 * to the view ids assigned in createButtons. Each click handler stores its code in resultCode, and
 * returnResult wraps that code in a WallpaperButtonPressEvent sent through the shared
 * EventGenerator. The zoom buttons are hidden at zoom levels 8 and 1, and the animation button is
 * hidden when the intent says animation is not allowed.
 */
package com.aws.android.wallpaper;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aws.android.event.wallpaper.WallpaperButtonPressEvent;
import com.aws.android.lib.event.EventGenerator;
import com.aws.android.llb.R;

/**
 * This class handles all of the control requests for the wallpaper.  This includes
 * buttons for complex operations, and zooming in and out of the map. 
 * 
 */
public class MapWallpaperControlActivity extends Activity {

    /** The button that starts animation on the wallpaper. */
    private ImageView       animationButton;
    
    /** The layout for the wallpaper control buttons. */
    private RelativeLayout  buttonLayout;
    
    /** The button that refreshes the wallpaper. */
    private ImageView       refreshButton;
    
    /** The button that allows the user to customize their wallpaper. */
    private ImageView       settingsButton;
    
    /** The WeatherBug button. */
    private ImageView       weatherBugButton;
    
    /** The conditions button. */
    private ImageView       weatherButton;
    
    /** The button that closes the control window. */
    private ImageView       windowCloseButton;

    /** The button that zooms the map inwards. */
    private ImageView zoomInButton;

    /**
     * Zoom level passed in by the launching intent, defaulting to 4; createView compares it with 8
     * and 1 to decide whether the zoom-in or zoom-out button is shown.
     */
    private int zoomLevel;
    
    /** The button that zooms the map outwards. */
    private ImageView zoomOutButton;
    
    /** The resultCode from the MapWallpaperControlActivity. */
    private int resultCode = -1;
    
    /**
     * Chooses the animation button image: true shows the stop image, false the play image.
     */
    private boolean isAnimating = false; 
    /**
     * When false, createView makes the animation button invisible; it still takes up layout space.
     */
    private boolean canAnimate = true; 
    

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra keys are string resources, so the launching code must build its intent with
        // the same resource strings or these defaults are used.
        zoomLevel = getIntent().getIntExtra(getString(R.string.intent_extra_zoom_level), 4); // Start mid level
        isAnimating = getIntent().getBooleanExtra(getString(R.string.intent_extra_is_animating), false);
        canAnimate = getIntent().getBooleanExtra(getString(R.string.intent_extra_can_animate), true);
        // createButtons must run first: createView reads the button fields and their ids, and
        // would fail on null fields otherwise.
        createButtons();
        createView();
    }

    /**
     * Defines the list of buttons and button settings required to control the wallpaper.
     */
    public void createButtons() {
        
        // Every button gets a distinct id (1, 3, 4, 5, 6, 7, 8, 10) because RelativeLayout rules
        // in createView locate siblings by id; two equal ids would make those rules ambiguous.
        animationButton = new ImageView(this.getBaseContext());
        if (isAnimating) {
            animationButton.setImageResource(R.drawable.map_stop_button);
        } else {
            animationButton.setImageResource(R.drawable.map_play_button);
        }
        
        animationButton.setHapticFeedbackEnabled(true);
        animationButton.setClickable(true);
        animationButton.setId(1);
        animationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View arg0) {
                animationButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // Result codes are not the view ids: animation sends 1, weatherBug 2, zoom in 3,
                // conditions 4, settings 5, refresh 6 and zoom out 7. Subscribers see only this
                // code, so any change here must match their handling.
                resultCode = 1;
                returnResult();
            }
        });
        
        zoomInButton = new ImageView(this.getBaseContext());
        zoomInButton.setImageResource(R.drawable.zoom_in_button);

        zoomInButton.setHapticFeedbackEnabled(true);
        zoomInButton.setId(3);
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View arg0) {
                zoomInButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                resultCode = 3;
                returnResult();
            }
        });
        
        zoomOutButton = new ImageView(this.getBaseContext());
        zoomOutButton.setImageResource(R.drawable.zoom_out_button);
        zoomOutButton.setHapticFeedbackEnabled(true);
        zoomOutButton.setId(4);
        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View arg0) {
                zoomOutButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // Zoom out has view id 4 but sends code 7, so id and code must not be confused
                // when adding buttons.
                resultCode = 7;
                returnResult();
            }
        });
        
        settingsButton = new ImageView(this.getBaseContext());
        settingsButton.setImageResource(R.drawable.wallpaper_settings_button);
        settingsButton.setHapticFeedbackEnabled(true);
        settingsButton.setId(5);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View arg0) {
                settingsButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                resultCode = 5;
                returnResult();
            }
        });
        
        weatherBugButton = new ImageView(this.getBaseContext());
        weatherBugButton.setImageResource(R.drawable.wallpaper_bug_button);
        weatherBugButton.setHapticFeedbackEnabled(true);
        weatherBugButton.setId(6);
        weatherBugButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View arg0) {
                weatherBugButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                resultCode = 2;
                returnResult();
            }
        });

        weatherButton = new ImageView(this.getBaseContext());
        weatherButton.setImageResource(R.drawable.conditions_button);
        weatherButton.setHapticFeedbackEnabled(true);
        weatherButton.setId(7);
        weatherButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View arg0) {
                weatherButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                resultCode = 4;
                returnResult();
            }
        });

        refreshButton = new ImageView(this.getBaseContext());
        refreshButton.setImageResource(R.drawable.refresh_button);
        refreshButton.setHapticFeedbackEnabled(true);
        refreshButton.setId(8);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View arg0) {
                refreshButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                resultCode = 6;
                returnResult();
            }
        });
        
        windowCloseButton = new ImageView(this.getBaseContext());
        windowCloseButton.setImageResource(R.drawable.wallpaper_close_button);
        windowCloseButton.setHapticFeedbackEnabled(true);
        windowCloseButton.setId(10);
        windowCloseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View arg0) {
                windowCloseButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // Finishes without calling returnResult, so no event is sent and subscribers are
                // not told the overlay was dismissed.
                close();
            }
        }); 
    }
    
    /**
     * Creates the actual view for the wallpaper settings screen.  This is called
     * once the buttons have been created.  Defines the position and layout parameters
     * for each of the buttons within the window.
     */
    public void createView() {       
        buttonLayout = new RelativeLayout(this);
        
        // The root layout fills the window so the translucent background covers the whole screen
        // behind the buttons.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        buttonLayout.setLayoutParams(params);
        // Alpha 170 of 255 makes the dark gray backdrop about two-thirds opaque, leaving the
        // wallpaper faintly visible.
        buttonLayout.setBackgroundColor(Color.argb(170, 50, 50, 50));
        
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The close button is centered with 40px margins on every side; every other button is
        // placed relative to it or to one of its neighbours, so it must be added and positioned
        // first.
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        params1.setMargins(40, 40, 40, 40);
        windowCloseButton.setLayoutParams(params1);
        buttonLayout.addView(windowCloseButton);
        
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Animation sits above the close button; zoom in goes right, settings below and zoom out
        // left, forming a cross around the center.
        params2.addRule(RelativeLayout.ABOVE, windowCloseButton.getId());
        animationButton.setLayoutParams(params2);  
        buttonLayout.addView(animationButton);
        
        if (!canAnimate) {
            // INVISIBLE rather than GONE keeps the view's space, so the weatherBug button anchored
            // RIGHT_OF it keeps its position.
            animationButton.setVisibility(View.INVISIBLE);
        }
        
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params3.addRule(RelativeLayout.CENTER_VERTICAL);
        params3.addRule(RelativeLayout.RIGHT_OF, windowCloseButton.getId());
        zoomInButton.setLayoutParams(params3);   
        
        // dont allow zooming in past max level       
        if(zoomLevel == 8){
        	// Hidden rather than removed, so the weatherBug and conditions buttons anchored ABOVE
        	// and BELOW it still lay out normally. With the default level 4 both zoom buttons stay
        	// visible.
        	zoomInButton.setVisibility(View.INVISIBLE);
        }
        buttonLayout.addView(zoomInButton);
        
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params4.addRule(RelativeLayout.BELOW, windowCloseButton.getId());
        settingsButton.setLayoutParams(params4);        
        buttonLayout.addView(settingsButton);
        
        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params5.addRule(RelativeLayout.CENTER_VERTICAL);
        params5.addRule(RelativeLayout.LEFT_OF, windowCloseButton.getId());
        zoomOutButton.setLayoutParams(params5);    
        
     // dont allow zooming out past min level    
        if(zoomLevel == 1){
        	// Likewise kept in the layout while invisible, because the refresh button is placed
        	// BELOW it.
        	zoomOutButton.setVisibility(View.INVISIBLE);
        }
        buttonLayout.addView(zoomOutButton);
        
        RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Above zoom in and right of animation puts weatherBug at the upper-right corner of the
        // cross; the 20px left and bottom margins push it diagonally away from the center.
        params6.addRule(RelativeLayout.ABOVE, zoomInButton.getId());
        params6.addRule(RelativeLayout.RIGHT_OF, animationButton.getId());
        params6.setMargins(20, 0, 0, 20);
        weatherBugButton.setLayoutParams(params6);
        buttonLayout.addView(weatherBugButton);
        
        RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Below zoom in and right of settings places the conditions button at the lower-right
        // corner, offset by 20px left and top margins.
        params7.addRule(RelativeLayout.BELOW, zoomInButton.getId());
        params7.addRule(RelativeLayout.RIGHT_OF, settingsButton.getId());
        params7.setMargins(20, 20, 0, 0);
        weatherButton.setLayoutParams(params7);     
        buttonLayout.addView(weatherButton);
        
        RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Below zoom out and left of settings places refresh at the lower-left corner; the
        // upper-left corner is left empty.
        params8.addRule(RelativeLayout.BELOW, zoomOutButton.getId());
        params8.addRule(RelativeLayout.LEFT_OF, settingsButton.getId());
        params8.setMargins(0, 20, 20, 0);
        refreshButton.setLayoutParams(params8);
        buttonLayout.addView(refreshButton);
        
        // The layout becomes the whole activity content only after all eight buttons have been
        // added.
        setContentView(buttonLayout);       
    }
    
    /**
     * Sends the pressed button's result code to the event subscribers and
     * finishes the activity.
     */
    public void returnResult() {
        // The event carries this activity and the code set by the clicked button just before this
        // call; close follows, so every reported press also dismisses the overlay.
        EventGenerator.getGenerator().invokeSubscribers(new WallpaperButtonPressEvent(this, resultCode));
        close();
    }
    
    /**
     * Closes the Wallpaper control screen and removes the activity from view.
     */
    private void close() {
        // finish ends this activity, returning to whatever screen was showing before it was
        // launched.
        finish();
    }

}
