/*
 * Shows the terms and conditions as three HTML texts with tappable links, plus a Google terms link
 * on Google devices that opens GoogleTNCActivity. The tncMode extra decides the buttons:
 * acceptDecline shows both, close shows only the decline button relabelled, and any other value
 * keeps the layout's visibility. Accept stores PREF_TNC_ACCEPTED in the default SharedPreferences
 * and returns RESULT_OK, while decline or close returns RESULT_CANCELED.
 */
package com.aws.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;

import com.aws.android.lib.DeviceInfo;
import com.aws.android.llb.R;
import com.aws.android.view.views.TextView;

public final class TNCActivity extends SpriteFragmentActivity
{
    public static final String INTENT_EXTRA_TNC_MODE = "tncMode";
    public static final String MODE_CLOSE = "close";
    public static final String MODE_ACCEPT_DECLINE = "acceptDecline";

    public static final String PREF_TNC_ACCEPTED = "tncAccepted";

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tnc);

        final TextView tv = (TextView) findViewById(R.id.tnc_text1);
        tv.setText(Html.fromHtml(getResources().getString(R.string.tnc_text1)));
        // LinkMovementMethod makes the links inside the HTML text respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        final TextView tv1 = (TextView) findViewById(R.id.tnc_text2);
        tv1.setText(Html.fromHtml(getResources().getString(R.string.tnc_text2)));
        tv1.setMovementMethod(LinkMovementMethod.getInstance());

        final TextView tv2 = (TextView) findViewById(R.id.tnc_text3);
        tv2.setText(Html.fromHtml(getResources().getString(R.string.tnc_text3)));
        tv2.setMovementMethod(LinkMovementMethod.getInstance());

        // The Google terms text and its click handler are set only when DeviceInfo.isGoogle is
        // true.
        if (DeviceInfo.isGoogle())
        {
            final TextView tv3 = (TextView) findViewById(R.id.tnc_google);
            tv3.setText(Html.fromHtml(getResources().getString(R.string.tnc_google)));
            tv3.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(final View v)
                {
                    final Intent intent = new Intent(TNCActivity.this, GoogleTNCActivity.class);
                    startActivity(intent);
                }
            });
        }

        final Button accept = (Button) findViewById(R.id.accept);
        final Button cancel = (Button) findViewById(R.id.decline);

        accept.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(final View v)
            {
                final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(TNCActivity.this);
                final boolean tncAccepted = sp.getBoolean(TNCActivity.PREF_TNC_ACCEPTED, false);
                // The flag is written only when it is unset, so accepting again does no second
                // commit; the result is RESULT_OK either way.
                if (!tncAccepted)
                    sp.edit().putBoolean(TNCActivity.PREF_TNC_ACCEPTED, true).commit();
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(final View v)
            {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        // A missing extra leaves both buttons as the layout declares them.
        final String extra = getIntent().getStringExtra(INTENT_EXTRA_TNC_MODE);
        if (extra != null)
        {
            if (extra.equals(MODE_ACCEPT_DECLINE))
            {
                accept.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.VISIBLE);
            } else if (extra.equals(MODE_CLOSE))
            {
                // In close mode the decline button reads Close but still returns RESULT_CANCELED.
                cancel.setText(R.string.btn_close);
                cancel.setVisibility(View.VISIBLE);
            }
        }
    }
}
