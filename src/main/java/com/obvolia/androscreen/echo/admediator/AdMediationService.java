/*
 * Single shared entry point that chooses an ad provider for each request and logs request and
 * interaction events around it. getAdUnit reads the "adnetwork" experiment value, looks it up in
 * the providers map, falls back to the "fb" entry when the value is absent or unregistered, and
 * wraps the caller's callback so an "ad_unit_request" event is logged before the result is passed
 * on. The track methods delegate to the AdUnit and log matching events built by
 * adUnitToEventProperties. initialize must run first: until then the map is empty and every
 * request fails with "UnknownProvider".
 */
package com.obvolia.androscreen.echo.admediator;

import android.content.Context;

import com.microsoft.android.sdk.c.EventLogger;
import com.obvolia.androscreen.echo.SimpleLogger;
import com.obvolia.androscreen.echo.ExperimentationService;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides a layer for mediating ads between ad-providers (e.g. Facebook, Bing etc)
 *
 */
public class AdMediationService implements IAdProvider {
    /**
     * Same key as FacebookAudienceNetworkAdProvider.PROVIDER_NAME, so the fallback resolves to the
     * Facebook provider.
     */
    private static final String FALLBACK_PROVIDER = "fb";

    /**
     * Created eagerly; the providers map stays empty until initialize passes a context.
     */
    private static final AdMediationService instance = new AdMediationService();
    private final HashMap<String, IAdProvider> providers = new HashMap<>();
    private Context context;

    private AdMediationService() { }

    public static AdMediationService get() {
        return instance;
    }

    /**
     * Calling this again replaces each registered provider with a fresh instance under the same
     * key.
     */
    public static void initialize(Context context) {
        instance.setContext(context);
    }

    public void getAdUnits(int numUnits, IAdBatchResponseCallback callback) {
        // Not implemented.
    }

    @Override
    public void getAdUnit(final IAdUnitResponseCallback callback) {
        // We read the "adnetwork" parameter. If it's null provide FB as a fallback.
        String adnetwork = ExperimentationService.get().getValue("adnetwork", null);
        // Defaults to "none" and is stamped on every unit returned, success or failure.
        final String experimentName = ExperimentationService.get().getValue("adexperimentname", "none");

        final String providerName;
        String providerIsFallback;

        // An absent experiment value picks the fallback directly and marks the request as a
        // fallback.
        if (adnetwork == null) {
            providerName = FALLBACK_PROVIDER;
            providerIsFallback = "true";
        } else {
            providerName = adnetwork;
            providerIsFallback = "false";
        }

        IAdProvider provider = providers.get(providerName);

        // An unregistered name also falls back, e.g. adnetwork "xyz" uses "fb" with
        // ProviderIsFallback "true" while Ad.RequestedProvider still records "xyz".
        if (provider == null) {
            if (providers.containsKey(FALLBACK_PROVIDER)) {
                provider = providers.get(FALLBACK_PROVIDER);
                providerIsFallback = "true";
            } else {
                // No fallback
                FailedAdUnit failedAdUnit = new FailedAdUnit(FALLBACK_PROVIDER);
                callback.onFailure(failedAdUnit, "UnknownProvider");
                return;
            }
        }

        // Captured by both inner callbacks, which add the outcome keys before logging.
        final HashMap<String, Object> requestProperties = new HashMap<>();
        requestProperties.put("Ad.ProviderIsFallback", providerIsFallback);
        // Null when no adnetwork value was set.
        requestProperties.put("Ad.RequestedProvider", adnetwork);

        provider.getAdUnit(new IAdUnitResponseCallback() {
            @Override
            public void onSuccess(AdUnit adUnit) {
                adUnit.setExperimentName(experimentName);

                requestProperties.put("Ad.RequestSuccess", "true");
                EventLogger.getInstance().logEvent("ad_unit_request", adUnitToEventProperties(adUnit, requestProperties));
                callback.onSuccess(adUnit);
            }

            @Override
            public void onFailure(AdUnit failedAdUnit, String errorCode) {
                failedAdUnit.setExperimentName(experimentName);

                requestProperties.put("Ad.RequestSuccess", "false");
                // A null error code is logged as "unknown" but is passed to the caller unchanged.
                requestProperties.put("Ad.Failure", errorCode != null ? errorCode : "unknown");
                EventLogger.getInstance().logEvent("ad_unit_request", adUnitToEventProperties(failedAdUnit, requestProperties));
                callback.onFailure(failedAdUnit, errorCode);
            }
        });
    }

    /**
     * The dismiss event is logged on every call, whatever the unit's trackDismiss returns.
     */
    public void trackDismiss(AdUnit adUnit, IAdInteractionCallback callback) {
        adUnit.trackDismiss(callback);

        SimpleLogger.log("ads dismiss tracked");

        EventLogger.getInstance().logEvent("ad_unit_dismiss", adUnitToEventProperties(adUnit));
    }

    /**
     * Logged only when the unit reports it started tracking, so repeat calls that the unit ignores
     * add no event.
     */
    public void trackImpression(AdUnit adUnit, IAdInteractionCallback callback) {
        if (adUnit.trackImpression(callback)) {
            SimpleLogger.log("ads impression tracked");

            EventLogger.getInstance().logEvent("ad_unit_impression", adUnitToEventProperties(adUnit));
        }
    }

    public void trackImpression(AdUnit adUnit, HashMap properties, IAdInteractionCallback callback) {
        if (adUnit.trackImpression(callback)) {

            SimpleLogger.log("ads impression tracked");

            final HashMap<String, Object> eventProperties = adUnitToEventProperties(adUnit);
            // Caller properties are merged last and override keys derived from the unit.
            eventProperties.putAll(properties);

            EventLogger.getInstance().logEvent("ad_unit_impression", eventProperties);
        }
    }

    /**
     * The open event is logged on every call, even if the unit itself ignores repeats.
     */
    public void trackOpen(AdUnit adUnit, IAdInteractionCallback callback) {
        adUnit.trackOpen(callback);

        SimpleLogger.log("ads open tracked");

        EventLogger.getInstance().logEvent("ad_unit_open", adUnitToEventProperties(adUnit));
    }

    public void trackOpen(AdUnit adUnit, HashMap properties, IAdInteractionCallback callback) {
        adUnit.trackOpen(callback);

        SimpleLogger.log("ads open tracked");

        final HashMap<String, Object> eventProperties = adUnitToEventProperties(adUnit);
        eventProperties.putAll(properties);

        EventLogger.getInstance().logEvent("ad_unit_open", eventProperties);
    }


    private HashMap<String, Object> adUnitToEventProperties(final AdUnit adUnit) {
        return adUnitToEventProperties(adUnit, null);
    }

    /**
     * Later sources overwrite earlier ones: base Ad.* keys first, then the unit's own logging
     * properties, then the passed properties, which may be null.
     */
    private HashMap<String, Object> adUnitToEventProperties(final AdUnit adUnit, final Map<String, Object> properties) {
        final HashMap<String, Object> dict = new HashMap<String, Object>() {{
            put("Ad.Provider", adUnit.getProvider());
            put("Ad.HasImage", adUnit.getImageUrl() != null ? "true" : "false");
            put("Ad.ExperimentName", adUnit.getExperimentName());
            put("Ad.UniqueId", adUnit.getUniqueId());
            put("Ad.AgeInMinutes", adUnit.getAgeInMinutes());
        }};

        final Map<String, String> adUnitProperties = adUnit.getLoggingProperties();
        if (adUnitProperties != null) {
            dict.putAll(adUnitProperties);
        }

        if (properties != null) {
            dict.putAll(properties);
        }

        return dict;
    }

    /**
     * Registers one instance each of four providers under their lookup keys; a provider missing
     * from this map can only be reached as a fallback miss.
     */
    private void setContext(Context context) {
        this.context = context;

        // Register one of each provider for use
        providers.put(FacebookAudienceNetworkAdProvider.PROVIDER_NAME, new FacebookAudienceNetworkAdProvider(context));
        providers.put("bing", new BingAdProvider(context));
        providers.put("bram", new BramAdProvider(context));
        providers.put("experimental", new ExperimentalAdProvider(context));
    }
}
