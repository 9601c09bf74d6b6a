/*
 * Holds one recommended-app row: a type code, its title and subtitle, and the icon address
 * RecommendedAppsAdapter loads.
 */
package com.obvolia.androscreen.echo;

public class SettingAdItem {
    int adType;
    String title;
    String subtitle;
    String icon;

    public SettingAdItem(int adType, String title, String subtitle, String icon) {
        this.adType = adType;
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
    }
}
