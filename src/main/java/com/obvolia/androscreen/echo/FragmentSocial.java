/*
 * Lists the installed apps that fall in the social group and lets the user make that group wake
 * the screen. onCreate takes the installed apps, Config and the social title; onCreateView wires
 * the list, empty view and checkbox and then starts ShowAppListTask. The task filters and sorts on
 * a worker thread and fills the adapter on the UI thread. onStop cancels a running load, and
 * onStart starts a new one when the spinner shows the cancelled load had not finished. The
 * checkbox keeps the social title in or out of Config's wake-screen group set.
 */
package com.obvolia.androscreen.echo;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvolia.androscreen.echo.db.AppStat;
import com.obvolia.androscreen.echo.db.NotificationEntryGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class FragmentSocial extends Fragment {

	private ListView listView;
	private ShowAppListTask appTask;
	private List<ApplicationInfo> appsList;
	private SettingAdvancedAdapter adapter;
	private ProgressBar spinner;
	private RelativeLayout emptyView;
	
	private Config config;
	private CheckBox checkBox;
	/**
	 * Localized social title; it is the entry the checkbox puts in or takes out of the wake-screen
	 * group set.
	 */
	private String groupTitle;
	
	private int getCategoryForPackage(String category) {
		// convert the store category string to a group number
		int type;
		
		// Tests run in order and the first match wins: TRAVEL_AND_LOCAL appears twice but yields
		// CATEGORY_PRIORITY. Only the exact string SOCIAL maps to CATEGORY_SOCIAL, and anything
		// unlisted gives CATEGORY_OTHER. A null category throws.
		if(category.equals("COMMUNICATION") || category.equals("TRAVEL_AND_LOCAL")) {
			type = NotificationEntryGroup.CATEGORY_PRIORITY;
		}
		else if( category.equals("BOOKS_AND_REFERENCE") || 
				 category.equals("COMICS") || 
				 category.equals("ENTERTAINMENT") ||
				 category.equals("MEDIA_AND_VIDEO") ||
				 category.equals("MUSIC_AND_AUDIO") ||
				 category.equals("NEWS_AND_MAGAZINES") ||
				 category.equals("PHOTOGRAPHY") ||
				 category.equals("LIFESTYLE") ||
				 category.equals("HEALTH_AND_FITNESS") ||
				 category.equals("SPORTS") ||
				 category.equals("MEDICAL") ||
				 category.equals("SHOPPING") ||
				 category.equals("TRAVEL_AND_LOCAL")) {
			type = NotificationEntryGroup.CATEGORY_MEDIA;
		}
		else if (category.equals("SOCIAL")) {
			type = NotificationEntryGroup.CATEGORY_SOCIAL;
		}
		else if (category.equals("BUSINESS") || 
				 category.equals("FINANCE") || 
				 category.equals("EDUCATION") ||
				 category.equals("PRODUCTIVITY") ||
				 category.equals("TOOLS"))
		{
			type = NotificationEntryGroup.CATEGORY_WORK;
		}
		else {
			type = NotificationEntryGroup.CATEGORY_OTHER;
		}
		
		return type;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		PackageManager packageManager = getActivity().getPackageManager();
        // This is a one-time snapshot that doInBackground iterates; it must exist before
        // onCreateView starts the task.
        appsList = packageManager.getInstalledApplications(0);
        // config and groupTitle are set before onCreateView attaches the checkbox listener that
        // reads them.
        config = ((App) getActivity().getApplicationContext()).getConfig();
        groupTitle = getActivity().getResources().getString(R.string.social_title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		
		View view = inflater.inflate(R.layout.activity_setting_fragment1, container, false);
		
		listView = (ListView) view.findViewById(R.id.listView);
		spinner = (ProgressBar) view.findViewById(R.id.page_spinner_1);
		emptyView = (RelativeLayout) view.findViewById(R.id.emptyView);
		TextView titleView = (TextView) emptyView.findViewById(R.id.titleView);
		
		titleView.setText( getResources().getString(R.string.nothingInSocial));

		adapter = new SettingAdvancedAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		
		checkBox = (CheckBox) view.findViewById(R.id.checkBox);
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Set<String> wakeScreenGroups = config.getWakeScreenGroups();
				
				boolean state = checkBox.isChecked();
				// The click has already toggled the box, so isChecked() is the new state. The set
				// is saved only when the title's presence has to change; otherwise the click
				// writes nothing.
				if(state && !wakeScreenGroups.contains(groupTitle))
				{
					wakeScreenGroups.add(groupTitle);
					config.setWakeScreenOnNotification(wakeScreenGroups);
				}
				else if(!state && wakeScreenGroups.contains(groupTitle)) 
				{
					wakeScreenGroups.remove(groupTitle);
					config.setWakeScreenOnNotification(wakeScreenGroups);
					checkBox.setChecked(false);
				}
			}
		});
		
		Set<String> wakeScreenGroups = config.getWakeScreenGroups();			
		// Restoring the stored state with setChecked fires no OnClickListener, so Config is not
		// written here.
		checkBox.setChecked(wakeScreenGroups.contains(groupTitle));

		appTask = new ShowAppListTask();
		appTask.execute();

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// A load that the last stop cancelled starts again, as the view is kept.
		if (appTask.isCancelled() && spinner.getVisibility() == View.VISIBLE) {
			// A finished task cannot be executed again, so a new one is built. The spinner stays
			// visible only if the cancelled run skipped onPostExecute, meaning its items were
			// never shown.
			appTask = new ShowAppListTask();
			appTask.execute();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancelling keeps a stopped fragment from getting results; onPostExecute is skipped for a
		// cancelled task.
		appTask.cancel(true);
	}

	private class StringComparator implements Comparator<SettingAdvancedItem> {
		@Override
		public int compare(SettingAdvancedItem o1, SettingAdvancedItem o2) {
			return o1.title.compareToIgnoreCase(o2.title);
		}
	}
	
	private class ShowAppListTask extends AsyncTask <Void, Void, Void> {
		
		/**
		 * Written on the worker thread and read in onPostExecute, which AsyncTask orders after
		 * doInBackground.
		 */
		private ArrayList<SettingAdvancedItem> items;

		@Override
		protected Void doInBackground(Void... params) {
			PackageManager packageManager = getActivity().getPackageManager();
			Config config = ((App) getActivity().getApplicationContext()).getConfig();
			
			items = new ArrayList<SettingAdvancedItem>();

			// collect the installed apps that belong to the social group,
			// either assigned by the user or unassigned with a matching category
 		    for ( ApplicationInfo packageInfo : appsList ) {
		    	
		    	int group = config.getUserDefinedGroup( packageInfo.packageName );
		    	// This shadows the field; it becomes the item's displayed group title.
		    	String groupTitle = NotificationEntryGroup.getTitleForGroupType(group, getActivity().getApplicationContext());
		    	
		    	String category = AppStat.getCategoryByPackage(packageInfo.packageName);
				int type = getCategoryForPackage(category);				
				// For an app on automatic grouping, the title comes from its store category
				// instead.
				if( groupTitle.equals( getResources().getString(R.string.auto_title) )) {
					groupTitle = NotificationEntryGroup.getStringByCategory(type,getActivity());
				}
				// For example, an app with store category SOCIAL is listed while it stays on
				// automatic grouping, but not once the user assigns it to another group.
				if(group == NotificationEntryGroup.GROUPING_TYPE_SOCIAL ||
						(group == NotificationEntryGroup.GROUPING_TYPE_AUTO && type == NotificationEntryGroup.CATEGORY_SOCIAL)) {
		    		SettingAdvancedItem item = new SettingAdvancedItem(packageInfo,
											    				packageInfo.loadLabel(packageManager).toString(),
											    				packageInfo.packageName,
											    				groupTitle,
											    				group,
											    				type,
											    				SettingAdvancedAdapter.TYPE_DEFAULT);
		    		items.add(item);
		    	}
			}
    		// Sorted case-insensitively by title before reaching the UI thread.
    		Collections.sort(items, new StringComparator());
		
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			spinner.setVisibility(View.GONE);
			// With no matching app, the empty view with its social text replaces the list.
			if( items.size() == 0 ) {
				emptyView.setVisibility(RelativeLayout.VISIBLE);
			} else {
				emptyView.setVisibility(RelativeLayout.GONE);
				// Appended, not replaced; a cancelled run never got here, so a restart does not
				// duplicate entries.
				adapter.addAll(items);
			}
		}

		@Override
		protected void onPreExecute() {
			spinner.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}
	}
}
