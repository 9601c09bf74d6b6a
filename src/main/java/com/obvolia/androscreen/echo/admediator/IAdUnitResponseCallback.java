/*
 * Receives either a loaded ad unit, or a failed unit with a reason.
 */
package com.obvolia.androscreen.echo.admediator;

public interface IAdUnitResponseCallback
{
	void onSuccess(AdUnit adUnit);

	void onFailure(AdUnit adUnit, String errorMessage);
}
