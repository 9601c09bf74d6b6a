/*
 * Callbacks a host receives for each kind of wallpaper choice the user makes.
 */
package com.obvolia.androscreen.echo;

public interface WallpaperDialogListener {
    void onCustomWallpaperSelected();
    void onColorWallpaperSelected();
    void onEchoWallpaperSelected(int backgroundId);
    void onLauncherWallpaperSelected();
}
