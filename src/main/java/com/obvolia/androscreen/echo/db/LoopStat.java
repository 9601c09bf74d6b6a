/*
 * Counts Wi-Fi connections per network name in a static in-memory map that every caller shares.
 * The counts are not persisted.
 */
package com.obvolia.androscreen.echo.db;

import java.util.HashMap;

public class LoopStat {

    private static HashMap<String, Integer> wifiNetworkFrequency = new HashMap<>();

    public static void setApplicationForeground(String packageName) {

    }

    public static void setApplicationInstalled(String packageName) {

    }

    /**
     * For example, two calls with "home" leave the entry home→2.
     */
    public static void setWifiConnect(String name) {
        if (wifiNetworkFrequency.containsKey(name)) {
            int currentCount = wifiNetworkFrequency.get(name);
            currentCount++;
            wifiNetworkFrequency.put(name, currentCount);
        } else {
            wifiNetworkFrequency.put(name, 1);
        }
    }

    /**
     * Returns the live map itself, so callers see later counts, and any changes they make alter
     * the shared state.
     */
    public static HashMap getWifiNetworks() {
        return wifiNetworkFrequency;
    }
}
