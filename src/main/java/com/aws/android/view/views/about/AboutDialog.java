package com.aws.android.view.views.about;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;

import com.aws.android.llb.R;

/**
 * The class holding the About dialog of the application.
 *
 */
public final class AboutDialog extends Dialog {
    /**
     * The constructor for the AboutDialog class. Creates the dialog with
     * the specified invocation context and sets its name and view.
     * @param context  The application context in which this dialog is being invoked
     */
    public AboutDialog(final Context context) {
        super(context, R.style.dialog);
        // The title string comes from the lib R class, while the style above comes from the llb R
        // class.
        setTitle(context.getString(com.aws.android.lib.R.string.about_title));
        setContentView(new AboutView(context));
        // White title to match the white text rows in AboutView.
        getWindow().setTitleColor(Color.WHITE);

    }
}
