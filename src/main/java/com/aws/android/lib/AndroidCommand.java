package com.aws.android.lib;

import android.content.Context;

import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.data.Command;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.io.Http;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.lib.request.cache.Cache;
import com.aws.android.lib.request.requests.CommandRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where the command comes from: the default one built into this edition (raw config_llb), the
 * one last downloaded (files/command.txt), and the download from the configuration URL.
 */
public class AndroidCommand {

    public static final String COMMAND_FILE = "command.txt";

    /**
     * True after the last command download succeeded; RequestManager adopts the new command then.
     */
    public static boolean lastCommand = false;

    private static final String URLS_OBJECT = "urls";
    private static final String KEYS_OBJECT = "keys";

    /**
     * Looks the key up in the "urls" and then the "keys" settings of a command object; null when
     * the object is null or has no such key.
     */
    public static String getKeyFromJSONObject(JSONObject commandObject, String key) {
        if (commandObject == null || key == null) {
            return null;
        }
        String[] sections = { URLS_OBJECT, KEYS_OBJECT };
        for (String section : sections) {
            JSONObject sectionObject = commandObject.optJSONObject(section);
            JSONArray settings = (sectionObject == null) ? null : sectionObject.optJSONArray(SpriteCommand.SETTINGS_ARRAY);
            if (settings != null) {
                for (int i = 0; i < settings.length(); i++) {
                    JSONObject setting = settings.optJSONObject(i);
                    if (setting != null && setting.has(key)) {
                        return setting.optString(key, null);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Registers a new command download with the DataManager; RequestManager runs it.
     */
    public static void makeCommandRequest(Context context) {
        DataManager.getManager().setCommandRequest(new AndroidCommandRequest(context.getApplicationContext()));
    }

    public static Command getDefaultCommand(Context context) throws IOException, JSONException {
        return new SpriteCommand(readDefaultConfig(context), context);
    }

    /**
     * The command saved by the last good download, or the default one when none can be read.
     */
    public static Command getPreviouslyParsedCommand(Context context) throws IOException, JSONException {
        try {
            String text = Http.readStream(new FileInputStream(new File(context.getFilesDir(), COMMAND_FILE)));
            return new SpriteCommand(new JSONObject(text), context);
        } catch (Exception e) {
            LogImpl.getLog().error("Saved command unreadable, using the default: " + e.getMessage());
            return getDefaultCommand(context);
        }
    }

    /**
     * The analytics account of the default command ("" when it names none).
     */
    public static String getGaAccount(Context context) {
        String account = null;
        try {
            account = getKeyFromJSONObject(readDefaultConfig(context), SpriteCommand.KEY_GA_ACCOUNT);
        } catch (Exception e) {
            LogImpl.getLog().error("Default command unreadable: " + e.getMessage());
        }
        return (account == null) ? "" : account;
    }

    /**
     * The URL the command is downloaded from, as the settings hold it (null when unset).
     */
    public static String getConfigURL(Context context) {
        return PreferencesManager.getManager().getConfigurationURL();
    }

    private static JSONObject readDefaultConfig(Context context) throws IOException, JSONException {
        return new JSONObject(Http.readStream(context.getResources().openRawResource(R.raw.config_llb)));
    }


    /**
     * Downloads the command. A good download is saved to command.txt and marks the remote
     * command as the one to load at the next start.
     */
    private static class AndroidCommandRequest extends CommandRequest {

        private Context context;
        private Command command;

        AndroidCommandRequest(Context context) {
            this.context = context;
        }

        @Override
        public Command getCommandData() {
            return command;
        }

        @Override
        public void execute(Command unused, Cache cache) throws Exception {
            lastCommand = false;
            getData(null);
        }

        @Override
        protected void getData(Command unused) throws Exception {
            String url = getConfigURL(context);
            if (url == null || url.length() == 0) {
                setError("No configuration URL");
                return;
            }
            String text = Http.getAsString(url);
            JSONObject json = new JSONObject(text);

            FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), COMMAND_FILE));
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            command = new SpriteCommand(json, context);
            PreferencesManager pm = PreferencesManager.getManager();
            pm.setObject(SpriteCommand.KEY_REMOTE_CONFIG, "YES");
            pm.setCommandUpdateTime(System.currentTimeMillis());
            lastCommand = true;
        }
    }
}
