/*
 * Shows every installed application in a list, each labelled with the notification group the user
 * assigned to its package and sorted by label regardless of case. onCreate gets the items from
 * getAppList, which reads the installed apps from the package manager and looks up each package's
 * group in a Config fetched as an application system service. The items then go to an adapter that
 * also handles row clicks.
 */
package com.obvolia.androscreen.echo;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.obvolia.androscreen.echo.db.NotificationEntryGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SettingsAdvancedActivity extends FragmentActivity
{
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_advanced);

		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);

		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		ArrayList<SettingAdvancedItem> appList = getAppList();

		SettingAdvancedAdapter appAdapter = new SettingAdvancedAdapter(this);
		appAdapter.addAll(appList);

		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(appAdapter);
		// The adapter is also the click listener, so taps on rows are handled by the same object
		// that supplies them.
		listView.setOnItemClickListener(appAdapter);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	private class AppComparator implements Comparator<SettingAdvancedItem>
	{

		@Override
		public int compare(SettingAdvancedItem adv1, SettingAdvancedItem adv2)
		{
			// Ignoring case puts "alarm" before "Browser"; a plain compareTo would put "Browser"
			// first because uppercase letters sort before lowercase ones.
			return adv1.title.compareToIgnoreCase(adv2.title);
		}
	}
	
	// Build the list of all installed apps, sorted by title
	private ArrayList<SettingAdvancedItem> getAppList()
	{
		PackageManager pm = getPackageManager();
		// Flags of 0 ask for no extra metadata; the result covers all installed apps, not only
		// launchable ones.
		List<ApplicationInfo> appsList = pm.getInstalledApplications(0);
		
		ArrayList<SettingAdvancedItem> data = new ArrayList<SettingAdvancedItem>();

		Config config = (Config) getApplicationContext().getSystemService(Config.class.getName());

		for (ApplicationInfo appInfo : appsList) {
			// skip null entries
			if (appInfo == null) {
				continue;
			}

			try {
				// general package information
				int group = getGroup(config, appInfo);
				String classify = NotificationEntryGroup.getTitleForGroupType(group, getApplicationContext());

				// The same group value fills two constructor arguments.
				SettingAdvancedItem item = new SettingAdvancedItem(appInfo, appInfo.loadLabel(pm).toString(),
						appInfo.packageName, classify, group, group, SettingAdvancedAdapter.TYPE_DEFAULT);

				data.add(item);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}

		Collections.sort(data, new AppComparator());
		return data;
	}
	
	private int getGroup(Config config, ApplicationInfo appInfo)
	{
		// Get group from user defined settings
		return config.getUserDefinedGroup(appInfo.packageName);
	}
}
