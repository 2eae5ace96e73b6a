/*
 * Holds the settings of one home-screen widget: its id, location, text color, background palette
 * index, update time, background-image flag, visible pane and clock package name. It is built
 * either with defaults or from a WidgetManager.WidgetParser, whose location id is resolved through
 * LocationManager; the background picker edits the palette index and saves the descriptor through
 * WidgetManager.
 */
package com.aws.android.lib.widget;

import android.graphics.Color;

import com.aws.android.lib.data.Location;
import com.aws.android.lib.manager.loc.LocationManager;

public class WidgetDescriptor {
    /**
     * 1000 * 60 * 60 * 2 gives 7,200,000 milliseconds.
     */
    public static final int DATA_CACHE_TIME = 1000 * 60 * 60 * 2; // two hours

    /** The widget id from the AppWidgetManager */
    private int widgetId;
    private Location location;
    private int textColor;
    /**
     * A WidgetColorsContainer palette index, not a color int, unlike textColor which holds an
     * actual Color value.
     */
    private int backgroundColor;
    private long updateTime;
    private boolean useBackgroundImage;
    private int visiblePane;
    private String clockPackageName;

    /**
     * Defaults: id 0, no location, white text, palette index 16 (COLOR_CLEAR), update time -1,
     * pane 0 and an empty clock package name.
     */
    public WidgetDescriptor() {
        widgetId = 0;
        location = null;
        textColor = Color.WHITE;
        backgroundColor = WidgetColorsContainer.COLOR_CLEAR;
        updateTime = -1;
        useBackgroundImage = false;
        visiblePane = 0;
        clockPackageName = "";
    }
    public WidgetDescriptor(WidgetManager.WidgetParser parser) {
        widgetId = parser.getWidgetId();
        // Only the location id comes from the parser; whatever LocationManager returns for it is
        // stored as is.
        location = LocationManager.getManager().getLocation(parser.getLocationId());
        textColor = parser.getTextColor();
        backgroundColor = parser.getBackgroundColor();
        updateTime = parser.getUpdateTime();
        useBackgroundImage = parser.getUseBackgroundImage();
        visiblePane = parser.getVisiblePane();
        clockPackageName = parser.getClockPackageName();
    }

    public int getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public boolean getUseBackgroundImage() {
        return useBackgroundImage;
    }

    public void setUseBackgroundImage(boolean useBackgroundImage) {
        this.useBackgroundImage = useBackgroundImage;
    }

    public int getVisiblePane() {
    	return visiblePane;
    }

    public void setVisiblePane(int visiblePane) {
    	this.visiblePane = visiblePane;
    }

    public String getClockPackageName() {
    	return clockPackageName;
    }

    public void setClockPackageName(String clockPackageName) {
    	this.clockPackageName = clockPackageName;
    }
}
