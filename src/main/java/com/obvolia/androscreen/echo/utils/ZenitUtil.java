/*
 * Keeps four ad-tracking URLs in static fields that are set and read through plain accessors, and
 * sends a tracking request by passing a URL to TrackZenitAdTask, which performs an HTTP GET on a
 * background thread. The fields are shared across the whole process with no synchronisation, and
 * each getter returns null until its setter has run. A failed request or a non-200 reply is only
 * logged, and no result is passed back to the caller.
 */
package com.obvolia.androscreen.echo.utils;

import android.os.AsyncTask;

import com.obvolia.androscreen.echo.SimpleLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ZenitUtil {
    public static final String ZENIT_ADS = "http://zenit.io/api/v1/ads?ak=";
    public static final String ZENIT_AK = "ZENIT_APP_KEY_PLACEHOLDER";

    private static String AD_LOAD_URL;
    private static String AD_SHOW_URL;
    private static String AD_HIDE_URL;
    private static String AD_CLICK_URL;

    public static String getAdClickURL() {
        return AD_CLICK_URL;
    }

    public static String getAdHideURL() {
        return AD_HIDE_URL;
    }

    public static String getAdLoadURL() {
        return AD_LOAD_URL;
    }

    public static String getAdShowURL() {
        return AD_SHOW_URL;
    }

    public static void setAdClickURL(String AD_CLICK_URL) {
        ZenitUtil.AD_CLICK_URL = AD_CLICK_URL;
    }

    public static void setAdHideURL(String AD_HIDE_URL) {
        ZenitUtil.AD_HIDE_URL = AD_HIDE_URL;
    }

    public static void setAdLoadURL(String AD_LOAD_URL) {
        ZenitUtil.AD_LOAD_URL = AD_LOAD_URL;
    }

    public static void setAdShowURL(String AD_SHOW_URL) {
        ZenitUtil.AD_SHOW_URL = AD_SHOW_URL;
    }

    public static class TrackZenitAdTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            try {
                // Only params[0] is used, so calling execute with no argument throws
                // ArrayIndexOutOfBoundsException, which is not caught here. Only IOException is
                // caught, and that includes a malformed URL and a timeout.
                trackZenit(params[0]);
            } catch (IOException e) {
                SimpleLogger.log("Unable to retrieve web page. URL may be invalid.");
            }
            return null;
        }

    }

    private static void trackZenit(String url) throws IOException {
        InputStream is = null;
        try {
            URL loggerURL = new URL(url);
            HttpURLConnection con = (HttpURLConnection) loggerURL.openConnection();
            // Allows up to 10 seconds to read and 15 seconds to connect; going past either limit
            // throws SocketTimeoutException, which the task logs.
            con.setReadTimeout(10000 /* milliseconds */);
            con.setConnectTimeout(15000 /* milliseconds */);
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.connect();
            int response = con.getResponseCode();
            // Only a 200 reply opens the body stream, and the finally block below closes it
            // whether or not the logging succeeds.
            if (response == HttpURLConnection.HTTP_OK) {
                is = con.getInputStream();
                SimpleLogger.log("Success tracking Zenit ad: " + url);
            } else {
                SimpleLogger.log("Error tracking Zenit ad");
            }

        } finally {
            if (is != null) {
                is.close();
            }
        }
    }
}
