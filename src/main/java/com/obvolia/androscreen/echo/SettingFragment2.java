/*
 * Shows a list of recommended-app ad items in a second settings tab. onCreateView inflates the
 * layout, sets up the shared ImageLoader and calls setupList, which makes an empty
 * RecommendedAppsAdapter and shows the spinner. addZenitAd checks for a connected network and
 * starts ZenitTask. Its worker fetches one ad as JSON, records the tracking beacon URLs in
 * ZenitUtil, inserts the ad at the top of the list on the UI thread and fires the load beacon.
 * refresh clears the list only when both fetching flags are false.
 */
package com.obvolia.androscreen.echo;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obvolia.androscreen.echo.utils.ZenitUtil;
import com.microsoft.android.sdk.c.EventLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingFragment2 extends Fragment {
    private RecommendedAppsAdapter adapter;
    private ArrayList<SettingAdItem> settingAdItemArrayList;
    private ListView listView;
    private ProgressBar spinner;
    /**
     * Set by setupList and refresh; refresh clears the list only while both are false, so the pair
     * acts as an in-progress guard.
     */
    private boolean fetchingFacebookAd = false;
    private  boolean fetchingHeyzapAd = false;
    public ImageLoader imgLoader;
    /**
     * NUM_HEYZAP_ADS also sets the image loader's thread pool size in onCreateView.
     */
    private static final int NUM_FB_ADS = 10;
    private static final int NUM_HEYZAP_ADS = 10;

    /**
     * Runs the download off the UI thread; an IOException is only logged and leaves the list
     * unchanged.
     */
    private class ZenitTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            String zenitUrl = "http://zenit.io/api/v1/ads?ak=YOUR_ZENIT_APP_KEY";
            try {
                downloadUrl(zenitUrl);
            } catch (IOException e) {
                SimpleLogger.log("Unable to retrieve web page. URL may be invalid.");
            }

            return null;
        }
    }

    public SettingFragment2() {

    }

    /**
     * Joins the body's lines without separators, which JSON parsing does not need. It then
     * requires status ok and a creatives array, and uses only the first creative. The ad is
     * dropped when payload, title, subtitle, image_url or the beacons object is missing, while
     * click_url and each beacon may be null. Any exception, such as an empty creatives array or a
     * missing status key, is printed and adds nothing.
     */
    private void readStream(InputStream is) {
        InputStreamReader isr;
        isr = new InputStreamReader(is);

        BufferedReader reader = new BufferedReader(isr);
        StringBuilder builder = null;
        try {
            // available() only sizes the builder; the loop below still reads to the end of the
            // stream.
            builder = new StringBuilder(is.available());
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            JSONObject json = new JSONObject(builder.toString());
            String status = json.getString("status");
            if (status.equals("ok") &&
                    json.has("creatives")) {
                JSONArray creatives = json.optJSONArray("creatives");

                if (creatives == null) {
                    return;
                }

                JSONObject creative = creatives.getJSONObject(0);

                if (creative != null) {
                    SimpleLogger.log("Zenit ad: " + creative);
                    String click_url = creative.optString("click_url", null);
                    String image_url = creative.optString("image_url", null);
                    JSONObject payload = creative.optJSONObject("payload");
                    String title = null;
                    String subtitle = null;

                    if (payload != null) {
                        title = payload.optString("title", null);
                        subtitle = payload.optString("subtitle", null);
                    } else {
                        return;
                    }

                    if (title == null || subtitle == null || image_url == null) {
                        SimpleLogger.log("No Zenit ad");
                        return;
                    }

                    JSONObject beacons = creative.optJSONObject("beacons");
                    String ad_load_beacon = null;

                    if (beacons == null) {
                        return;
                    }

                    ad_load_beacon = beacons.optString("AD_LOAD", null);
                    String ad_show_beacon = beacons.optString("AD_SHOW", null);
                    String ad_hide_beacon = beacons.optString("AD_HIDE", null);

                    ZenitUtil.setAdShowURL(ad_show_beacon);
                    ZenitUtil.setAdHideURL(ad_hide_beacon);
                    ZenitUtil.setAdLoadURL(ad_load_beacon);

                    EventLogger.getInstance().logEvent("zenit_ad_impression");
                    ZenitAd zAd = new ZenitAd(click_url, ad_load_beacon, ad_show_beacon, ad_hide_beacon);
                    final SettingAdItem ad = new SettingAdItem(2,
                            title, subtitle, image_url);
                    // This runs on ZenitTask's worker, so the insert is posted to the UI thread,
                    // and index 0 puts the ad above any rows already there. getActivity returns
                    // null once the fragment is detached, and the resulting exception is caught
                    // below.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.add(0, ad);
                        }
                    });

                    // The load beacon goes out from its own task right after the insert is posted,
                    // without waiting for the insert to run.
                    new ZenitUtil.TrackZenitAdTask().execute(ad_load_beacon);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connects with a 15 s connect timeout and a 10 s read timeout and parses the body only for
     * HTTP 200; any other status is ignored without a log. Once the stream is opened, finally
     * closes it.
     */
    private void downloadUrl(String myurl) throws IOException {

        InputStream is = null;
        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            int response = conn.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                readStream(is);
            }

        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * getActiveNetworkInfo is null when no network is active; both that case and a disconnected
     * network only log.
     */
    private void addZenitAd() {
        SimpleLogger.log("Adding Zenit Ads");

        ConnectivityManager connMgr = (ConnectivityManager)
                getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            new ZenitTask().execute();
        } else {
            SimpleLogger.log("No network connection");
        }
    }

    /**
     * Marks both fetches as in progress before anything loads, which holds off refresh until the
     * flags are cleared.
     */
    private void setupList() {

        fetchingHeyzapAd = true;
        fetchingFacebookAd = true;

        adapter = new RecommendedAppsAdapter(getActivity(), new ArrayList<SettingAdItem>(),
                imgLoader);

        spinner.setVisibility(View.VISIBLE);

        if (listView == null) {
            SimpleLogger.log("Error - listView Null");
        }

        listView.setAdapter(adapter);
        // The backing list starts empty, so addAll adds no rows and the list opens showing only
        // the spinner.
        settingAdItemArrayList = new ArrayList<SettingAdItem>();
        adapter.addAll(settingAdItemArrayList);

    }

    /**
     * Posts to the UI thread so worker code can call it; when there is no activity, the fragment
     * is detached and nothing happens.
     */
    private void hideSpinner() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (spinner.getVisibility() == View.VISIBLE) {
                        spinner.setVisibility(View.GONE);
                    }
                }

            });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_setting_fragment2,
                container, false);

        listView = (ListView) rootView.findViewById(R.id.listView2);
        spinner = (ProgressBar)rootView.findViewById(R.id.page_spinner_2);

        // The singleton ImageLoader is configured here with NUM_HEYZAP_ADS threads, and setupList
        // hands the same instance to the adapter through imgLoader.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .threadPoolSize(NUM_HEYZAP_ADS)
                .build();
        imgLoader = ImageLoader.getInstance();
        imgLoader.init(config);

        setupList();

        return rootView;
    }

    /**
     * Clears the adapter and shows the spinner only when no fetch is marked in progress, then
     * marks both as started; it does not start a fetch itself.
     */
    public void refresh() {

        if (!fetchingFacebookAd &&
                !fetchingHeyzapAd) {
            fetchingHeyzapAd = true;
            fetchingFacebookAd = true;

            //Clear old entries from the list
            adapter.clear();
            spinner.setVisibility(View.VISIBLE);
            settingAdItemArrayList = new ArrayList<SettingAdItem>();
        }
    }
}
