/*
 * Listens for call state changes and posts each one as a PhoneBus event on the shared bus, mapping
 * the platform's states to PhoneBus's own codes.
 */
package com.obvolia.androscreen.echo;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.obvolia.androscreen.echo.bus.BusProvider;
import com.obvolia.androscreen.echo.bus.PhoneBus;

/**
 * Posts each call state change on the bus as a PhoneBus, whose codes differ from TelephonyManager's.
 */
public class CallStateListener extends PhoneStateListener {

	@Override
	public void onCallStateChanged(int state, String number) {
		// A state other than ringing, off-hook or idle posts nothing.
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
			BusProvider.getInstance().post(new PhoneBus(PhoneBus.CALL_STATE_RINGING));
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			BusProvider.getInstance().post(new PhoneBus(PhoneBus.CALL_STATE_OFFHOOK));
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			BusProvider.getInstance().post(new PhoneBus(PhoneBus.CALL_STATE_IDLE));
			break;
		}
	}
}
