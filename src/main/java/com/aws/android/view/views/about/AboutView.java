package com.aws.android.view.views.about;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.aws.android.lib.DeviceInfo;
import com.aws.android.lib.R;
import com.aws.android.view.views.TextView;

/**
 * This class is the ScrollView for displaying the interior contents of the about dialog.
*/
public final class AboutView extends ScrollView {

    /** The x-indent for the text views in the about dialog. */
    private static final int INDENT_X = 10;
    
    /** The y-indent used for the space between rows of text. */
    private static final int INDENT_Y = 5;
            
    /**
     * The constructor for the AboutView class.  Creates text views for the different portions
     * of the About text.
     * @param context The application context in which this view is being created.
     */
    public AboutView(final Context context) {
        super(context);
        // ScrollView holds a single direct child, so every row goes into this one vertical layout,
        // which is added last.
        LinearLayout aboutLayout = new LinearLayout(context);
        aboutLayout.setOrientation(LinearLayout.VERTICAL);

        TextView version = new TextView(context);
        // setPadding takes raw pixels, so INDENT_X and INDENT_Y are not scaled for screen density.
        version.setPadding(INDENT_X, INDENT_Y, INDENT_X, INDENT_Y);
        version.setTextColor(Color.WHITE);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // If getPackageInfo returns null, the version row is still added but stays without
            // text.
            if (packageInfo != null) {
                String versionStr = context.getString(R.string.about_version);
                versionStr += " " + packageInfo.versionName;
                version.setText(versionStr);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Fallback when the package can't be found: about_version followed by " 1.0".
            String versionStr = context.getString(R.string.about_version);
            versionStr += " 1.0";
            version.setText(versionStr);
        }
        aboutLayout.addView(version);

        TextView aboutParOne = new TextView(context);
        aboutParOne.setPadding(INDENT_X, INDENT_Y, INDENT_X, INDENT_Y);
        aboutParOne.setTextColor(Color.WHITE);
        aboutParOne.setText(R.string.about_link_intro);
        aboutLayout.addView(aboutParOne);

        Button aboutLink = new Button(context);
        // The label and the browser target read the same string, so the button shows the URL it
        // opens.
        aboutLink.setText(R.string.about_link_url);
        aboutLink.setPadding(INDENT_X, INDENT_Y, INDENT_X, INDENT_Y);
        aboutLink.setOnClickListener(new OnClickListener() {
            public void onClick(final View v) {
                // Create a VIEW intent and launch the browser with the desired URL.
                Intent launchBrowserIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(getContext().getString(R.string.about_link_url)));
                getContext().startActivity(
                        launchBrowserIntent);
            }
        });

        aboutLayout.addView(aboutLink);

        TextView aboutParTwo = new TextView(context);
        aboutParTwo.setPadding(INDENT_X, INDENT_Y, INDENT_X, INDENT_Y);
        aboutParTwo.setTextColor(Color.WHITE);
        aboutParTwo.setText(R.string.about_body);
        aboutLayout.addView(aboutParTwo);
        
        // The license notice and the Apache link are added only when DeviceInfo.isGoogle() is
        // false.
        if (!DeviceInfo.isGoogle()) {
        
            TextView licenseNotice = new TextView(context);
            licenseNotice.setPadding(INDENT_X, INDENT_Y, INDENT_X, INDENT_Y);
            licenseNotice.setTextColor(Color.WHITE);
            licenseNotice.setText(R.string.about_licenses_bing);
            aboutLayout.addView(licenseNotice);
            
            Button apacheLink = new Button(context);
            apacheLink.setText(R.string.apache_license_url);
            apacheLink.setPadding(INDENT_X, INDENT_Y, INDENT_X, INDENT_Y);
            apacheLink.setOnClickListener(new OnClickListener() {
                public void onClick(final View v) {
                    // Create a VIEW intent and launch the browser with the desired URL.
                    Intent launchBrowserIntent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(getContext().getString(R.string.apache_license_url)));
                    getContext().startActivity(
                            launchBrowserIntent);
                }
            });
            aboutLayout.addView(apacheLink);            
        }
        
        addView(aboutLayout);
    }
}
