package com.aws.android.fragment;

/**
 * The name of the photo thumbnails pane, which the ad tables key on. No pane shows photos in a grid
 * in this build.
 */
public class PhotoGridFragment {
}
