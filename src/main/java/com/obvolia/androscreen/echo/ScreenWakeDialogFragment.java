/*
 * Shows the five notification categories as a multi-choice list, ticking each one whose title is
 * already in the saved wake-screen set. Each tick adds or removes that title from the working set.
 * OK writes the set back through setWakeScreenOnNotification and then calls onListItemsSelected
 * with TAG. Cancel writes nothing and calls onDialogCancelled.
 */
package com.obvolia.androscreen.echo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obvolia.androscreen.echo.db.NotificationEntryGroup;

import java.util.Set;

/**
 * Multi-choice dialog for picking the groups whose notifications wake the screen; the sister of
 * WifiDialogFragment. The set saved holds the group titles, as shouldWakeScreen reads them.
 */
public class ScreenWakeDialogFragment extends DialogFragment {

	/**
	 * Passed to onListItemsSelected so the listener can tell which list was confirmed.
	 */
	public static String TAG = "screen_wake_list";

	/**
	 * This order is the row order; titles and checked are filled at the same indexes, so a click's
	 * which index maps straight back.
	 */
	private static final int[] CATEGORIES = new int[] {
			NotificationEntryGroup.CATEGORY_PRIORITY,
			NotificationEntryGroup.CATEGORY_SOCIAL,
			NotificationEntryGroup.CATEGORY_WORK,
			NotificationEntryGroup.CATEGORY_MEDIA,
			NotificationEntryGroup.CATEGORY_OTHER };

	/**
	 * Set again on each onCreateDialog, so a recreated fragment reports to its current host.
	 */
	ScreenWakeDialogListener mListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The hosting activity must implement ScreenWakeDialogListener.
		mListener = (ScreenWakeDialogListener) getActivity();

		final Config config = ((App) getActivity().getApplicationContext()).getConfig();
		// A copy, changed as rows are ticked and saved only on OK.
		final Set<String> groups = config.getWakeScreenGroups();

		final String[] titles = new String[CATEGORIES.length];
		boolean[] checked = new boolean[CATEGORIES.length];
		for (int i = 0; i < CATEGORIES.length; i++) {
			titles[i] = NotificationEntryGroup.getStringByCategory(CATEGORIES[i], getActivity());
			// Membership is tested by title string, the same key that clicks add and remove and
			// that OK saves.
			checked[i] = groups.contains(titles[i]);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.setting_wake_screen2);
		builder.setMultiChoiceItems(titles, checked, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				if (isChecked) {
					groups.add(titles[which]);
				} else {
					groups.remove(titles[which]);
				}
			}
		});
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Written before the listener is told, so a listener reading config sees the new
				// set.
				config.setWakeScreenOnNotification(groups);
				mListener.onListItemsSelected(TAG);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				mListener.onDialogCancelled();
			}
		});

		return builder.create();
	}
}
