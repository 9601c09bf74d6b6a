// Stand-in for the Bing ad service: it is not rebuilt here, so every request answers without an ad.
package com.obvolia.androscreen.echo.admediator;

import android.content.Context;

class BingAdProvider implements IAdProvider
{
	public static final String PROVIDER_NAME = "bing";

	BingAdProvider(Context context)
	{
	}

	public void getAdUnit(IAdUnitResponseCallback callback)
	{
		callback.onFailure(new FailedAdUnit(PROVIDER_NAME), "NoFill");
	}
}
