/*
 * Computes the value of one named request property from the context when asked.
 */
package com.obvolia.androscreen.echo.admediator;

import android.content.Context;

public interface IBramPropertyProvider
{
	Object getValue(Context context);
}
