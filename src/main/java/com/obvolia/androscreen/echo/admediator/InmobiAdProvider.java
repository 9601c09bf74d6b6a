/*
 * Loads InMobi native ads, which need an Activity rather than the plain context this provider
 * holds. getAdUnit stores the caller's callback, subscribes this object to the Otto bus and
 * launches AdsActivity; when that activity posts an AdBus event, onAdsActivityLaunched initializes
 * the SDK once, creates and loads an InmobiAdUnit, and unsubscribes. The unit's listener parses
 * the ad's JSON content into title, description and icon URL and reports through the stored
 * callback field. Only one request can be pending, because a new getAdUnit overwrites that field.
 */
package com.obvolia.androscreen.echo.admediator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obvolia.androscreen.echo.AdsActivity;
import com.obvolia.androscreen.echo.App;
import com.obvolia.androscreen.echo.Config;
import com.obvolia.androscreen.echo.SimpleLogger;
import com.obvolia.androscreen.echo.bus.AdBus;
import com.obvolia.androscreen.echo.bus.BusProvider;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.sdk.InMobiSdk;
import com.squareup.otto.Subscribe;

import org.json.JSONException;
import org.json.JSONObject;

class InmobiAdProvider implements IAdProvider {
    /**
     * Placement id passed to every InMobiNative this provider creates.
     */
    private static final Long INMOBI_AD_ID = 0L;
    public static final String PROVIDER_NAME = "inmobi";
    private final Context context;
    private final Config config;
    /**
     * Per-instance flag so InMobiSdk.init runs only on the first activity event.
     */
    private boolean sdkInitialized = false;

    /**
     * Read by the unit's listener when loading finishes, so it must be set before the bus event
     * arrives.
     */
    private IAdUnitResponseCallback callback;

    InmobiAdProvider(Context context) {
        this.context = context;
        this.config = App.get().getConfig();
        callback = null;
    }

    private void getAdUnitWithActivity(Activity activity) {
        InmobiAdUnit adUnit = new InmobiAdUnit(activity);
        adUnit.load();
    }

    @Override
    public void getAdUnit(final IAdUnitResponseCallback callback) {

        this.callback = callback;
        // Subscribing before starting the activity means its launch event cannot arrive unheard.
        BusProvider.getInstance().register(this);

        Intent intent = new Intent(context, AdsActivity.class);
        // Required when starting an activity from a non-activity context
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A non-activity context needs FLAG_ACTIVITY_NEW_TASK, set just above, or startActivity
        // fails.
        context.startActivity(intent);

    }

    public void getAdUnits(int numUnits, IAdBatchResponseCallback callback) {
        // Not implemented.
    }


    /**
     * Otto calls this for each posted AdBus event while this provider is registered.
     */
    @Subscribe
    public void onAdsActivityLaunched(AdBus event) {
        AdsActivity activity = event.getActivity();

        if (!sdkInitialized) {
            InMobiSdk.init(activity, "YOUR_INMOBI_ACCOUNT_ID");
            sdkInitialized = true;
        }

        getAdUnitWithActivity(activity);

        // Unsubscribing after the load stops later AdsActivity launches from starting loads no
        // request asked for.
        BusProvider.getInstance().unregister(this);
    }


    private class InmobiAdUnit extends AdUnit {
        private InMobiNative inMobiNative;

        /**
         * Alias to this unit for the anonymous listener, where `this` would mean the listener.
         */
        final AdUnit adUnit = this;

        private InmobiAdUnit(Activity activity) {
            super(PROVIDER_NAME);
            SimpleLogger.log("Inmobi ad created");
            inMobiNative = new InMobiNative(activity, INMOBI_AD_ID, new InMobiNative.NativeAdListener() {
                @Override
                public void onAdDismissed(final InMobiNative inmobiNative) {
                    SimpleLogger.log("Inmobi ad dismissed");
                }

                @Override
                public void onAdDisplayed(final InMobiNative inmobiNative) {
                    SimpleLogger.log("Inmobi ad displayed");
                }

                @Override
                public void onAdLoadFailed(final InMobiNative inmobiNative, final InMobiAdRequestStatus inMobiAdRequestStatus) {
                    SimpleLogger.log("Inmobi ad failed: " + inMobiAdRequestStatus.getMessage());

                    // Uses the provider's callback field, so it reaches whichever request set it
                    // last.
                    callback.onFailure(new FailedAdUnit(PROVIDER_NAME), inMobiAdRequestStatus.getMessage());

                }

                @Override
                public void onAdLoadSucceeded(final InMobiNative inmobiNative) {
                    SimpleLogger.log("Inmobi ad succeeded");

                    try {
                        String title = "";
                        String description = "";
                        String imageUrl = "";

                        // The content is cast to String and parsed; each field is optional and
                        // stays "" when its key is absent.
                        JSONObject json = new JSONObject((String) inmobiNative.getAdContent());

                        if (json.has("title")) {
                            title = json.getString("title");
                        }

                        if (json.has("description")) {
                            description = json.getString("description");
                        }

                        // An icon object without a "url" key throws JSONException and is reported
                        // as "ParseException", as is any malformed content.
                        if (json.has("icon")) {
                            JSONObject icon = json.getJSONObject("icon");
                            imageUrl = icon.getString("url");
                        }

                        SimpleLogger.log("Inmobi ad succeeded: " + title + " " + description + " " + imageUrl);

                        adUnit.setTitle(title);
                        adUnit.setSubtitle(description);
                        adUnit.setImageUrl(imageUrl);

                        callback.onSuccess(adUnit);

                    } catch (JSONException e) {
                        SimpleLogger.log("inmobi ad exception");
                        SimpleLogger.log(e.getMessage());
                        callback.onFailure(new FailedAdUnit(PROVIDER_NAME), "ParseException");
                    }

                }

                @Override
                public void onUserLeftApplication(final InMobiNative inmobiNative) {
                    SimpleLogger.log("Inmobi user left application");

                }
            });
        }

        void load() {
            // Load is skipped if no native object exists.
            if (inMobiNative != null) {
                SimpleLogger.log("inmobi ad load");
                inMobiNative.load();
            }
        }

        @Override
        public void trackOpen(final IAdInteractionCallback callback) {
            App.get().FBTrack("inmobi_open", true);
            SimpleLogger.log("inmobi ad opened");
            final View view = callback.onBeforeLog();
            // Reports the click and opens the landing page, then unbinds the caller's view.
            inMobiNative.reportAdClickAndOpenLandingPage(null);
            InMobiNative.unbind(view);
            callback.onAfterLog(view);
        }

        /**
         * Binds the view on every call but returns false, so the mediator never logs an impression
         * event for this provider.
         */
        @Override
        public boolean trackImpression(final IAdInteractionCallback callback) {
            App.get().FBTrack("inmobi_impression", true);
            SimpleLogger.log("Inmobi ad impression");

            final View view = callback.onBeforeLog();
            InMobiNative.bind(view, inMobiNative);
            callback.onAfterLog(view);
            return false;
        }

        @Override
        public boolean trackDismiss(IAdInteractionCallback callback) {
            // Returns false, yet the mediator logs the dismiss event regardless.
            App.get().FBTrack("inmobi_dismiss", true);
            return false;
        }
    }
}
