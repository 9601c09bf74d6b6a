// Stand-in for a device's fingerprint reader: has no registered finger and cannot identify.
package com.samsung.android.sdk.pass;

import android.content.Context;

public class SpassFingerprint {

	/** Told how an identify session goes. */
	public interface IdentifyListener {
		void onFinished(int eventStatus);

		void onReady();

		void onStarted();

		void onCompleted();
	}

	public SpassFingerprint(Context context) {
	}

	public boolean hasRegisteredFinger() {
		return false;
	}

	/** Always throws: there is no reader to identify with. */
	public void startIdentify(IdentifyListener listener) {
		throw new IllegalStateException("No fingerprint reader");
	}

	/** No identify can be running, so there is nothing to cancel. */
	public void cancelIdentify() {
	}
}
