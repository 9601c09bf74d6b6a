/*
 * Mirrors the device-admin state into Config whenever the system enables or disables this
 * receiver, and logs each admin event.
 */
package com.obvolia.androscreen.echo;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

public class EchoAdminReceiver extends DeviceAdminReceiver {

	@Override
	public void onDisabled(Context context, Intent intent) {
		((App) context.getApplicationContext()).getConfig().setDeviceAdmin(false);
		
		SimpleLogger.log("device admin disabled");
	}

	@Override
	public void onEnabled(Context context, Intent intent) {
		((App) context.getApplicationContext()).getConfig().setDeviceAdmin(true);
		
		SimpleLogger.log("device admin enabled");
	}

    /**
     * Password changes are only logged, and Config is left unchanged.
     */
    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        SimpleLogger.log("device admin password changed");
    }
}
