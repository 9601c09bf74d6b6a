package com.obvolia.androscreen.echo;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Experiment values keyed by slash paths ("bram/literal/x"). No experimentation service assigns
 * them here: they are read from the "experiments" preferences of this device (single values as
 * strings, multi-values as string sets), and callers' defaults apply to everything unset.
 */
public class ExperimentationService {
	private static final String PREFS = "experiments";
	private static final String DEVICE_PREFS = "device";
	private static final String DEVICE_ID = "device_id";
	private static final ExperimentationService instance = new ExperimentationService();

	private ExperimentationService() { }

	public static ExperimentationService get() {
		return instance;
	}

	public String getValue(String key, String defaultValue) {
		return prefs().getString(key, defaultValue);
	}

	/**
	 * Never null: an unset key gives an empty set.
	 */
	public Set<String> getValues(String key) {
		return prefs().getStringSet(key, Collections.<String>emptySet());
	}

	/**
	 * Names of the children under prefix, e.g. "x" for a value kept at "prefix/x/y". Never null.
	 */
	public Set<String> getKeys(String prefix) {
		String start = prefix + "/";
		Set<String> keys = new HashSet<>();
		for (String key : prefs().getAll().keySet()) {
			if (key.startsWith(start) && key.length() > start.length()) {
				String rest = key.substring(start.length());
				int slash = rest.indexOf('/');
				keys.add(slash < 0 ? rest : rest.substring(0, slash));
			}
		}
		return keys;
	}

	/**
	 * A random id made on first use and kept for the life of the install.
	 */
	public synchronized String getDeviceId() {
		SharedPreferences prefs = App.get().getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(DEVICE_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(DEVICE_ID, id).apply();
		}
		return id;
	}

	private SharedPreferences prefs() {
		return App.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
