// Stand-in for an ad service's native ad: loads a plain ad made on the device; nothing goes over the network.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class NativeAd implements Ad {

	/** An ad image. */
	public static class Image {
		private final String url;

		Image(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}

	private AdListener adListener;
	private ImpressionListener impressionListener;
	private boolean loaded;
	private boolean impressionLogged;
	private View registeredView;

	public NativeAd(Context context, String placementId) {
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void setImpressionListener(ImpressionListener listener) {
		impressionListener = listener;
	}

	/** Delivers the ad to the listener's onAdLoaded, later on the main thread. */
	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				if (adListener != null) {
					adListener.onAdLoaded(NativeAd.this);
				}
			}
		});
	}

	/** The icon: a platform PNG drawable, in the image loader's drawable:// form, so nothing is fetched. */
	public Image getAdIcon() {
		return loaded ? new Image("drawable://" + android.R.drawable.star_big_on) : null;
	}

	public String getAdTitle() {
		return loaded ? "Sample ad" : null;
	}

	public String getAdSocialContext() {
		return loaded ? "Shown by the device" : null;
	}

	public String getAdCallToAction() {
		return loaded ? "Open" : null;
	}

	public String getAdBody() {
		return loaded ? "An ad made on this device" : null;
	}

	/**
	 * Counts the impression once, as the view is shown: told to the impression listener later on
	 * the main thread. Clicks on the view report onAdClicked.
	 */
	public void registerViewForInteraction(View view) {
		registeredView = view;
		if (!impressionLogged) {
			impressionLogged = true;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (impressionListener != null) {
						impressionListener.onLoggingImpression(NativeAd.this);
					}
				}
			});
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adListener != null) {
					adListener.onAdClicked(NativeAd.this);
				}
			}
		});
	}

	/** Takes the click listener off the registered view. */
	public void unregisterView() {
		if (registeredView != null) {
			registeredView.setOnClickListener(null);
			registeredView = null;
		}
	}
}
