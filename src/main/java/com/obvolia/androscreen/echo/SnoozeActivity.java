/*
 * Lists snoozed notifications grouped by snooze target, giving each non-empty group a separator
 * header, and rebuilds the list on every resume. The options menu opens a home-or-work choice,
 * then gathers the device's saved Wi-Fi networks and passes them to a WifiDialogFragment shown
 * under the matching tag. The activity acts as that fragment's WifiDialogListener. A selection
 * under the home or work tag shows a saved-changes toast, and the ScreenWakeDialogFragment tag
 * posts a parameter-update event on the bus.
 */
package com.obvolia.androscreen.echo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolia.androscreen.echo.bus.BusProvider;
import com.obvolia.androscreen.echo.bus.ScreenBus;
import com.obvolia.androscreen.echo.db.NotificationEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SnoozeActivity extends FragmentActivity implements WifiDialogListener{

    Config config;
    private Context context;
    private ListView listView;
    private SnoozeAdapter adapter;
    TextView snoozeText;
	ImageView snooze_imgView;
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_snooze);
		context = this;
        listView = (ListView) findViewById(R.id.settingListView);
        // The empty view takes over whenever no group has entries, since the list then holds no
        // items at all.
        listView.setEmptyView(findViewById(R.id.emptyView));
        ArrayList<SnoozeItem> entries = getSnoozeNotifications();
        adapter = new SnoozeAdapter(this, entries);
        listView.setAdapter(adapter);
        // Config is fetched after the list is built; the listing itself does not depend on it.
        config = ((App)getApplicationContext()).getConfig();
        snooze_imgView = (ImageView)findViewById(R.id.snooze_imgView);
    	if (snoozeText != null && snooze_imgView != null) {
    		snoozeText.setText(getResources().getString(R.string.walkthrough_snooze_longpress2));
    		snooze_imgView.setImageDrawable(getResources().getDrawable(R.drawable.img_onboarding_snooze2));
    	}
	}
    
    /**
     * Queries each bounce status in a fixed order: one hour, morning, tomorrow, home, work. A
     * group with no entries gets no header. Two one-hour entries and one work entry give five
     * items: header, two entries, header, one entry.
     */
    private ArrayList<SnoozeItem> getSnoozeNotifications() {
    	ArrayList<SnoozeItem> entries = new ArrayList<SnoozeItem>();
    	List<NotificationEntry> oneHour = NotificationEntry.getBounceEntries(NotificationEntry.STATUS_TO_BOUNCE_HOUR);
    	if (oneHour.size()>0) {
    		entries.add(new SnoozeItem(SnoozeAdapter.TYPE_SEPARATOR, null, getResources().getString(R.string.popup_one)));
    		for (NotificationEntry entry : oneHour) {
                entries.add(new SnoozeItem(SnoozeAdapter.TYPE_DEFAULT, entry, null));
            }
    	}
    	
		List<NotificationEntry> morning = NotificationEntry.getBounceEntries(NotificationEntry.STATUS_TO_BOUNCE_MORNING);
		if (morning.size()>0) {
    		entries.add(new SnoozeItem(SnoozeAdapter.TYPE_SEPARATOR, null, getResources().getString(R.string.popup_morning)));
    		for (NotificationEntry entry : morning) {
                entries.add(new SnoozeItem(SnoozeAdapter.TYPE_DEFAULT, entry, null));
            }
    	}
		
		List<NotificationEntry> tomorrow = NotificationEntry.getBounceEntries(NotificationEntry.STATUS_TO_BOUNCE_DAY);
		if (tomorrow.size()>0) {
    		entries.add(new SnoozeItem(SnoozeAdapter.TYPE_SEPARATOR, null, getResources().getString(R.string.popup_tomorrow)));
    		for (NotificationEntry entry : tomorrow) {
                entries.add(new SnoozeItem(SnoozeAdapter.TYPE_DEFAULT, entry, null));
            }
    	}
		
		List<NotificationEntry> home = NotificationEntry.getBounceEntries(NotificationEntry.STATUS_TO_BOUNCE_HOME);
		if (home.size()>0) {
    		entries.add(new SnoozeItem(SnoozeAdapter.TYPE_SEPARATOR, null, getResources().getString(R.string.popup_home)));
    		for (NotificationEntry entry : home) {
                entries.add(new SnoozeItem(SnoozeAdapter.TYPE_DEFAULT, entry, null));
            }
    	}
		
		List<NotificationEntry> work = NotificationEntry.getBounceEntries(NotificationEntry.STATUS_TO_BOUNCE_WORK);
		if (work.size()>0) {
    		entries.add(new SnoozeItem(SnoozeAdapter.TYPE_SEPARATOR, null, getResources().getString(R.string.popup_work)));
    		for (NotificationEntry entry : work) {
                entries.add(new SnoozeItem(SnoozeAdapter.TYPE_DEFAULT, entry, null));
            }
    	}

		return entries;
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.snooze_navmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.snooze_navbutton:
			showWifiDialog();
			return true;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	
	/** Asks whether to set the home or the work Wi-Fi. */
	private void showWifiDialog() {
	   // Index 0 is home and index 1 is work.
	   final String[] locations = {getResources().getString(R.string.setting_home),getResources().getString(R.string.setting_work)};
	    new AlertDialog.Builder(this)
	    			.setTitle(getResources().getString(R.string.set_wifi))
	                .setItems(locations, new DialogInterface.OnClickListener() {
	                    // The choice is decided by comparing the tapped label with the home
	                    // string, so any label other than home counts as work.
	                    public void onClick(DialogInterface dialog, int which) {
	                        // The 'which' argument contains the index position
	                        // of the selected item
	                    	if (locations[which].equals(getResources().getString(R.string.setting_home))) {
	                    		prepareWifiDialog(true);
	                    	} else {
	                    		prepareWifiDialog(false);
	                    	}
	                    }
	                })
	                .show();
	}
	
   /**
    * Entries with a null or empty SSID are skipped. Each kept network adds its raw SSID to one
    * array and the SSID with one leading and one trailing quote removed to the other, so both stay
    * aligned by index. A quoted "Home" becomes Home, and a null network list leaves both arrays
    * empty.
    */
   private void prepareWifiDialog(boolean isHome) {
      	WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
  		List<String> savedWifis = new ArrayList<String>();
  		List<String> savedNames = new ArrayList<String>();
  		List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
  		if (configuredNetworks != null) {
  			Iterator<WifiConfiguration> iterator = configuredNetworks.iterator();
  			while (iterator.hasNext()) {
  				WifiConfiguration config = iterator.next();
  				if (config.SSID != null && !config.SSID.isEmpty()) {
  					String wifiName = config.SSID.replaceAll("^\"|\"$", "");
  					savedWifis.add(config.SSID);
  					savedNames.add(wifiName);
  				}
  			}
  		}

	  	WifiDialogFragment dialogFragment = new WifiDialogFragment();
	  	Bundle args = new Bundle();
	  	// Title and home flag come from the choice; the tag used to show the fragment below is
	  	// what onListItemsSelected later receives.
	  	if (isHome) {
	  		args.putString(WifiDialogFragment.ARG_TITLE, getResources().getString(R.string.setting_home_wifi));
	  		args.putBoolean(WifiDialogFragment.ARG_TYPE_HOME, true);
	  	} else {
	  		args.putString(WifiDialogFragment.ARG_TITLE, getResources().getString(R.string.setting_work_wifi));
	  		args.putBoolean(WifiDialogFragment.ARG_TYPE_HOME, false);
	  	}
		args.putStringArray(WifiDialogFragment.ARG_SSIDS,savedWifis.toArray(new String[savedWifis.size()]));
	  	args.putStringArray(WifiDialogFragment.ARG_NAMES,savedNames.toArray(new String[savedNames.size()]));
	  	dialogFragment.setArguments(args);
	  	if (isHome) {
	  		dialogFragment.show(getSupportFragmentManager(), WifiDialogFragment.HOME_TAG);
	  	} else {
	  		dialogFragment.show(getSupportFragmentManager(), WifiDialogFragment.WORK_TAG);
	  	}
    }
   
   /**
    * The list is rebuilt with a new adapter on every resume, so snoozes changed elsewhere show up
    * when returning here.
    */
   protected void onResume() {
       super.onResume();
       ArrayList<SnoozeItem> entries = getSnoozeNotifications();
       adapter = new SnoozeAdapter(this, entries);
       listView.setAdapter(adapter);
       if (adapter != null)
    	   adapter.notifyDataSetChanged();
    	if (snoozeText != null && snooze_imgView != null) {
    		snoozeText.setText(getResources().getString(R.string.walkthrough_snooze_longpress));
    		snooze_imgView.setImageDrawable(getResources().getDrawable(R.drawable.img_onboarding_snooze2));
    	}
    }

   //WIFI DIALOG CALLBACK
	@Override
	public void onListItemsSelected(String tag) {
		// Home and work tags only confirm the save with a toast; other tags than these three are
		// ignored.
		if (tag.equals(WifiDialogFragment.HOME_TAG) || tag.equals(WifiDialogFragment.WORK_TAG)) {
			Toast.makeText(SnoozeActivity.this, getResources().getString(R.string.setting_changes_saved), Toast.LENGTH_LONG).show();
		} else if (tag.equals(ScreenWakeDialogFragment.TAG)) {
			BusProvider.getInstance().post(new ScreenBus(ScreenBus.SCREEN_SHOULD_UPDATE_PARAMS));
		}
	}

	/**
	 * Cancelling a dialog needs no action here.
	 */
	@Override
	public void onDialogCancelled() {
	}
}
