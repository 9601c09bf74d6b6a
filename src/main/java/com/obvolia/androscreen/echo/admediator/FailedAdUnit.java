/*
 * Ad unit passed to onFailure when a load fails: it carries only the provider name and any logging
 * properties, and its tracking methods do nothing and return false.
 */
package com.obvolia.androscreen.echo.admediator;

import java.util.Map;

class FailedAdUnit extends AdUnit
{
	public FailedAdUnit(String providerName)
	{
		this(providerName, null);
	}

	public FailedAdUnit(String providerName, Map<String, String> loggingProperties)
	{
		super(providerName);

		this.setLoggingProperties(loggingProperties);
	}

	boolean trackImpression(IAdInteractionCallback callback)
	{
		return false;
	}

	void trackOpen(IAdInteractionCallback callback)
	{
	}

	boolean trackDismiss(IAdInteractionCallback callback)
	{
		return false;
	}
}
