/*
 * Gives ad units the current view around each interaction they log.
 */
package com.obvolia.androscreen.echo.admediator;

import android.view.View;

public interface IAdInteractionCallback
{
	View onBeforeLog();

	void onAfterLog(View currentView);
}
