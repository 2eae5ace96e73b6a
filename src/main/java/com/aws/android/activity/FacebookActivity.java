package com.aws.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aws.android.llb.R;

/**
 * Shows the post of an alert, built from the extras the share button of an alert row sends (name,
 * location, expires, link, alert, picture), and hands it on to the app the user picks from a share
 * chooser. The social network's own sign-in and posting service is not part of this app.
 */
public class FacebookActivity extends Activity implements View.OnClickListener {

    private String name;
    private String post;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_post);

        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        setTitle(name);

        // The alert, where, until when, and the link to the alerts page
        post = intent.getStringExtra("alert") + "\n" + intent.getStringExtra("location") + "\n"
                + intent.getStringExtra("expires") + "\n" + intent.getStringExtra("link");
        ((TextView) findViewById(R.id.alert_post_text)).setText(post);

        findViewById(R.id.alert_post_share).setOnClickListener(this);
    }

    /**
     * The share button: the post goes out as plain text through the chooser.
     */
    @Override
    public void onClick(View v) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, name);
        send.putExtra(Intent.EXTRA_TEXT, post);
        startActivity(Intent.createChooser(send, getString(R.string.alert_post_share)));
    }
}
