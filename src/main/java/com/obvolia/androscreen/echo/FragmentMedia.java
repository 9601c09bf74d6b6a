/*
 * Lists the apps that belong to the media group: those the user set to media, plus automatic ones
 * whose store category maps to media, sorted by title. onCreate takes a snapshot of the installed
 * apps, Config and the group's title string. onCreateView wires the list and a checkbox that adds
 * or removes that title in Config's wake-screen set, then starts a background load that fills the
 * adapter. When onStop cancels a load the spinner stays visible, and onStart reads that to start a
 * new one.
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

public class FragmentMedia extends Fragment {
	/**
	 * Key stored in Config's wake-screen set, so the checkbox state depends on it matching what
	 * Config holds.
	 */
	private String groupTitle;
	private CheckBox checkBox;
	private ProgressBar spinner;
	private ListView listView;
	private RelativeLayout emptyView;
	private Config config;
	/**
	 * Latest load task; onStop cancels it and onStart may replace it.
	 */
	private ShowAppListTask appTask;
	
	private List<ApplicationInfo> appsList;
	private SettingAdvancedAdapter adapter;
	
	/**
	 * Orders items by their title field ignoring case.
	 */
	private class StringComparator implements Comparator<SettingAdvancedItem> {
	    public int compare(SettingAdvancedItem o1, SettingAdvancedItem o2) {
	        return o1.title.compareToIgnoreCase(o2.title);
	    }
	}
	
	/**
	 * AsyncTask allows a single execute per instance, so a restart needs a new object.
	 */
	private class ShowAppListTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Filled in doInBackground and read in onPostExecute on the main thread afterwards.
		 */
		private ArrayList<SettingAdvancedItem> items;

	    protected void onPreExecute() {
	    	spinner.setVisibility(View.VISIBLE);
	    }

	    protected Void doInBackground(Void... unused) {   
	    	PackageManager pm = getActivity().getPackageManager();
	    	Config mConfig = ((App)getActivity().getApplicationContext()).getConfig();
	    	
	    	String title;
	    	int group, category;
	    	
	    	items = new ArrayList<SettingAdvancedItem>();
	    	
	        for (ApplicationInfo appInfo : appsList) {
		    	group = mConfig.getUserDefinedGroup(appInfo.packageName);
		    	title = NotificationEntryGroup.getTitleForGroupType(group, getActivity().getApplicationContext());
		    	category = getCategoryForPackage(AppStat.getCategoryByPackage(appInfo.packageName));
		    	// Example: an automatic app whose store category is MUSIC_AND_AUDIO gets
		    	// CATEGORY_MEDIA and is listed with the media category's string in place of the
		    	// automatic title.
		    	if (title.equals(getResources().getString(R.string.auto_title))){
		    		title = NotificationEntryGroup.getStringByCategory(category, getActivity());
		    	}
		    	
		    	// keep apps set to media, or automatic apps whose category is media
		    	if (group != NotificationEntryGroup.GROUPING_TYPE_MEDIA &&
		    			(group != NotificationEntryGroup.GROUPING_TYPE_AUTO || 
		    			category != NotificationEntryGroup.CATEGORY_MEDIA)){ continue; }
		    	else {
		    		// Reached for GROUPING_TYPE_MEDIA with any category, or GROUPING_TYPE_AUTO
		    		// with CATEGORY_MEDIA; an automatic app in CATEGORY_WORK, or any app the user
		    		// set to social, is skipped.
		    		SettingAdvancedItem item = new SettingAdvancedItem(appInfo, appInfo.loadLabel(pm).toString(), appInfo.packageName, title, group, category, SettingAdvancedAdapter.TYPE_DEFAULT);
	    			items.add(item);
		    	}
	        }
	        
	        Collections.sort(items, new StringComparator());
	        
	        return null;
	    }

	    protected void onProgressUpdate(Void... unused) {
	    }

	    /**
	     * Skipped when the task was cancelled, which leaves the spinner visible for onStart.
	     */
	    protected void onPostExecute(Void unused) {
	    	spinner.setVisibility(View.GONE);
	    	
	    	if (items.size() == 0){
	    		emptyView.setVisibility(View.VISIBLE);
	    	} else {
	    		emptyView.setVisibility(View.GONE);
	    		// addAll appends to whatever the adapter already holds.
	    		adapter.addAll(items);
	    	}	    	
	    }
	}
	
	/**
	 * Exact, case-sensitive match; example: SPORTS gives CATEGORY_MEDIA, SOCIAL gives
	 * CATEGORY_SOCIAL, and sports in lowercase falls through to CATEGORY_OTHER.
	 */
	private int getCategoryForPackage(final String category){
    	if (category.equals("COMMUNICATION") || category.equals("TRAVEL_AND_LOCAL")) {
    		return NotificationEntryGroup.CATEGORY_PRIORITY;
    	} else if (category.equals("BOOKS_AND_REFERENCE") ||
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
    			category.equals("TRAVEL_AND_LOCAL")){
    		return NotificationEntryGroup.CATEGORY_MEDIA;
    	} else if (category.equals("SOCIAL")){
    		return NotificationEntryGroup.CATEGORY_SOCIAL;
    	} else if (category.equals("BUSINESS") ||
    			category.equals("FINANCE") ||
    			category.equals("EDUCATION") ||
    			category.equals("PRODUCTIVITY") ||
    			category.equals("TOOLS")){
    		return NotificationEntryGroup.CATEGORY_WORK;
    	} else {
    		return NotificationEntryGroup.CATEGORY_OTHER;
    	}
    }
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Snapshot reused by every load, so later installs show only after the fragment is created
        // again.
        appsList = getActivity().getPackageManager().getInstalledApplications(0);
        config = ((App)getActivity().getApplicationContext()).getConfig();
        // Read once here, so the listener and the initial check use the same string.
        groupTitle = getActivity().getResources().getString(R.string.media_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_setting_fragment1, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        spinner = (ProgressBar)view.findViewById(R.id.page_spinner_1);
        emptyView = (RelativeLayout) view.findViewById(R.id.emptyView);
        
        adapter = new SettingAdvancedAdapter(this.getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        
        TextView nothingLabel = (TextView) emptyView.findViewById(R.id.titleView);  
  	  	nothingLabel.setText(getResources().getString(R.string.nothingInMedia));
        
        checkBox = (CheckBox) view.findViewById(R.id.checkBox);
		// Config is written only when box and set disagree: checking adds the title and saves,
		// unchecking removes it and saves, and a state that already matches writes nothing.
		checkBox.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				final Set<String> set = config.getWakeScreenGroups();
				
				boolean checked = checkBox.isChecked();
				
				if (checked && !set.contains(groupTitle)){
					set.add(groupTitle);
					config.setWakeScreenOnNotification(set);
				} else if (!checked && set.contains(groupTitle)) {
					set.remove(groupTitle);
					config.setWakeScreenOnNotification(set);
					checkBox.setChecked(false);
				}
			}
		});
		
		Set<String> set = config.getWakeScreenGroups();
		// setChecked does not fire an OnClickListener, so restoring the stored state here writes
		// nothing back to Config.
		checkBox.setChecked(set.contains(groupTitle));
		
		appTask = new ShowAppListTask();
		appTask.execute();
        return view;
    }
    
    @Override
    public void onStart(){
    	super.onStart();
    	// A load that the last stop cancelled starts again, as the view is kept.
    	if (appTask.isCancelled() && spinner.getVisibility() == View.VISIBLE) {
    		appTask = new ShowAppListTask();
    		appTask.execute();
    	}
    }

    @Override
    public void onStop(){
    	super.onStop();
    	// cancel(true) interrupts the background thread and skips onPostExecute, which keeps the
    	// spinner visible.
    	appTask.cancel(true);
    }

}
