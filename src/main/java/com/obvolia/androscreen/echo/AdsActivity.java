package com.obvolia.androscreen.echo;

import android.app.Activity;
import android.os.Bundle;

import com.obvolia.androscreen.echo.bus.AdBus;
import com.obvolia.androscreen.echo.bus.BusProvider;

/**
 * An invisible activity that ad SDKs needing an activity can be set up with; it hands itself to
 * them on the bus.
 */
public class AdsActivity extends Activity {

	/**
	 * The bus delivers at once, so the waiting provider has set up its ad with this activity
	 * before it finishes; the translucent window would otherwise block touches.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BusProvider.getInstance().post(new AdBus(this));
		finish();
	}
}
