package com.aws.android.event.wallpaper;

import com.aws.android.lib.event.Event;

/**
 * A button of the map wallpaper's control screen was pressed; resultCode tells which.
 */
public class WallpaperButtonPressEvent extends Event {

    private final int resultCode;

    public WallpaperButtonPressEvent(Object sender, int resultCode) {
        super(sender);
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
