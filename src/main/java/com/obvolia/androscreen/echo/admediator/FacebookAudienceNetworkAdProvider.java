/*
 * Fetches one native ad per request from Facebook Audience Network and adapts it into an AdUnit.
 * Each request reads the placement setting from Config, maps it to a placement id, and builds an
 * FbAdUnit whose load installs a listener before starting the SDK load. On success the listener
 * fills title, subtitle and image URL and hands the same unit back; on error it returns a
 * FailedAdUnit carrying the SDK error code. Tracking registers the caller's view with the SDK,
 * using per-unit flags so each ad records at most one impression and handles at most one open.
 */
package com.obvolia.androscreen.echo.admediator;

import android.content.Context;
import android.view.View;

import com.obvolia.androscreen.echo.App;
import com.obvolia.androscreen.echo.Config;
import com.obvolia.androscreen.echo.utils.AdsUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.ImpressionListener;
import com.facebook.ads.NativeAd;

import java.util.HashMap;
import java.util.Map;

class FacebookAudienceNetworkAdProvider implements IAdProvider {
    public static final String PROVIDER_NAME = "fb";
    private final Context context;
    private final Config config;

    FacebookAudienceNetworkAdProvider(Context context) {
        this.context = context;
        this.config = App.get().getConfig();
    }

    /**
     * Placements other than B, C, D and E use the same id as C.
     */
    private NativeAd createNativeAd(int adPlacementId) {
        if (adPlacementId == AdsUtil.AD_PLACEMENT_B) {
            return new NativeAd(context, "YOUR_FB_PLACEMENT_ID_B");
        } else if (adPlacementId == AdsUtil.AD_PLACEMENT_C) {
            return new NativeAd(context, "YOUR_FB_PLACEMENT_ID_C");
        } else if (adPlacementId == AdsUtil.AD_PLACEMENT_D) {
            return new NativeAd(context, "YOUR_FB_PLACEMENT_ID_D");
        } else if (adPlacementId == AdsUtil.AD_PLACEMENT_E) {
            return new NativeAd(context, "YOUR_FB_PLACEMENT_ID_E");
        } else {
            return new NativeAd(context, "YOUR_FB_PLACEMENT_ID_C");
        }
    }

    @Override
    public void getAdUnit(final IAdUnitResponseCallback callback) {
        // The placement is read on every request, so a Config change applies from the next ad on.
        final NativeAd nativeAd = createNativeAd(config.getAdPlacement());
        FbAdUnit fbAdUnit = new FbAdUnit(nativeAd, context);
        fbAdUnit.load(callback);
    }

    public void getAdUnits(int numUnits, IAdBatchResponseCallback callback) {
        // Not implemented.
    }

    /**
     * impressionLogged and loggingImpression together stop a second impression while one is
     * pending or done; clickLogged limits opens to one.
     */
    private class FbAdUnit extends AdUnit {
        private final Context context;
        private boolean impressionLogged = false;
        private boolean loggingImpression = false;
        private boolean clickLogged = false;
        private final NativeAd nativeAd;

        public FbAdUnit(NativeAd nativeAd, Context context) {
            super(PROVIDER_NAME);
            this.nativeAd = nativeAd;
            this.context = context;
        }

        void load(final IAdUnitResponseCallback callback) {

            // Lets the anonymous listener hand back this unit, since `this` inside it means the
            // listener.
            final AdUnit adUnit = this;
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError error) {
                    Map<String, String> failureProperties = new HashMap<>();
                    // The numeric SDK code goes into the failed unit's logging properties; the
                    // message becomes the error code.
                    failureProperties.put("Fb.ErrorCode", Integer.toString(error.getErrorCode()));
                    FailedAdUnit failedAdUnit = new FailedAdUnit(FacebookAudienceNetworkAdProvider.PROVIDER_NAME, failureProperties);
                    callback.onFailure(failedAdUnit, error.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Any non-NativeAd result is reported as a failure without touching the unit's
                    // fields.
                    if (!(ad instanceof NativeAd)) {
                        callback.onFailure(new FailedAdUnit(PROVIDER_NAME, null), "InvalidAdType");
                        return;
                    }

                    NativeAd.Image thumbnailImage = nativeAd.getAdIcon();
                    // The title is passed through AdsUtil.camelCase before display.
                    String title = AdsUtil.camelCase(nativeAd.getAdTitle());
                    nativeAd.getAdSocialContext();
                    String callToActionText = nativeAd.getAdCallToAction();
                    String greyText = nativeAd.getAdBody();

                    adUnit.setTitle(title);
                    // The body text is preferred; when it is null the call-to-action text is used
                    // as the subtitle instead.
                    adUnit.setSubtitle(greyText == null ? callToActionText : greyText);
                    adUnit.setImageUrl(thumbnailImage.getUrl());
                    callback.onSuccess(adUnit);
                }

                @Override
                public void onAdClicked(Ad ad) {
                }
            });

            // The listener is set before loading so no SDK callback is missed.
            nativeAd.loadAd();

        }

        @Override
        public void trackOpen(final IAdInteractionCallback callback) {
            // Only the first open per unit does anything; later calls return at once.
            if (clickLogged) {
                return;
            }

            final View view = callback.onBeforeLog();
            // Drops any earlier view registration; any exception here is ignored so the new view
            // can still be registered.
            try {
                nativeAd.unregisterView();
            } catch (Exception e) {
            }

            nativeAd.registerViewForInteraction(view);
            callback.onAfterLog(view);
            // The open event is tracked before the flag is set, once per unit.
            App.get().FBTrack("fb_impression_open", true);
            clickLogged = true;
        }

        @Override
        public boolean trackImpression(final IAdInteractionCallback callback) {

            // Tracked on every call, including repeats that return false below.
            App.get().FBTrack("fb_load", true);

            // Returning false tells the mediator not to log an impression event.
            if (impressionLogged || loggingImpression) {
                return false;
            }

            // Set before registering so a second call while the SDK is still pending is refused.
            loggingImpression = true;

            final View view = callback.onBeforeLog();

            nativeAd.registerViewForInteraction(view);
            nativeAd.setImpressionListener(new ImpressionListener() {
                @Override
                public void onLoggingImpression(Ad ad) {
                    // The SDK's impression callback moves the unit from pending to logged, then
                    // gives the caller its view back.
                    loggingImpression = false;
                    impressionLogged = true;
                    App.get().FBTrack("fb_impression", true);
                    callback.onAfterLog(view);
                }
            });
            return true;
        }

        @Override
        public boolean trackDismiss(IAdInteractionCallback callback) {
            return false;
        }
    }
}
