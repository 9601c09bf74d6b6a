package com.obvolia.androscreen.echo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts the lock screen service and forwards either to the walkthrough
 * or, when the permission is already granted, to the settings.
 */
public class LaunchActivity extends Activity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent;
		// The target screen depends on a static flag read at launch.
		if (!LockScreenServiceLegacy.hasPermission) {
			// no permission yet, show the walkthrough
			intent = new Intent (this, WalkthroughActivity.class);
		}
		else {
			//have permission so send straight to the settings activity
			intent = new Intent (this, SettingsActivity.class);
		}
		
		// Launch the matching service variant
		if(!getResources().getBoolean(R.bool.legacy_service)) {
			startService(new Intent(this, LockScreenService.class));
		}
		else
		{
			startService(new Intent(this, LockScreenServiceLegacy.class));
		}
		
		startActivity(intent);
		// Finishing removes this screen from the back stack, so Back does not return to it.
		finish();
	}
}
