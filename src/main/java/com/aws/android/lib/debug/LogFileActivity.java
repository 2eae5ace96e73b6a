package com.aws.android.lib.debug;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aws.android.lib.R;
import com.aws.android.lib.device.LogImpl;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

/**
 * Shows the end of the file log (the files LogImpl names, read from the oldest) and clears it.
 */
public class LogFileActivity extends Activity {

    private static final int MAX_SHOWN = 100000;

    private TextView logText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_file);
        logText = (TextView) findViewById(R.id.LogTextView);
        Button clear = (Button) findViewById(R.id.button_clear_log);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] files = LogImpl.getLog().getCurrentLogFile();
                for (int i = 0; files != null && i < files.length; i++) {
                    try {
                        new FileOutputStream(files[i]).close();
                    } catch (IOException e) {
                        LogImpl.getLog().error("LogFileActivity - clear failed: " + e.getMessage());
                    }
                }
                showLog();
            }
        });
        showLog();
    }

    private void showLog() {
        StringBuilder text = new StringBuilder();
        String[] files = LogImpl.getLog().getCurrentLogFile();
        for (int i = (files == null) ? -1 : files.length - 1; i >= 0; i--) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(files[i]));
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // the file log keeps writing at its own offset after a clear; the gap
                        // before it reads as NULs
                        text.append(line.replace("\u0000", "")).append('\n');
                        if (text.length() > MAX_SHOWN) {
                            text.delete(0, text.length() - MAX_SHOWN);
                        }
                    }
                } finally {
                    reader.close();
                }
            } catch (IOException e) {
                text.append(e.getMessage()).append('\n');
            }
        }
        logText.setText(text);
    }
}
