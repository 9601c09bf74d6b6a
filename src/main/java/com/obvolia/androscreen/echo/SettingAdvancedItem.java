/*
 * Holds one app row of the advanced settings list: the ApplicationInfo used for the icon, the
 * label, package, shown subtitle, user group type, derived category and row type.
 */
package com.obvolia.androscreen.echo;

import android.content.pm.ApplicationInfo;

public class SettingAdvancedItem {

	public ApplicationInfo info;
	public String title;
	public String subtitle;
	public int groupType;
	public int rowType;
	public String packageName;
	public int category;
	
	
	public SettingAdvancedItem (ApplicationInfo info, String title, String packageName, String subtitle, int groupType, int category, int rowType) {
		this.info = info;
		this.subtitle = subtitle;
		this.groupType = groupType;
		this.title = title;
		this.packageName = packageName;
		this.category = category;
		this.rowType = rowType;
	}
}
