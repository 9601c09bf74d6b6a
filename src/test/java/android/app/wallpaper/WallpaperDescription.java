package android.app.wallpaper;

/**
 * Test-side shim: Robolectric 4.18.1's wallpaper shadow names this class, which the SDK 35
 * framework jar lacks, so WallpaperManager would fail to load in tests without it.
 */
public final class WallpaperDescription {
}
