package com.obvolia.androscreen.echo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

/**
 * The first-run screen: asks for notification access and goes on to the settings once it is
 * granted (or when the user chooses to).
 */
public class WalkthroughActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_walkthrough);

		findViewById(R.id.walkthroughPermissionButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPermission();
			}
		});

		findViewById(R.id.walkthroughSettingsButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSettings();
			}
		});
	}

	/**
	 * The service sets hasPermission when the system binds it, so coming back with access granted
	 * moves on by itself.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (LockScreenServiceLegacy.hasPermission) {
			openSettings();
		}
	}

	/** Same as SettingsActivity.setPermission. */
	private void setPermission() {
		try {
			final Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, getResources().getString(R.string.no_notification_setting), Toast.LENGTH_SHORT).show();
		}
	}

	private void openSettings() {
		startActivity(new Intent(this, SettingsActivity.class));
		finish();
	}
}
