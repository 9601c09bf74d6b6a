package com.obvolia.androscreen.echo.admediator;

import android.content.Context;

import com.obvolia.androscreen.echo.SimpleLogger;
import com.obvolia.androscreen.echo.contextual.ContextualInfoProvider;
import com.obvolia.androscreen.echo.utils.AdsUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide singleton; initialize must run before values are requested so the providers and
 * context exist.
 */
class BramPropertyProviderService
{
	private Context context;
	private static final BramPropertyProviderService instance = new BramPropertyProviderService();
	private final HashMap<String, String> cachedProperties;
	private final HashMap<String, IBramPropertyProvider> providers;
	private Map<String, String> defaultProperties = new HashMap<String, String>();

	private BramPropertyProviderService()
	{
		this.cachedProperties = new HashMap<String, String>();
		this.providers = new HashMap<String, IBramPropertyProvider>();
	}

	public static BramPropertyProviderService get()
	{
		return instance;
	}

	/**
	 * Initializes the bram property provider service with all the property providers
	 * that this version of the app supports.
	 */
	public static void initialize(Context context)
	{
		// Construct the service with the context.
		instance.setContext(context);

		// Add the app vector property (installed schema)
		instance.addPropertyProvider("app_vector_installed", new IBramPropertyProvider(){
			public Object getValue(Context context)
			{
				SimpleLogger.log("Received request for app vector with installed schema");

				String appVector = AdsUtil.getAppVectorEncodedBase64(context, AdsUtil.APP_VECTOR_INSTALLED_SCHEMA);

				SimpleLogger.log("Finished constructing app vector with installed schema");

				return appVector;
			}
		});

		// Add the app vector property (notification schema)
		instance.addPropertyProvider("app_vector_notification", new IBramPropertyProvider(){
			public Object getValue(Context context)
			{
				SimpleLogger.log("Received request for app vector with notification schema");

				String appVector = AdsUtil.getAppVectorEncodedBase64(context, AdsUtil.APP_VECTOR_NOTIFICATION_SCHEMA);

				SimpleLogger.log("Finished constructing app vector with notification schema");

				return appVector;
			}
		});
	}

	/**
	 * Sets a context, so that default property providers can get constructed.
	 */
	private void setContext(Context context)
	{
		this.context = context;

		// Set the default properties to the device type and the device info from the ContextualInfoProvider.
		defaultProperties.put("device_type", "android");
		// Device info is added after device_type, so it can override that entry.
		defaultProperties.putAll(ContextualInfoProvider.getDeviceInfo(context));
	}

	public void addPropertyProvider(String name, IBramPropertyProvider provider)
	{
		this.providers.put(name, provider);
	}

	public Map<String, String> getDefaultProperties()
	{
		return this.defaultProperties;
	}

	/**
	 * Values set through setPropertyValue take precedence over providers; provider results are not
	 * cached, so each call recomputes them.
	 */
	public Object providePropertyValue(String name)
	{
		Object result = this.cachedProperties.get(name);
		if (result == null)
		{
			// The item doesn't exist in the cache. Query the potential providers.
			IBramPropertyProvider provider = this.providers.get(name);
			if (provider != null)
			{
				try
				{
					// A provider exception is swallowed and gives null, which leaves any default
					// in the request.
					return provider.getValue(this.context);
				}
				catch (Exception e)
				{
					// A failing provider yields no value.
				}
			}
			return null;
		}

		return result;
	}

	public void setPropertyValue(String name, String value)
	{
		this.cachedProperties.put(name, value);
	}
}
