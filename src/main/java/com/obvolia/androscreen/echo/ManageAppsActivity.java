/*
 * Shows notification-group fragments in a six-page ViewPager. Each position maps to one fragment
 * class and one upper-cased title. A page listener records the selected position.
 * showNotificationGroupOptions opens a one-item checkbox dialog that adds a group id to, or
 * removes it from, the config's wake-screen set.
 */
package com.obvolia.androscreen.echo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Set;

public class ManageAppsActivity extends FragmentActivity {

	public final static String SHOW_ADS = "SHOW_ADS";
	/**
	 * Kept as a field so the selected position stays readable from currentPage.
	 */
	private PageChangeListener pageChangeListener;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings_advanced);

		ViewPager pager = (ViewPager) findViewById(R.id.vpPager);
		pager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager(), this));

		pageChangeListener = new PageChangeListener();
		pager.setOnPageChangeListener(pageChangeListener);
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override protected void onResume() {
		super.onResume();
	}

	@Override protected void onStop() {
		super.onStop();

	}

	/* Helper Functions */
	private String getPageTitleForFragment(int position) {
		// Positions 0 to 4 map to their titles; any other value, including negatives, gives the
		// other title. The mapping matches the adapter's, minus the upper-casing.
		String title = "";
		if (position == 0) {
			title = getResources().getString(R.string.priority_title);
		} else if (position == 1) {
			title = getResources().getString(R.string.social_title);
		} else if (position == 2) {
			title = getResources().getString(R.string.work_title);
		} else if (position == 3) {
			title = getResources().getString(R.string.media_title);
		} else if (position == 4) {
			title = getResources().getString(R.string.hidden_title);
		} else {
			title = getResources().getString(R.string.other_title);
		}

		return title;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void showNotificationGroupOptions(final String filterId) {

		// There is only one item, so checked has length one and indexSelected is always 0.
		final String[] menuItems = new String[] { getResources().getString(R.string.setting_wake_screen2) };

		final Config config = ((App) getApplicationContext()).getConfig();

		// The set from config is changed in place and then passed back to
		// setWakeScreenOnNotification.
		final Set<String> wakeScreenOptions = config.getWakeScreenGroups();
		final boolean[] checked = new boolean[] { wakeScreenOptions.contains(filterId) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(filterId + " " + getResources().getString(R.string.settings))
				.setMultiChoiceItems(menuItems, checked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {
						// Only records the tick; config changes on OK, and Cancel discards it.
						checked[indexSelected] = isChecked;
					}
				}).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Config is written only when membership actually changes. Ticked and
						// already present, or unticked and absent, writes nothing.
						if (checked[0] && !wakeScreenOptions.contains(filterId)) {
							wakeScreenOptions.add(filterId);
							config.setWakeScreenOnNotification(wakeScreenOptions);
						} else if (!checked[0] && wakeScreenOptions.contains(filterId)) {
							wakeScreenOptions.remove(filterId);
							config.setWakeScreenOnNotification(wakeScreenOptions);
						}

						dialog.dismiss();
					}
				}).setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.show();
	}

	/* Class Pager Adapter */
	private class TabsPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Six pages, so positions run 0 to 5, and 5 is the other page.
		 */
		private int NUM_FRAGMENTS = 6;
		Context context;

		public TabsPagerAdapter(FragmentManager fm, Context context) {
			super(fm);

			this.context = context;
		}

		@Override
		public int getCount() {
			return NUM_FRAGMENTS;
		}

		@Override
		public Fragment getItem(int position) {
			// Media is tested before work in the chain, but the mapping still comes out as 0
			// priority, 1 social, 2 work, 3 media, 4 hidden and 5 other, matching the titles.
			return position == 0 ? new FragmentPriority() : position == 1 ? new FragmentSocial() : position == 3 ? new FragmentMedia()
					: position == 2 ? new FragmentWork() : position == 4 ? new FragmentHidden() : new FragmentOther();

		}

		@Override
		public CharSequence getPageTitle(int position) {
			String headline = "";
			if (position == 0) {
				// toUpperCase() with no argument uses the default locale.
				headline = context.getResources().getString(R.string.priority_title).toUpperCase();
			} else if (position == 1) {
				headline = context.getResources().getString(R.string.social_title).toUpperCase();
			} else if (position == 2) {
				headline = context.getResources().getString(R.string.work_title).toUpperCase();
			} else if (position == 3) {
				headline = context.getResources().getString(R.string.media_title).toUpperCase();
			} else if (position == 4) {
				headline = context.getResources().getString(R.string.hidden_title).toUpperCase();
			} else {
				headline = context.getResources().getString(R.string.other_title).toUpperCase();
			}
			return headline;
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		public int currentPage;

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Starts at 0 and is updated on each page selection; scroll callbacks are ignored.
			this.currentPage = position;
		}

	}
}
