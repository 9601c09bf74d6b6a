/*
 * Lists every installed app whose user-defined group is the blacklist, sorted by title, through a
 * SettingAdvancedAdapter. onCreate takes a snapshot of the installed apps once. onCreateView sets
 * up the views and starts a background task that filters that snapshot against Config and fills
 * the adapter. The spinner doubles as a loading flag: it stays visible when onStop cancels the
 * task, and onStart uses that to start a fresh one. The wake-screen checkbox from the shared
 * layout is hidden on this page.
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

public class FragmentHidden extends Fragment {	
	private ProgressBar spinner;
	private ListView listView;
	private RelativeLayout emptyView;
	/**
	 * Latest load task, non-null once onCreateView has run; onStop cancels it and onStart may
	 * replace it.
	 */
	private ShowAppListTask appTask;
	
	/**
	 * Snapshot from onCreate, so apps installed or removed later appear only after the fragment is
	 * created again.
	 */
	private List<ApplicationInfo> appsList;
	private SettingAdvancedAdapter adapter;
	
	/**
	 * Orders items by their title field ignoring case, so alpha sorts before Beta.
	 */
	private class StringComparator implements Comparator<SettingAdvancedItem> {
	    public int compare(SettingAdvancedItem o1, SettingAdvancedItem o2) {
	        return o1.title.compareToIgnoreCase(o2.title);
	    }
	}
	
	/**
	 * AsyncTask allows one execute per instance, which is why onStart builds a new task rather
	 * than running this one again.
	 */
	private class ShowAppListTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Filled in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on
		 * the main thread.
		 */
		private ArrayList<SettingAdvancedItem> items;

	    protected void onPreExecute() {
	    	spinner.setVisibility(View.VISIBLE);
	    }

	    /**
	     * For each app it reads the user group and a title, swaps the automatic title for the
	     * category's string, keeps only blacklisted apps, then sorts what is kept.
	     */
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
		    	if (title.equals(getResources().getString(R.string.auto_title))){
		    		title = NotificationEntryGroup.getStringByCategory(category, getActivity());
		    	}
		    	
		    	// only blacklisted apps are listed here
		    	if (group != NotificationEntryGroup.GROUPING_TYPE_BLACKLIST){ continue; }
		    	else {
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
	     * Runs only when the task was not cancelled, so a cancelled load leaves the spinner
	     * visible for onStart to detect.
	     */
	    protected void onPostExecute(Void unused) {
	    	spinner.setVisibility(View.GONE);
	    	
	    	if (items.size() == 0){
	    		emptyView.setVisibility(View.VISIBLE);
	    	} else {
	    		emptyView.setVisibility(View.GONE);
	    		// addAll appends, so items are added to whatever the adapter already holds.
	    		adapter.addAll(items);
	    	}	    	
	    }
	}
	
	
	/**
	 * Maps a store category string to a CATEGORY constant by exact, case-sensitive match; example:
	 * FINANCE gives CATEGORY_WORK, while finance or any unlisted string gives CATEGORY_OTHER.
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
        
        // Flag 0 asks for the plain list without extra metadata; every task run filters this same
        // list.
        appsList = getActivity().getPackageManager().getInstalledApplications(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.activity_setting_fragment1, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        spinner = (ProgressBar)view.findViewById(R.id.page_spinner_1);
        emptyView = (RelativeLayout) view.findViewById(R.id.emptyView);
        
        adapter = new SettingAdvancedAdapter(this.getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        
        TextView nothingLabel = (TextView) emptyView.findViewById(R.id.titleView);  
  	  	nothingLabel.setText(getResources().getString(R.string.nothingInHidden));
  	  	TextView nothingLabel2 = (TextView) emptyView.findViewById(R.id.subtitleView);
  	  	nothingLabel2.setText(getResources().getString(R.string.nothingInHiddenSubtitle));
  	  	
  	  	CheckBox wakeScreen = (CheckBox) view.findViewById(R.id.checkBox);
		// The shared layout has a wake-screen checkbox that this page does not use.
		wakeScreen.setVisibility(View.GONE);
		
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
    	// cancel(true) also interrupts the background thread, and onPostExecute is then skipped,
    	// which keeps the spinner visible.
    	appTask.cancel(true);
    }

}
