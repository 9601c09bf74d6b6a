// Stand-in for a device's fingerprint-reader SDK: reports the device as unsupported.
package com.samsung.android.sdk.pass;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Spass {
	public static final int DEVICE_FINGERPRINT = 0;

	/** Always throws: this device has no such reader. */
	public void initialize(Context context) throws SsdkUnsupportedException {
		throw new SsdkUnsupportedException("This device does not support the fingerprint SDK");
	}

	/** No feature is supported. */
	public boolean isFeatureEnabled(int feature) {
		return false;
	}
}
