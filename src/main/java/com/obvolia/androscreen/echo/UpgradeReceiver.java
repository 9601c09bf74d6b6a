/*
 * Receives a broadcast and ignores it, since onReceive has an empty body.
 */
package com.obvolia.androscreen.echo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpgradeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
