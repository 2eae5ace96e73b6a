/*
 * Screen for entering a new configuration URL. Save stores the URL, deletes command.txt from the
 * app's files directory, makes a command request, forces a command update, sends an UPDATE_EVENT
 * and closes. When started with the action "debugLx", it first logs the current command's
 * "command" entry and shows a dialog with the LightningNotification preference. It then still
 * builds the URL form underneath that dialog.
 */
package com.aws.android.lib.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aws.android.lib.AndroidCommand;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.application.EventType;
import com.aws.android.lib.data.Command;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.manager.prefs.PreferencesManager;

import java.io.File;

public class SetBackendActivity extends Activity {
    private EditText urlEditField;
    private Button saveButton;
    private ScrollView scroll;
    private LinearLayout layout;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only this intent action triggers the diagnostic dialog. Any other launch goes straight
        // to the form.
        if ("debugLx".equals(getIntent().getAction())) {
            Command c = DataManager.getManager().getCommand();
            // The command value is written at error level.
            LogImpl.getLog().error(c.get("command"));
            // The stored preference string is shown unchanged as the dialog message.
            final String lightningNotificationEnabled =
                PreferencesManager.getManager().getObject("LightningNotification");
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // set title
            alertDialogBuilder.setTitle("Lightning Enabled")
            // set dialog message
                .setMessage(lightningNotificationEnabled)
                .setCancelable(true)
                    .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                        // Yes cancels the dialog and then finishes the activity. No only finishes
                        // it.
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                            finish();
                        }
                      })
                    .setNegativeButton("No",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            finish();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        // The form is built in code: a vertical LinearLayout inside a ScrollView, which becomes
        // the content view at the end of onCreate.
        scroll = new ScrollView(this);
        scroll.setScrollBarStyle(ScrollView.SCROLLBARS_OUTSIDE_OVERLAY);
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams totalParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setPadding(10, 10, 10, 10);
        layout.setLayoutParams(totalParams);
        scroll.addView(layout);

        TextView prompt = new TextView(this);
        prompt.setText("Please enter a command URL to use:");
        layout.addView(prompt);

        urlEditField = new EditText(this);
        urlEditField.setSingleLine();
        // The field is prefilled with the scheme, so the user types only the rest of the address.
        urlEditField.setText("http://");

        layout.addView(urlEditField);

        TextView current = new TextView(this);
        // Shows the URL that AndroidCommand reports for the base context, so the old value can be
        // compared with the new one.
        current.setText("Current value: " + AndroidCommand.getConfigURL(getBaseContext()));
        layout.addView(current);

        saveButton = new Button(this);
        saveButton.setText("Save");
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field text is saved as typed, with no check, before the command steps run.
                PreferencesManager.getManager().setConfigurationURL(urlEditField.getText().toString());

                // The file path is resolved against the activity's private files directory, and
                // delete's boolean result is ignored.
                File file = new File(SetBackendActivity.this.getFilesDir(), "command.txt");
                file.delete();
                AndroidCommand.makeCommandRequest(SetBackendActivity.this);
                // If the forced update throws, the stack trace is printed, and the update event
                // and finish still run.
                try {
                    DataManager.getManager().getRequestManager().forceUpdateCommand();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DataManager.getManager().getApp().sendEvent(EventType.UPDATE_EVENT);
                finish();
            }
        });
        layout.addView(saveButton);
        setContentView(scroll);
    }
}
