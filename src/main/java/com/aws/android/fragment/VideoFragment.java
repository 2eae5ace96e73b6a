/*
 * Shows a button that opens the stored video link in whichever app handles ACTION_VIEW for that
 * URI, and a status line that reports loading or an error. onCreateView wires the button to
 * launchVideo, and onResume marks the pane active and clears any status left from an earlier
 * attempt.
 */
package com.aws.android.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aws.android.lib.ActivePane;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.llb.R;

/**
 * The video pane: its button hands the weather video (the command's VideoLink) to a player
 * through an ACTION_VIEW intent, and tells when there is no video or nothing can play it.
 */
public class VideoFragment extends SpriteFragment {

    private TextView status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        status = (TextView) view.findViewById(R.id.video_status);
        view.findViewById(R.id.launch_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchVideo();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivePane.setActivePane("VideoFragment");
        // Clears the loading or error text from the last attempt, so coming back from the player
        // starts with an empty status.
        status.setText(null);
    }

    private void launchVideo() {
        String link = PreferencesManager.getManager().getVideoLink();
        // A null or empty link means no video is known, so the error shows and no intent is sent.
        if (link == null || link.length() == 0) {
            status.setText(com.aws.android.lib.R.string.video_error);
            return;
        }
        // Loading is shown before startActivity; if no app can handle the URI, the catch below
        // replaces it with the error text.
        status.setText(com.aws.android.lib.R.string.video_loading);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            LogImpl.getLog().error("VideoFragment: nothing plays " + link);
            status.setText(com.aws.android.lib.R.string.video_error);
        }
    }
}
