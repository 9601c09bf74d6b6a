/*
 * Typed getters and setters over one private SharedPreferences file, each pair bound to a fixed
 * string key with its own default for unset values. Writes go through apply(), so they return
 * before the value reaches disk, while reads see the new value at once. String sets are copied on
 * read and on write, the unlock pattern is encoded as a delimited string of points, and per-app
 * grouping uses a key built from the package name.
 */
package com.obvolia.androscreen.echo;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvolia.androscreen.echo.security.Point;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's settings, kept in one SharedPreferences file. Where a value is written under one name
 * and read under another, both names use the same key.
 */
public class Config {
	/**
	 * File name of the preferences; changing it leaves every saved setting behind in the old file.
	 */
	private static final String PREFS = "echo_config";
	/** Stored by setVersion(); getVersion() below 1 means a first run. */
	public static final int CURRENT_VERSION = 1;

	private final SharedPreferences prefs;

	public Config(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private boolean getBool(String key, boolean def) { return prefs.getBoolean(key, def); }
	/**
	 * Each setter opens its own editor and applies one value, so a burst of setters makes as many
	 * separate apply calls.
	 */
	private void putBool(String key, boolean value) { prefs.edit().putBoolean(key, value).apply(); }
	private long getLong(String key, long def) { return prefs.getLong(key, def); }
	private void putLong(String key, long value) { prefs.edit().putLong(key, value).apply(); }
	private int getInt(String key, int def) { return prefs.getInt(key, def); }
	private void putInt(String key, int value) { prefs.edit().putInt(key, value).apply(); }

	private Set<String> getSet(String key) {
		// Callers must not change the set SharedPreferences returns, so a copy goes out; null
		// stays null so callers can tell unset from empty.
		Set<String> set = prefs.getStringSet(key, null);
		return set == null ? null : new HashSet<String>(set);
	}

	private void putSet(String key, Set<String> set) {
		// Stored as a copy so later changes to the caller's set don't touch what was written; a
		// null set removes the key.
		prefs.edit().putStringSet(key, set == null ? null : new HashSet<String>(set)).apply();
	}

	public boolean shouldLockScreenActivate() { return getBool("lockscreen_activate", true); }
	public void setLockScreenShouldActivate(boolean value) { putBool("lockscreen_activate", value); }

	public boolean hasUpgradedToPremium() { return getBool("premium", false); }
	public void setHasUpgradedToPremium(boolean value) { putBool("premium", value); }

	public long getLastAdload() { return getLong("last_ad_load", 0); }
	public void setLastAdLoad(long value) { putLong("last_ad_load", value); }

	public void setLastAdUpdate(long value) { putLong("last_ad_update", value); }

	public int getVersion() { return getInt("version", 0); }
	/**
	 * Always stores CURRENT_VERSION, so after one call getVersion() returns 1 instead of the
	 * first-run 0.
	 */
	public void setVersion() { putInt("version", CURRENT_VERSION); }

	public long getLastPermissionPrompt() { return getLong("last_permission_prompt", 0); }
	public void setLastPermissionPrompt(long value) { putLong("last_permission_prompt", value); }

	/**
	 * Read and written under different names; both use the keyguard_locked key.
	 */
	public boolean isSystemLockscreenOn() { return getBool("keyguard_locked", false); }
	public void setKeyguardLocked(boolean value) { putBool("keyguard_locked", value); }

	public boolean shouldShowStatusBar() { return getBool("show_status_bar", true); }
	public void setShowStatusBar(boolean value) { putBool("show_status_bar", value); }

	public boolean shouldFastLaunch() { return getBool("fast_launch", false); }
	public void setFastLaunch(boolean value) { putBool("fast_launch", value); }

	public boolean shouldUseImmersiveMode() { return getBool("immersive_mode", false); }
	public void setUseImmersiveMode(boolean value) { putBool("immersive_mode", value); }

	/** Seconds the screen stays on while the lock screen shows. */
	public int getEchoDuration() { return getInt("echo_duration", 15); }
	public void setEchoDuration(int seconds) { putInt("echo_duration", seconds); }

	/** The system's own screen timeout in seconds, kept once so it can be put back. */
	public boolean hasSystemDuration() { return prefs.contains("system_duration"); }
	/**
	 * Returns -1 when unset; check hasSystemDuration() first to tell that apart from a stored
	 * value.
	 */
	public int getSystemDuration() { return getInt("system_duration", -1); }
	public void setSystemDuration(int seconds) { putInt("system_duration", seconds); }

	/** The unlock pattern, or null when none is set. */
	public List<Point> getSecurity() {
		String value = prefs.getString("security_pattern", null);
		if (value == null) return null;
		List<Point> pattern = new ArrayList<Point>();
		// The format is x,y pairs, each closed by a semicolon, e.g. (0,0),(1,2) is kept as
		// "0,0;1,2;"; an empty cell, as from an empty string, is skipped. A malformed cell throws
		// NumberFormatException or ArrayIndexOutOfBoundsException.
		for (String cell : value.split(";")) {
			if (cell.isEmpty()) continue;
			String[] xy = cell.split(",");
			pattern.add(new Point(Integer.parseInt(xy[0]), Integer.parseInt(xy[1])));
		}
		return pattern;
	}

	public void setSecurity(List<Point> pattern) {
		// Null removes the key, so getSecurity() returns null; an empty list is instead saved as
		// an empty string and read back as an empty list, which hasSecurity() counts as set.
		if (pattern == null) {
			prefs.edit().remove("security_pattern").apply();
			return;
		}
		StringBuilder value = new StringBuilder();
		for (Point p : pattern) value.append(p.x).append(',').append(p.y).append(';');
		prefs.edit().putString("security_pattern", value.toString()).apply();
	}

	/**
	 * Parses the whole stored pattern just to test it for null.
	 */
	public boolean hasSecurity() { return getSecurity() != null; }

	public int getAdCycle() { return getInt("ad_cycle", 0); }
	public void setAdCycle(int value) { putInt("ad_cycle", value); }

	/** One of AdsUtil.AD_PLACEMENT_*; negative when not chosen yet. */
	public int getAdPlacement() { return getInt("ad_placement", -1); }
	public void setAdPlacement(int value) { putInt("ad_placement", value); }

	public void setlessAds(boolean value) { putBool("less_ads", value); }

	public long getLastStatShown() { return getLong("last_stat_shown", 0); }
	public void setLastStatShown(long value) { putLong("last_stat_shown", value); }

	public long getLastPrivacyUpdate() { return getLong("last_privacy_update", 0); }
	public void setLastPrivacyUpdate(long value) { putLong("last_privacy_update", value); }

	public boolean getNewUser() { return getBool("new_user", true); }
	public void setNewUser(boolean value) { putBool("new_user", value); }

	/** One of NotificationEntryGroup.GROUPING_TYPE_*; 0 (automatic) by default. */
	public int getUserDefinedGroup(String packageName) { return getInt("group_" + packageName, 0); }
	/**
	 * One key per package, the prefix group_ followed by the package name, so the number of keys
	 * grows with the apps labelled.
	 */
	public void setUserDefinedGroup(String packageName, int group) { putInt("group_" + packageName, group); }

	/** The group titles whose notifications wake the screen: a copy that callers may change and save. */
	public Set<String> getWakeScreenGroups() {
		Set<String> set = getSet("wake_screen_groups");
		// An unset key gives a fresh empty set, never null; because getSet copies, edits stay
		// local until passed to setWakeScreenOnNotification.
		return set == null ? new HashSet<String>() : set;
	}

	public void setWakeScreenOnNotification(Set<String> groups) { putSet("wake_screen_groups", groups); }

	/**
	 * Reads no preference: always a new empty set.
	 */
	public Set<String> getWakeScreenGroupsByLocation() { return new HashSet<String>(); }

	/** LockScreenOverlay.WALLPAPER_*; negative when not chosen yet. */
	public int getDefaultWallpaper() { return getInt("default_wallpaper", -1); }
	public void setDefaultWallpaper(int value) { putInt("default_wallpaper", value); }

	public void setHeaderLayout(int layout) { putInt("header_layout", layout); }

	public boolean isSearchEnabled() { return getBool("search_enabled", false); }
	/**
	 * Same key as isSearchEnabled, so the two always agree.
	 */
	public boolean hasSearchBar() { return isSearchEnabled(); }
	public void setSearchEnabled(boolean value) { putBool("search_enabled", value); }

	public String getWallpaperURI() { return prefs.getString("wallpaper_uri", null); }
	/**
	 * Passing null removes the key, which getWallpaperURI then reads as null.
	 */
	public void setWallpaperURI(String uri) { prefs.edit().putString("wallpaper_uri", uri).apply(); }

	public boolean getUseSystemWallpaper() { return getBool("use_system_wallpaper", false); }
	public void setUseSystemWallpaper(boolean value) { putBool("use_system_wallpaper", value); }

	public boolean getUseColorWallpaper() { return getBool("use_color_wallpaper", false); }
	public void setUseColorWallpaper(boolean value) { putBool("use_color_wallpaper", value); }

	public boolean shouldDarkenBackground() { return getBool("darken_background", false); }
	public void setDarkenBackground(boolean value) { putBool("darken_background", value); }

	public boolean playUnlockSound() { return getBool("unlock_sound", true); }
	public void setUnlockSound(boolean value) { putBool("unlock_sound", value); }

	public boolean hasCustomDateFormat() { return getBool("custom_date_format", false); }

	public boolean isDeviceAdmin() { return getBool("device_admin", false); }
	public void setDeviceAdmin(boolean value) { putBool("device_admin", value); }

	/** Quoted SSIDs, as WifiConfiguration and WifiInfo give them; null when none are saved. */
	public Set<String> getHomeWifi() { return getSet("home_wifi"); }
	public void setHomeWifi(Set<String> ssids) { putSet("home_wifi", ssids); }

	public Set<String> getWorkWifi() { return getSet("work_wifi"); }
	public void setWorkWifi(Set<String> ssids) { putSet("work_wifi", ssids); }

	/** When the classifier was last saved. */
	public long getLastSync() { return getLong("last_sync", 0); }
	public void setLastSync(long value) { putLong("last_sync", value); }
}
