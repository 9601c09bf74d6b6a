// Stand-in for an ad service's native ad: loads a plain JSON ad made on the device; nothing goes over the network.
package com.inmobi.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Map;

public class InMobiNative {

	/** Told how loading and showing the ad goes. */
	public interface NativeAdListener {
		void onAdLoadSucceeded(InMobiNative ad);

		void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);

		void onAdDismissed(InMobiNative ad);

		void onAdDisplayed(InMobiNative ad);

		void onUserLeftApplication(InMobiNative ad);
	}

	private static final String CONTENT = "{\"title\":\"Sample ad\",\"description\":\"An ad made on this device\","
			+ "\"icon\":{\"url\":\"drawable://" + android.R.drawable.star_big_on + "\"}}";

	private final NativeAdListener listener;
	private String adContent;

	public InMobiNative(Activity activity, long placementId, NativeAdListener listener) {
		this.listener = listener;
	}

	/** Delivers the ad to onAdLoadSucceeded, later on the main thread. */
	public void load() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				adContent = CONTENT;
				listener.onAdLoadSucceeded(InMobiNative.this);
			}
		});
	}

	/** The ad as a JSON String: {"title", "description", "icon": {"url"}}; null before it loads. */
	public Object getAdContent() {
		return adContent;
	}

	/** The local ad has no landing page, so there is nothing to open. */
	public void reportAdClickAndOpenLandingPage(Map<String, String> params) {
	}

	/** The stand-in counts no impressions, so binding a view does nothing. */
	public static void bind(View view, InMobiNative ad) {
	}

	/** The stand-in binds nothing, so there is nothing to unbind. */
	public static void unbind(View view) {
	}
}
