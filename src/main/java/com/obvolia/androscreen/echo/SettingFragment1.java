/*
 * Shows one tab of installed apps for per-app notification grouping; the tab is picked by the
 * position given to newInstance. onCreate lists the installed applications. onCreateView builds a
 * SettingAdvancedAdapter and starts ShowAppListTask, which off the UI thread reads each app's user
 * group from Config and its store category from AppStat, reduces the category to a coarse one,
 * keeps the apps that belong to this tab and sorts them by label. onPostExecute then hides the
 * spinner and either fills the adapter or shows the empty view. onStop cancels the load, and
 * onStart restarts one that was cut short.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obvolia.androscreen.echo.db.AppStat;
import com.obvolia.androscreen.echo.db.NotificationEntryGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SettingFragment1 extends Fragment {

	/**
	 * One of SettingAdvancedAdapter's FRAGMENT_ constants. Only newInstance sets it, so an
	 * instance made through the empty constructor alone has 0, the priority tab.
	 */
	private int fragmentPosition;
	/**
	 * Filled in onCreate, before onCreateView starts the task that walks it on a worker thread.
	 */
	private List<ApplicationInfo> appsList;
	private SettingAdvancedAdapter adapter;
	private boolean flag_loading = false;
	private ShowAppListTask appTask;
	private ListView listView;
	private ProgressBar spinner;
	private RelativeLayout emptyView;

    /**
     * Orders by category number ascending, then by label ignoring case; it returns 0 only when
     * both category and label match.
     */
    private class CategoryComparator implements Comparator<SettingAdvancedItem> {
        @Override
        public int compare(SettingAdvancedItem u1,
                SettingAdvancedItem u2) {
            if (u1.category == u2.category) {
                return u1.title.compareToIgnoreCase(u2.title);
            }

            return u1.category < u2.category ? -1 : 1;
        }
    }

    /**
     * Label order ignoring case; ShowAppListTask sorts with it.
     */
    private class StringComparator implements Comparator<SettingAdvancedItem> {
        @Override
        public int compare(SettingAdvancedItem u1,
                SettingAdvancedItem u2) {
            return u1.title.compareToIgnoreCase(u2.title);
        }
    }

    /**
     * Sorts a store category name into one of five coarse categories by exact, case-sensitive
     * match, checked in order. For example, FINANCE gives CATEGORY_WORK, SOCIAL gives
     * CATEGORY_SOCIAL, and any unlisted name gives CATEGORY_OTHER. TRAVEL_AND_LOCAL is caught by
     * the first test, so it yields CATEGORY_PRIORITY.
     */
    private int getCategoryForPackage (String category) {
        if (category.equals("COMMUNICATION") || category.equals("TRAVEL_AND_LOCAL")) {
            return NotificationEntryGroup.CATEGORY_PRIORITY;
        } else if (category.equals("BOOKS_AND_REFERENCE") || category.equals("COMICS")
                || category.equals("ENTERTAINMENT") || category.equals("MEDIA_AND_VIDEO")
                || category.equals("MUSIC_AND_AUDIO") || category.equals("NEWS_AND_MAGAZINES")
                || category.equals("PHOTOGRAPHY") || category.equals("LIFESTYLE")
                || category.equals("HEALTH_AND_FITNESS") || category.equals("SPORTS")
                || category.equals("MEDICAL") || category.equals("SHOPPING")
                || category.equals("TRAVEL_AND_LOCAL")) {
            return NotificationEntryGroup.CATEGORY_MEDIA;
        } else if (category.equals("SOCIAL")) {
            return NotificationEntryGroup.CATEGORY_SOCIAL;
        } else if (category.equals("BUSINESS") || category.equals("FINANCE")
                || category.equals("EDUCATION") || category.equals("PRODUCTIVITY")
                || category.equals("TOOLS")) {
            return NotificationEntryGroup.CATEGORY_WORK;
        } else {
            return NotificationEntryGroup.CATEGORY_OTHER;
        }
    }

    /**
     * Maps a localized title back to its grouping constant through the activity's resources,
     * giving GROUPING_TYPE_BLACKLIST for any title that matches none of the six checked.
     */
    private int getGroupTypeByName (String str) {
        int value = NotificationEntryGroup.GROUPING_TYPE_BLACKLIST;

        if (str.equals(getActivity().getResources().getString(R.string.auto_title))) {
            value = NotificationEntryGroup.GROUPING_TYPE_AUTO;
        } else if (str.equals(getActivity().getResources().getString(R.string.priority_title))) {
            value = NotificationEntryGroup.GROUPING_TYPE_PRIORITY;
        } else if (str.equals(getActivity().getResources().getString(R.string.social_title))) {
            value = NotificationEntryGroup.GROUPING_TYPE_SOCIAL;
        } else if (str.equals(getActivity().getResources().getString(R.string.media_title))) {
            value = NotificationEntryGroup.GROUPING_TYPE_MEDIA;
        } else if (str.equals(getActivity().getResources().getString(R.string.work_title))) {
            value = NotificationEntryGroup.GROUPING_TYPE_WORK;
        } else if (str.equals(getActivity().getResources().getString(R.string.other_title))) {
            value = NotificationEntryGroup.GROUPING_TYPE_OTHER;
        }

        return value;
    }

    /**
     * Returns the first index whose entry equals the string, or -1.
     */
    private int getPositionInList (String string, CharSequence[] list) {
        int i = 0;
        for (CharSequence s : list) {
            if (s.equals(string)) {
                return i;
            }

            i++;
        }

        return -1;
    }


    /**
     * Unlike the adapter's version, only the blacklist keeps its own title here; every other user
     * group, AUTO or not, maps to the row its category implies. Example: a WORK-category app that
     * the user put in social still resolves to the work title.
     */
    private int getSelectedIndex (int category, int userGroupType, CharSequence[] listItems) {
        int selectedIndex;

        if (userGroupType == NotificationEntryGroup.GROUPING_TYPE_BLACKLIST) {
            selectedIndex = getPositionInList(NotificationEntryGroup.getTitleForGroupType(
                    NotificationEntryGroup.GROUPING_TYPE_BLACKLIST,getActivity()), listItems);
        } else {
            if (category == NotificationEntryGroup.CATEGORY_WORK) {
                selectedIndex = getPositionInList(NotificationEntryGroup.getTitleForGroupType(
                        NotificationEntryGroup.GROUPING_TYPE_WORK,getActivity()), listItems);
            } else if (category == NotificationEntryGroup.CATEGORY_MEDIA){
                selectedIndex = getPositionInList(NotificationEntryGroup.getTitleForGroupType(
                        NotificationEntryGroup.GROUPING_TYPE_MEDIA,getActivity()), listItems);
            } else if (category == NotificationEntryGroup.CATEGORY_SOCIAL){
                selectedIndex = getPositionInList(NotificationEntryGroup.getTitleForGroupType(
                        NotificationEntryGroup.GROUPING_TYPE_SOCIAL,getActivity()), listItems);
            } else if (category == NotificationEntryGroup.CATEGORY_PRIORITY){
                selectedIndex = getPositionInList(NotificationEntryGroup.getTitleForGroupType(
                        NotificationEntryGroup.GROUPING_TYPE_PRIORITY,getActivity()), listItems);
            } else {
                selectedIndex = getPositionInList(NotificationEntryGroup.getTitleForGroupType(
                        NotificationEntryGroup.GROUPING_TYPE_OTHER,getActivity()), listItems);
            }
        }

        return selectedIndex;
    }

    /**
     * Converts the tab position to the category number this tab lists; hidden and other
     * both fall to 6.
     */
    private int getCategoryForPosition () {
        switch (fragmentPosition) {
            case SettingAdvancedAdapter.FRAGMENT_PRIORITY:
                return NotificationEntryGroup.CATEGORY_PRIORITY;
            case SettingAdvancedAdapter.FRAGMENT_WORK:
                return NotificationEntryGroup.CATEGORY_WORK;
            case SettingAdvancedAdapter.FRAGMENT_MEDIA:
                return NotificationEntryGroup.CATEGORY_MEDIA;
            case SettingAdvancedAdapter.FRAGMENT_SOCIAL:
                return NotificationEntryGroup.CATEGORY_SOCIAL;
            // FRAGMENT_HIDDEN and FRAGMENT_OTHER both land here, so the hidden tab also takes
            // CATEGORY_OTHER apps through the category branch of doInBackground.
            default:
                return NotificationEntryGroup.CATEGORY_OTHER;
        }
    }

	/**
	 * Builds the rows on a worker thread and passes them to onPostExecute through the items field,
	 * which only doInBackground writes.
	 */
	private class ShowAppListTask extends AsyncTask<Void, Void, Void> {

        private ArrayList<SettingAdvancedItem> items;

		@Override
		protected Void doInBackground(Void... params) {
            // getActivity is called from the worker thread here and inside the loop, so the
            // fragment must stay attached until the loop ends.
            PackageManager pm = getActivity().getPackageManager();
            Config config = ((App)getActivity().getApplicationContext()).getConfig();
            items = new ArrayList<SettingAdvancedItem>();

			for (ApplicationInfo packageInfo : appsList) {

                int userDefinedGroup = config.getUserDefinedGroup(packageInfo.packageName);
                String subtitle = NotificationEntryGroup.getTitleForGroupType(userDefinedGroup,
                        getActivity().getApplicationContext());

                String generalCategory = AppStat.getCategoryByPackage(packageInfo.packageName);

                int category = getCategoryForPackage(generalCategory);

                // A user group of AUTO is shown as the title of the group its category implies, so
                // the subtitle names the group the app actually falls into.
                if (subtitle.equals(getResources().getString(R.string.auto_title))) {
                    subtitle = NotificationEntryGroup.getStringByCategory(category,getActivity());
                }

                SimpleLogger.log("Fragment: " + fragmentPosition + " groupType: " + userDefinedGroup);

                // The hidden tab takes blacklisted apps. Every tab also takes apps whose category
                // matches getCategoryForPosition, whatever their user group, blacklisted ones
                // included. So choosing a group other than the blacklist does not move an app
                // between tabs here.
                if (fragmentPosition == SettingAdvancedAdapter.FRAGMENT_HIDDEN &&
                        userDefinedGroup == NotificationEntryGroup.GROUPING_TYPE_BLACKLIST) {
                    SettingAdvancedItem item = new SettingAdvancedItem(packageInfo, packageInfo.loadLabel(pm).toString(),
                            packageInfo.packageName, subtitle,
                            userDefinedGroup, category,SettingAdvancedAdapter.TYPE_DEFAULT);
                    items.add(item);
                } else if (category == getCategoryForPosition()) {
                    SettingAdvancedItem item = new SettingAdvancedItem(packageInfo, packageInfo.loadLabel(pm).toString(),
                            packageInfo.packageName, subtitle,
                            userDefinedGroup, category, SettingAdvancedAdapter.TYPE_DEFAULT);
                    items.add(item);
                }
            }

            // Sorted before the label filter, so the adapter receives rows in label order.
            Collections.sort(items, new StringComparator());

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

            spinner.setVisibility(View.GONE);
            ArrayList<SettingAdvancedItem> listPriority = new ArrayList<SettingAdvancedItem>();
            ArrayList<SettingAdvancedItem> listOther = new ArrayList<SettingAdvancedItem>();

            // Emptiness is judged before the label filter, so a tab whose rows are all filtered
            // out shows neither rows nor the empty view.
            if (items.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                for (int i = 0; i < items.size(); i++) {
                    SettingAdvancedItem item = items.get(i);
                    // Skips apps whose label contains com. or org., such as a label that is just a
                    // package name.
                    if (!item.title.contains("com.") && !item.title.contains("org.")) {
                        adapter.add(item);
                    }
                }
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

	/**
	 * Fragments need a public empty constructor so the framework can recreate them; newInstance is
	 * the way to set the tab.
	 */
	public SettingFragment1() {
		
	}
	
	/**
	 * Makes the fragment for one tab; each instance keeps its own position.
	 */
	public static SettingFragment1 newInstance(int pos) {
		SettingFragment1 mfrag = new SettingFragment1();
        mfrag.fragmentPosition = pos;
		return mfrag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Flag 0 asks for plain ApplicationInfo records; the list is read once each time the
		// fragment is created.
		appsList = getActivity().getPackageManager()
				.getInstalledApplications(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        SimpleLogger.log("Fragment creating view item: " + fragmentPosition);

		View rootView = inflater.inflate(R.layout.activity_setting_fragment1,
				container, false);

		listView = (ListView) rootView.findViewById(R.id.listView);
        spinner = (ProgressBar) rootView.findViewById(R.id.page_spinner_1);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.emptyView);

		// A new adapter is made for each view, so rows from an earlier view are not carried over,
		// and the task loads them again.
		adapter = new SettingAdvancedAdapter(getActivity());
		listView.setAdapter(adapter);
		appTask = new ShowAppListTask();
		appTask.execute();

		return rootView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// A load that the last stop cancelled starts again, as the view is kept.
		if (appTask.isCancelled() && spinner.getVisibility() == View.VISIBLE) {
			appTask = new ShowAppListTask();
			appTask.execute();
		}
	}

	@Override
	public void onStop() {
	   super.onStop();
	   
	   // cancel(true) may interrupt the worker, and a cancelled task skips onPostExecute. The
	   // spinner therefore stays visible, which is the sign onStart uses to reload.
	   appTask.cancel(true);
	}

}
