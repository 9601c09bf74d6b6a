package com.obvolia.androscreen.echo.admediator;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.obvolia.androscreen.echo.App;
import com.obvolia.androscreen.echo.ExperimentationService;
import com.obvolia.androscreen.echo.SimpleLogger;
import com.obvolia.androscreen.echo.utils.HTTPUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BramAdProvider implements IAdProvider
{
	private static final String DefaultBramURL = "https://adserver.example/api/v1/ad";
	private String bramURL;
	public static final String PROVIDER_NAME = "bram";

	BramAdProvider(Context context)
	{
		// The URL can be overridden through the "bramUrl" experiment value; otherwise the built-in
		// default is used.
		bramURL = ExperimentationService.get().getValue("bramUrl", DefaultBramURL);

		// Initialize the bram property provider service.
		BramPropertyProviderService.initialize(context);
	}

	/*
	 * IAdProvider implementation
	 */

	public void getAdUnit(IAdUnitResponseCallback callback)
	{
		BramAdUnit adUnit = new BramAdUnit();
		adUnit.load(callback);
	}

	private class BramAdUnit extends AdUnit
	{
		private boolean hasLoggedFirstImpression = false;

		BramAdUnit()
		{
			super(PROVIDER_NAME);
		}

		/*
		 * IAdUnit implementation
		 */

		boolean trackImpression(IAdInteractionCallback callback)
		{
			SimpleLogger.log("Logged impression for bram ad");

			boolean isFirstImpression = !this.hasLoggedFirstImpression;
			this.hasLoggedFirstImpression = true;

			return isFirstImpression;
		}

		void trackOpen(IAdInteractionCallback callback)
		{
			SimpleLogger.log("Logged open for bram ad");

			Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getClickUrl()));
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			App.get().startActivity(launchIntent);
		}

		boolean trackDismiss(IAdInteractionCallback callback)
		{
			SimpleLogger.log("Logged dismiss for bram ad");

			return true;
		}

		void load(IAdUnitResponseCallback callback)
		{
			SimpleLogger.log("load bram ads");

			// Add certain fields in the request (defaults, computed values, literal values) and allow
			// the ones that were added to be sent to the logging call in onFailure/onSuccess
			final Map<String, String> adLoggingProperties = new HashMap<String, String>();
			// The request is built before the call so the logging map already holds the request
			// fields when either callback fires.
			JSONObject adRequest = buildAdRequest(adLoggingProperties);

			// Captured so the anonymous callback can fill in and hand back this same unit.
			final BramAdUnit adUnit = this;

			// Execute the call to get the actual ad.
			try
			{
				HTTPUtil.postJSON(bramURL, adRequest.toString(), new Callback()
				{
					// Called if the request could not be executed due to cancellation, a connectivity problem or timeout.
					// Because networks can fail during an exchange, it is possible that the remote server accepted the
					// request before the failure.
					public void onFailure(Call call, IOException e)
					{
						SimpleLogger.log("failure %s", e.getLocalizedMessage());
						callback.onFailure(new FailedAdUnit(PROVIDER_NAME), "IOError");
					}

					// Called when the HTTP response was successfully returned by the remote server. The callback may proceed to read
					// the response body with Response.body(). The response is still live until its response body is closed with
					// response.body().close(). The recipient of the callback may even consume the response body on another thread.
					// Note that transport-layer success (receiving a HTTP response code, headers and body) does not necessarily
					// indicate application-layer success: response may still indicate an unhappy HTTP response code like 404 or 500.
					public void onResponse(Call call, Response response)
					{
						try
						{
							// A failed body read throws into the catch below and is reported as
							// "ParseError".
							String responseStr = response.body().string();

							JSONObject responseJson = new JSONObject(responseStr);

							// Try to read and log the information about the advert; it is optional.
							final JSONObject bramInfo = responseJson.optJSONObject("_bram");
							if (bramInfo != null && bramInfo.length() > 0)
							{
								for (Iterator<String> i = bramInfo.keys(); i.hasNext(); )
								{
									String key = i.next();
									// JSON nulls are logged as the text "(null)" so every key
									// still yields a string.
									Object value = bramInfo.isNull(key) ? "(null)" : bramInfo.get(key);

									adLoggingProperties.put(String.format("Bram.Response.%s", key), value.toString());
								}
							}

							// "ads" is an array of ads; only the first one is used.

							if (responseJson.isNull("ads"))
							{
								// There is no ad. Notify the parent and exit.
								callback.onFailure(new FailedAdUnit(PROVIDER_NAME), "NoFill");
							}
							else
							{
								// We found an ad. Parse the object and populate the ad unit.
								final JSONArray ads = responseJson.getJSONArray("ads");
								// An empty "ads" array is treated like a missing one: "NoFill",
								// but with the logging properties attached.
								if (ads.length() > 0)
								{
									// Get the first ad.
									final JSONObject ad = ads.getJSONObject(0);

									// title, description and targetUrl are required; if any is
									// missing the ad fails with "ParseError".
									final String title = ad.getString("title");
									final String description = ad.getString("description");
									final String clickUrl = ad.getString("targetUrl");

									try
									{
										// Images are optional: a missing array or entry only skips
										// the image, and the ad is still delivered.
										final JSONArray images = ad.getJSONArray("images");
										if (images.length() > 0)
										{
											// Use the last image
											final JSONObject image =
												images.getJSONObject(images.length() - 1);

											final String imageUrl = image.getString("imageUrl");

											adUnit.setImageUrl(imageUrl);
										}
									}
									catch (JSONException e)
									{
										// No images. Proceed without an image.
									}

									adUnit.setTitle(title);
									adUnit.setSubtitle(description);
									adUnit.setClickUrl(clickUrl);
									adUnit.setLoggingProperties(adLoggingProperties);

									// Notify the parent.
									callback.onSuccess(adUnit);

									// Returns so the "NoFill" failure below is only reached when
									// the array was empty.
									return;
								}

								// No ads in the array. Notify the parent and exit.
								callback.onFailure(new FailedAdUnit(PROVIDER_NAME, adLoggingProperties), "NoFill");
							}
						}
						catch (Exception e)
						{
							SimpleLogger.log(e.toString());
							callback.onFailure(new FailedAdUnit(PROVIDER_NAME, adLoggingProperties), "ParseError");
							return;
						}
					}
				});
			}
			catch (Exception e)
			{
				// The request could not even be started.
				SimpleLogger.log(e.toString());
				callback.onFailure(new FailedAdUnit(PROVIDER_NAME), "IOError");
			}
		}

		/**
		 * Constructs a JSON object for the bram request. Write in the "adLoggingProperties" any properties
		 * that are controlled by the experimentation service that should be logged with the Ad Unit.
		 */
		private JSONObject buildAdRequest(Map<String, String> adLoggingProperties)
		{
			// Fields are filled in order defaults, computed, literal, method; each later stage can
			// override the earlier ones.
			JSONObject adRequest = new JSONObject();

			// Add all default values for non-existing keys
			Map<String, String> defaultValues = BramPropertyProviderService.get().getDefaultProperties();
			for (String key : defaultValues.keySet())
			{
				if (!adRequest.has(key))
				{
					try
					{
						adRequest.put(key, defaultValues.get(key));
					}
					catch (JSONException e)
					{
						// notExpected
					}
				}
			}

			// Read the computed properties that we can use to add additional properties.
			Set<String> computedPropertyNames = ExperimentationService.get().getValues("bram/computed");
			for (String key : computedPropertyNames)
			{
				Object currentValue = BramPropertyProviderService.get().providePropertyValue(key);
				try
				{
					// We should always override the computed values unless the value we retrieve is null.
					if (currentValue != null || !adRequest.has(key))
					{
						// A null value only lands here when the key is absent; with org.json, put
						// with null removes the key, so no field is written.
						adRequest.put(key, currentValue);
					}

					// Also add information to the logging information.
					adLoggingProperties.put(String.format("Bram.Request.Computed.%s", key), currentValue == null ? null : currentValue.toString());
				}
				catch (JSONException e)
				{
					// notExpected
				}
			}

			// Read the literal properties that we can use to added additional properties.
			Set<String> literalPropertyNames = ExperimentationService.get().getKeys("bram/literal");
			for (String key : literalPropertyNames)
			{
				String currentValue = ExperimentationService.get().getValue("bram/literal/" + key, null);
				try
				{
					// We should always override the literal values unless the value we retrieve is null.
					if (currentValue != null || !adRequest.has(key))
					{
						// A null literal never replaces a default or computed value.
						adRequest.put(key, currentValue);
					}

					// Also add information to the logging information.
					adLoggingProperties.put(String.format("Bram.Request.Literal.%s", key), currentValue);
				}
				catch (JSONException e)
				{
					// notExpected
				}
			}

			// Read if the "method" property was set.
			String method = ExperimentationService.get().getValue("bram/method", null);
			// An empty method string is ignored, just like a missing one.
			if (method != null && method.length() > 0)
			{
				try
				{
					adRequest.put("method", method);

					// Also add information to the logging information.
					adLoggingProperties.put("Bram.Request.Method", method);
				}
				catch (JSONException e)
				{
					// notExpected
				}
			}

			return adRequest;
		}
	}
}
