package com.aws.android.activity;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Shows the page given by the intent extra "url", with an optional button below it (hidden
 * unless a subclass shows it).
 */
public class WebViewActivity extends SpriteFragmentActivity
{
    protected Button button1;

    /**
     * Builds the screen and loads the page; the URL is read here, so subclasses may put it after
     * super.onCreate.
     */
    protected void setContentView(boolean unused)
    {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        WebView webView = new WebView(this);
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        button1 = new Button(this);
        button1.setVisibility(View.GONE);
        button1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onButtonOneClicked();
            }
        });
        layout.addView(button1);

        setContentView(layout);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    protected void onButtonOneClicked()
    {
    }
}
