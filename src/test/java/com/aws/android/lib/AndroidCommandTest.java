package com.aws.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.data.Command;
import com.aws.android.lib.device.AndroidContext;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.lib.request.requests.CommandRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidCommandTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AndroidContext.setApplicationContext(context);
    }

    @Test
    public void defaultCommandComesFromConfigLlb() throws Exception {
        Command command = AndroidCommand.getDefaultCommand(context);
        assertEquals("10", command.get("GaEventSamplingModulus"));
        assertEquals("UA-00000000-1", AndroidCommand.getGaAccount(context));
    }

    @Test
    public void downloadedCommandIsAdoptedSavedAndReadAtNextStart() throws Exception {
        final byte[] body = "{\"urls\":{\"s\":[{\"DownloadTestURL\":\"http://example.invalid/live\"}]},\"keys\":{\"s\":[]}}".getBytes("UTF-8");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/config", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        try {
            PreferencesManager pm = PreferencesManager.getManager();
            pm.setCommandUpdateTime(0);
            pm.setConfigurationURL("http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/config");
            AndroidCommand.makeCommandRequest(context);
            CommandRequest request = DataManager.getManager().getRequestManager().getCommandRequest();
            request.execute(null, null);

            assertTrue(AndroidCommand.lastCommand);
            assertTrue(request.getCommandData().isValid());
            assertEquals("YES", pm.getObject("RemoteConfig"));
            assertEquals(new String(body, "UTF-8"),
                    new String(Files.readAllBytes(new File(context.getFilesDir(), "command.txt").toPath()), "UTF-8"));
            pm.setObject("DownloadTestURL", null);
            assertEquals("http://example.invalid/live", AndroidCommand.getPreviouslyParsedCommand(context).get("DownloadTestURL"));
        } finally {
            server.stop(0);
        }
    }
}
