/*
 * Backs a settings list of installed apps, one row per SettingAdvancedItem, and lets the user move
 * an app to another notification group. getView draws each row from the app's icon and label.
 * onItemClick opens showAppOptions, which builds a single-choice dialog of group titles and
 * preselects the app's current group through getSelectedIndex. On OK, the chosen title is mapped
 * back to a grouping constant with getGroupTypeByName. A changed choice is written to the
 * application's Config, copied into the item, and the row is removed from this adapter.
 */
package com.obvolia.androscreen.echo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolia.androscreen.echo.db.NotificationEntryGroup;
import com.obvolia.androscreen.echo.echolistview.ArrayAdapter;

import java.util.ArrayList;

/**
 * Acts as its own item-click listener, so the list must register it before taps open the dialog.
 * The Context must be an Activity, because getView casts it to get a layout inflater and the
 * dialog is built on it.
 */
public class SettingAdvancedAdapter extends ArrayAdapter<SettingAdvancedItem> implements AdapterView.OnItemClickListener {
	/**
	 * Caches the row's child views in the row view's tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView titleView;
		ImageView imgView;
		CheckBox checkbox;
	}

	/**
	 * Row type given to every item that SettingFragment1 builds; getItemViewType returns it
	 * unchanged.
	 */
	public static final int TYPE_DEFAULT = 1;

    /**
     * Tab positions passed to SettingFragment1.newInstance, which turns them into a category, or
     * into the blacklist for FRAGMENT_HIDDEN.
     */
    public static final int FRAGMENT_PRIORITY = 0;
    public static final int FRAGMENT_SOCIAL = 1;
    public static final int FRAGMENT_WORK = 2;
    public static final int FRAGMENT_MEDIA = 3;
    public static final int FRAGMENT_HIDDEN = 4;
    public static final int FRAGMENT_OTHER = 5;

	private PackageManager pm;
	private Config config;
	private Context context;

	/**
	 * Reads the PackageManager and Config once; the application context must be an App, or the
	 * cast fails.
	 */
	public SettingAdvancedAdapter(Context c) {
		super(new ArrayList<SettingAdvancedItem>());
		context = c;
		pm = context.getPackageManager();
		config = ((App)context.getApplicationContext()).getConfig();
	}

    /**
     * Turns a localized group title back into its grouping constant by comparing it with six title
     * strings in turn. A string that matches none of them falls to GROUPING_TYPE_BLACKLIST, which
     * is how the dialog's blacklist entry is resolved. The titles are read from the current
     * resources, so a title made in another locale would also fall to the blacklist.
     */
    private int getGroupTypeByName (String str) {
        int value = NotificationEntryGroup.GROUPING_TYPE_BLACKLIST;

        if (str.equals(context.getResources().getString(R.string.auto_title))) {
            value = NotificationEntryGroup.GROUPING_TYPE_AUTO;
        } else if (str.equals(context.getResources().getString(R.string.priority_title))) {
            value = NotificationEntryGroup.GROUPING_TYPE_PRIORITY;
        } else if (str.equals(context.getResources().getString(R.string.social_title))) {
            value = NotificationEntryGroup.GROUPING_TYPE_SOCIAL;
        } else if (str.equals(context.getResources().getString(R.string.media_title))) {
            value = NotificationEntryGroup.GROUPING_TYPE_MEDIA;
        } else if (str.equals(context.getResources().getString(R.string.work_title))) {
            value = NotificationEntryGroup.GROUPING_TYPE_WORK;
        } else if (str.equals(context.getResources().getString(R.string.other_title))) {
            value = NotificationEntryGroup.GROUPING_TYPE_OTHER;
        }

        return value;
    }

    /**
     * Linear search by equals that returns the first matching index, or -1 when absent; the dialog
     * takes -1 as no preselected row.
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
     * An app left on AUTO has no title of its own in the dialog, so the row of the group implied
     * by its category is preselected, and any unlisted category falls to other. Example, with the
     * dialog's order: AUTO with CATEGORY_SOCIAL picks the social title, index 1. Any other group
     * type looks up its own title, and a title absent from the list gives -1.
     */
    private int getSelectedIndex (SettingAdvancedItem item, CharSequence[] listItems) {
        int selectedIndex;
        if (item.groupType == NotificationEntryGroup.GROUPING_TYPE_AUTO) {
            if (item.category == NotificationEntryGroup.CATEGORY_WORK) {
                selectedIndex = getPositionInList(NotificationEntryGroup.getTitleForGroupType(
                        NotificationEntryGroup.GROUPING_TYPE_WORK,context), listItems);
            } else if (item.category == NotificationEntryGroup.CATEGORY_MEDIA){
                selectedIndex = getPositionInList(NotificationEntryGroup.getTitleForGroupType(
                        NotificationEntryGroup.GROUPING_TYPE_MEDIA,context), listItems);
            } else if (item.category == NotificationEntryGroup.CATEGORY_SOCIAL){
                selectedIndex = getPositionInList(NotificationEntryGroup.getTitleForGroupType(
                        NotificationEntryGroup.GROUPING_TYPE_SOCIAL,context), listItems);
            } else if (item.category == NotificationEntryGroup.CATEGORY_PRIORITY){
                selectedIndex = getPositionInList(NotificationEntryGroup.getTitleForGroupType(
                        NotificationEntryGroup.GROUPING_TYPE_PRIORITY,context), listItems);
            } else {
                selectedIndex = getPositionInList(NotificationEntryGroup.getTitleForGroupType(
                        NotificationEntryGroup.GROUPING_TYPE_OTHER,context), listItems);
            }
        } else {
            selectedIndex = getPositionInList(
                    NotificationEntryGroup.getTitleForGroupType(item.groupType,context), listItems);
        }

        return selectedIndex;
    }

    /**
     * The dialog order is fixed: priority 0, social 1, media 2, work 3, other 4, blacklist 5. AUTO
     * is never offered, so this dialog cannot set an app back to automatic.
     */
    private void showAppOptions(final SettingAdvancedItem item) {
        final CharSequence[] listItems = {
                NotificationEntryGroup.getTitleForGroupType(NotificationEntryGroup.GROUPING_TYPE_PRIORITY,
                        context),
                NotificationEntryGroup.getTitleForGroupType(NotificationEntryGroup.GROUPING_TYPE_SOCIAL,
                        context),
                NotificationEntryGroup.getTitleForGroupType(NotificationEntryGroup.GROUPING_TYPE_MEDIA,
                        context),
                NotificationEntryGroup.getTitleForGroupType(NotificationEntryGroup.GROUPING_TYPE_WORK,
                        context),
                NotificationEntryGroup.getTitleForGroupType(NotificationEntryGroup.GROUPING_TYPE_OTHER,
                        context),
                NotificationEntryGroup.getTitleForGroupType(NotificationEntryGroup.GROUPING_TYPE_BLACKLIST,
                        context),
        };

        final int selectedIndex = getSelectedIndex(item, listItems);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(item.title)
                .setSingleChoiceItems(listItems, selectedIndex,
                        new DialogInterface.OnClickListener() {
                            // Taps only move the check mark; nothing is saved until OK is pressed.
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        })
                .setPositiveButton(context.getResources().getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // Config is fetched again here instead of using the field; if it
                                // is null, the save is skipped but the item and the list still
                                // change.
                                Config cfg = ((App) context.getApplicationContext()).getConfig();
                                AlertDialog alert = (AlertDialog) dialog;
                                ListView listView = alert.getListView();
                                // The checked row's text is read back and cast to String, so the
                                // group is resolved by its title text, not by its position.
                                String selectedGroupStr = (String) listView.getItemAtPosition(
                                        listView.getCheckedItemPosition());

                                int selectedGroup = getGroupTypeByName(selectedGroupStr);

                                // Only a move away from the preselected row counts. An AUTO app
                                // that confirms the row its category implies therefore stays AUTO,
                                // and nothing is saved or removed.
                                if (listView.getCheckedItemPosition() != selectedIndex) {
                                    if (cfg != null) {
                                        cfg.setUserDefinedGroup(item.packageName, selectedGroup);
                                    }

                                    item.groupType = selectedGroup;
                                    // The row leaves this adapter right after the save; the list
                                    // is neither reloaded nor re-sorted here.
                                    remove(item);
                                    Toast.makeText(context,
                                            context.getResources().getString(
                                                    R.string.setting_changes_saved),
                                            Toast.LENGTH_SHORT).show();
                                }

                                dialog.dismiss();
                            }

                        }).setNegativeButton(context.getResources().getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder.show();
    }
	@Override
	public int getItemViewType(int position) {
		SettingAdvancedItem item = getItem(position);
		return item.rowType;
	}

	/**
	 * Inflates setting_advanced_item without a parent only when no recycled view is passed, and
	 * keeps the holder in the view's tag. The icon is reloaded from the PackageManager on every
	 * bind, on the calling thread.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		SettingAdvancedItem item = getItem(position);

		if (convertView == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.setting_advanced_item, null);

			holder.titleView = (TextView) convertView
					.findViewById(R.id.titleView);
			holder.imgView = (ImageView) convertView
					.findViewById(R.id.imgView);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		Drawable icon = item.info.loadIcon(pm);

		holder.imgView.setImageDrawable(icon);
		holder.titleView.setText(item.title);

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Hands the tapped row's item to showAppOptions, using pos as the adapter index.
		SettingAdvancedItem item = getItem(pos);

		showAppOptions(item);
	}
}
