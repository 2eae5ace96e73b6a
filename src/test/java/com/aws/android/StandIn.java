package com.aws.android;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.os.Message;
import android.preference.PreferenceManager;

import com.aws.android.lib.AndroidCommand;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.application.RequestResponseProcessor;
import com.aws.android.lib.application.WBApplication;
import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.lib.request.Request;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.data.DataListener;
import com.aws.android.lib.request.data.WeatherRequest;

import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

import standin.WeatherServer;

/**
 * Test helper: the stand-in weather server (stubs/server) with the sample data, started once on a
 * free port, and the app pointed at it through its own setting, the command URL. Tests run with
 * {@code @Config(application = StandIn.App.class)} and call {@link #pointApp()} first.
 */
public final class StandIn {

    private static WeatherServer server;

    private StandIn() {
    }

    /** A bare application, so tests need not depend on the app's own one. */
    public static class App extends WBApplication {
        @Override
        protected void processMessage(Message msg) {
        }
    }

    /** The running server (started on the first call). */
    public static synchronized WeatherServer server() throws Exception {
        if (server == null) {
            server = WeatherServer.start(0, Path.of("stubs/server/sample-data.txt"));
        }
        return server;
    }

    /**
     * Sets the command URL to the server's and registers a command download, as the app does at
     * start. The terms count as accepted and the first-run tutorial as shown, so that Typhoon starts on
     * its panes.
     */
    public static WeatherServer pointApp() throws Exception {
        PreferencesManager.getManager().setConfigurationURL(server().configUrl());
        AndroidCommand.makeCommandRequest(RuntimeEnvironment.getApplication());
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("tncAccepted", true).putString("onboardingVersionShown",
                app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName).commit();
        return server();
    }

    /** Saves a location at lat/lon and makes it the current one; returns it. */
    public static Location use(double lat, double lon, boolean us) {
        Location loc = new Location();
        loc.setCenter(lat, lon);
        loc.setUs(us);
        LocationManager.getManager().saveLocation(loc);
        LocationManager.getManager().saveCurrentLocation(loc.getId());
        return LocationManager.getManager().getCurrentLocation();
    }

    /** Runs a weather request through DataManager and returns what RequestResponseProcessor hands its listeners. */
    @SuppressWarnings("unchecked")
    public static <T extends Data> T post(Class<T> type, WeatherRequest request) throws InterruptedException {
        Wait wait = new Wait();
        RequestResponseProcessor.getInstance().addListener(type, wait);
        try {
            DataManager.getManager().addRequest(request);
            return (T) wait.next();
        } finally {
            RequestResponseProcessor.getInstance().removeListener(type, wait);
        }
    }

    /** Runs a request through DataManager and returns it once its listener has been told. */
    public static <T extends Request> T run(T request) throws InterruptedException {
        Wait wait = new Wait();
        request.setListener(wait);
        if (request instanceof WeatherRequest) {
            DataManager.getManager().addRequest((WeatherRequest) request);
        } else {
            DataManager.getManager().addRequest(request);
        }
        return wait.next();
    }

    /** Collects what a request or data listener is told; next() waits up to 20 s. */
    public static final class Wait implements RequestListener, DataListener {
        private static final Object NONE = new Object();
        private final BlockingQueue<Object> got = new LinkedBlockingQueue<>();

        @Override
        public void onRequestComplete(Request request) {
            got.add(request);
        }

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public void dataReceived(Data data, long timestamp) {
            got.add(data == null ? NONE : data);
        }

        @SuppressWarnings("unchecked")
        public <T> T next() throws InterruptedException {
            Object o = got.poll(20, TimeUnit.SECONDS);
            assertNotNull("nothing arrived", o);
            return o == NONE ? null : (T) o;
        }
    }
}
