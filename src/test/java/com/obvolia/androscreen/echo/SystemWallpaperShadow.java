package com.obvolia.androscreen.echo;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * Robolectric keeps the wallpaper a test sets but does not hand it back through peekFastDrawable
 * or getDrawable; this shadow does, as the system would.
 */
@Implements(WallpaperManager.class)
public class SystemWallpaperShadow extends ShadowWallpaperManager {

	@Implementation
	protected Drawable peekFastDrawable() {
		Bitmap bitmap = getBitmap(WallpaperManager.FLAG_SYSTEM);
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}

	@Implementation
	protected Drawable getDrawable() {
		return peekFastDrawable();
	}
}
