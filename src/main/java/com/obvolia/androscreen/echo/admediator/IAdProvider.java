package com.obvolia.androscreen.echo.admediator;

/**
 * This interface is used from different content providers to allow them to
 * provide an {@link AdUnit}.
 */
interface IAdProvider
{
	void getAdUnit(IAdUnitResponseCallback callback);
}
