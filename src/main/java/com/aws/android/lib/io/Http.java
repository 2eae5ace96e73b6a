package com.aws.android.lib.io;

import com.aws.android.lib.device.ErrorHandler;
import com.aws.android.lib.device.ImageImpl;
import com.aws.android.lib.device.ImageInterface;
import com.aws.android.lib.device.LogImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP calls of the requests, over HttpURLConnection. A status other than 2xx counts as a failure.
 */
public final class Http {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    private Http() {
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(CONNECT_TIMEOUT);
        con.setReadTimeout(READ_TIMEOUT);
        return con;
    }

    private static InputStream getStream(HttpURLConnection con) throws IOException {
        int code = con.getResponseCode();
        if (code < 200 || code > 299) {
            throw new IOException("HTTP " + code + " for " + con.getURL());
        }
        return con.getInputStream();
    }

    private static String read(HttpURLConnection con) throws IOException {
        try {
            return readStream(getStream(con));
        } finally {
            con.disconnect();
        }
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String readStream(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            is.close();
        }
    }

    /**
     * GETs the url and returns the body as text.
     */
    public static String getAsString(String url) throws IOException {
        return read(open(url));
    }

    /**
     * GETs the url; a failure is reported to the handler as a network error and gives null.
     */
    public static String getAsString(String url, ErrorHandler errorHandler) {
        try {
            return getAsString(url);
        } catch (IOException e) {
            LogImpl.getLog().error("Http GET failed: " + e.getMessage());
            if (errorHandler != null) {
                errorHandler.setError(url, e.getMessage(), ErrorHandler.ERROR_TYPE_NETWORK);
            }
            return null;
        }
    }

    /**
     * GETs an image; null when it cannot be fetched or decoded.
     */
    public static ImageInterface getAsImage(String url) {
        HttpURLConnection con = null;
        try {
            con = open(url);
            ImageImpl image = new ImageImpl(getStream(con));
            return (image.getDrawable() != null && image.getBitmap() != null) ? image : null;
        } catch (Exception e) {
            LogImpl.getLog().error("Http image GET failed: " + e.getMessage());
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * POSTs the body with the given content type and returns the response body.
     */
    public static String postData(String url, String body, String contentType) throws IOException {
        HttpURLConnection con = open(url);
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", contentType);
        OutputStream os = con.getOutputStream();
        try {
            os.write(body.getBytes("UTF-8"));
        } finally {
            os.close();
        }
        return read(con);
    }

    /**
     * HttpURLConnection keeps its own connection pool, so there is nothing of ours to close.
     */
    public static void shutdown() {
    }
}
