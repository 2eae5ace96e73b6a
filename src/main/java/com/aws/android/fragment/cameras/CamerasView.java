package com.aws.android.fragment.cameras;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.camera.Camera;

/**
 * The nearby cameras and their playback. Not written yet: it shows nothing.
 */
public class CamerasView extends FrameLayout {

    public CamerasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupViews() {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroyView() {
    }

    public void setUpCameras(Camera[] cameras) {
    }

    public void onLocationChange(Location location) {
    }
}
