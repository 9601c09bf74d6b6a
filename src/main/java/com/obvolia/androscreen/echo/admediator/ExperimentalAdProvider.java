/*
 * Serves a fixed test ad without any network request: getAdUnit builds one ad unit with a
 * hardcoded title, subtitle and image URL and hands it to the callback at once. Each tracking
 * method wraps its log line between the callback's onBeforeLog and onAfterLog, and passes the view
 * returned by the first call to the second.
 */
package com.obvolia.androscreen.echo.admediator;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obvolia.androscreen.echo.App;
import com.obvolia.androscreen.echo.SimpleLogger;

class ExperimentalAdProvider implements IAdProvider
{
	public static final String PROVIDER_NAME = "experimental";

	ExperimentalAdProvider(Context context)
	{
	}

	/*
	 * IAdProvider implementation
	 */

	public void getAdUnit(IAdUnitResponseCallback callback)
	{
		// A new unit is built for every request, so each one starts with its first-impression flag
		// cleared.
		ExperimentalAdUnit adUnit = new ExperimentalAdUnit(
			"TEST AD",
			"Subtitle",
			"https://yt3.ggpht.com/-Ltc4U0kHmU8/AAAAAAAAAAI/AAAAAAAAAAA/uy8OzOc16M4/s48-c-k-no-mo-rj-c0xffffff/photo.jpg");

		// Success is reported synchronously, before getAdUnit returns.
		callback.onSuccess(adUnit);
	}

	private class ExperimentalAdUnit extends AdUnit
	{
		private boolean hasLoggedFirstImpression = false;

		public ExperimentalAdUnit(
			String title,
			String subtitle,
			String imageUrl)
		{
			super(PROVIDER_NAME, title, subtitle, imageUrl);
		}

		/*
		 * IAdUnit implementation
		 */

		boolean trackImpression(IAdInteractionCallback callback)
		{
			View currentView = callback.onBeforeLog();

			SimpleLogger.log("Logged impression for experimental ad");

			callback.onAfterLog(currentView);

			// Returns true only on the first call for this unit, because the flag is never cleared
			// afterwards.
			boolean isFirstImpression = !this.hasLoggedFirstImpression;
			this.hasLoggedFirstImpression = true;

			return isFirstImpression;
		}

		void trackOpen(IAdInteractionCallback callback)
		{
			View currentView = callback.onBeforeLog();
			// Opening only wires a click listener onto the current view; the browser launches when
			// the caller clicks the view (the list's ad row does so in onAfterLog).
			currentView.setClickable(true);
			currentView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					App.get().startActivity(launchIntent);
				}
			});

			SimpleLogger.log("Logged open for experimental ad");

			callback.onAfterLog(currentView);
		}

		boolean trackDismiss(IAdInteractionCallback callback)
		{
			View currentView = callback.onBeforeLog();

			SimpleLogger.log("Logged dismiss for experimental ad");

			callback.onAfterLog(currentView);

			// Always reports the dismiss as handled, unlike the failed unit, which returns false.
			return true;
		}
	}
}
