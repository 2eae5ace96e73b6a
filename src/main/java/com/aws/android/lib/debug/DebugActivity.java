/*
 * Debug screen built from the debug layout. Its button opens LogFileActivity. Its toggle shows and
 * saves the file-logging preference and applies it at once to the shared LogImpl log. Each control
 * is wired only if the layout contains it, and onDestroy removes both listeners.
 */
package com.aws.android.lib.debug;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import com.aws.android.lib.R;
import com.aws.android.lib.device.LogImpl;

public class DebugActivity extends Activity {
    Button showLogButton;
    ToggleButton enableLogFileButton;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug);
        showLogButton = (Button) findViewById(R.id.button_show_log);
        if (showLogButton != null) {
            showLogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent cds = new Intent(DebugActivity.this, LogFileActivity.class);
                    // NEW_TASK is added to the intent that starts the log viewer.
                    cds.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(cds);
                }
            });
        }
        // Declared final so the toggle's click listener can use it.
        final SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        enableLogFileButton = (ToggleButton) findViewById(R.id.button_enable_log_file);
        if (enableLogFileButton != null) {
            // The toggle starts from the saved preference, and is off when nothing is stored.
            enableLogFileButton.setChecked(
                    preferences.getBoolean(getString(R.string.prefs_enable_file_log), false));
            enableLogFileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When onClick runs, the toggle has already switched, so isChecked gives the
                    // new state.
                    boolean enableFileLog = enableLogFileButton.isChecked();
                    SharedPreferences.Editor prefEditor = preferences.edit();
                    prefEditor.putBoolean(getString(R.string.prefs_enable_file_log), enableFileLog);
                    // commit writes the value synchronously before the live log is switched to
                    // match it.
                    prefEditor.commit();
                    LogImpl.getLog().enableFileLog(enableFileLog);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        if (showLogButton != null) {
            showLogButton.setOnClickListener(null);
        }
        if (enableLogFileButton != null) {
            enableLogFileButton.setOnClickListener(null);
        }
        super.onDestroy();
    }
}
